/*
 * Loads a JSON memo from "doctor/memo.txt" in the app's files directory, unpacking a bundled
 * "doctor.zip" the first time the folder is missing, and turns it into the memo item, two team
 * lookups (by doctor name and by department), an ordered department list and an OkHttp certificate
 * pinner. startToGetData reads the local copy at once, then on a single background thread
 * downloads a compressed replacement, saves it and reads it again before calling getMemoDidFinish.
 * Reading the memo also queues a download of its health list file on the same thread if that file
 * is missing. showPopupMessage shows the startup or booking message from the memo at most once for
 * each instance.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.AppMemoItem;
import com.dradetor.mobile.register.common.libary.data.ICallbackUtils;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CertificatePinner;

public class GetMemoList {
    /**
     * One worker thread runs the memo download and every health list download in the order they
     * were queued, so a health list download queued while the memo is being read starts only after
     * that read has finished.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Context context;
    private Callback callback;
    private AppMemoItem memoItem;
    private HashMap<String, ArrayList<TeamItem>> teamItemListByDept;
    private HashMap<String, TeamItem> teamItemByDoctorName;
    /**
     * One-shot flags for showPopupMessage: the first call for each message type clears its flag,
     * so later calls on this instance skip the dialog.
     */
    private boolean isShowBooking=true;
    /**
     * Set by startToGetData after the local read and before the download, so a true value does not
     * mean the downloaded memo has arrived.
     */
    private boolean isHaveInfo=false;
    private boolean isShowStartUP=true;
    /**
     * Final and cleared and refilled in place by parseTeamData, so a list returned by getDeptList
     * earlier keeps showing the latest departments.
     */
    private final ArrayList<String> deptList;
    /**
     * Rebuilt on every readMemoAndTeam from the memo's key lists, so it stays null until the first
     * read succeeds.
     */
    private CertificatePinner certificatePinner;

    ICallbackUtils parentFunction;
    public GetMemoList(Context context) {
        this.context = context;
        teamItemListByDept=new HashMap<>();
        teamItemByDoctorName=new HashMap<>();
        deptList =new ArrayList<>();
    }

    public interface Callback {
        void getMemoDidFinish();
    }

    public interface AfterShowMemoCallback{
        void afterShowMemo();
    }

    // type:0 StartUp
    //     1 Booking
    public void showPopupMessage(Context context,int type,AfterShowMemoCallback callback) {
        // Picks the message by type (0 startup, 1 booking) and clears that type's flag even when
        // the message turns out too short to show. The callback runs exactly once: when the user
        // taps the dialog button, or at once when there is no dialog, which includes unknown
        // types.
        String message=null;

        if(type==0)
        {
            message=memoItem.getStartupMessage();
            if(isShowStartUP) {
                isShowStartUP =false;
            } else {
                message=null;
            }
        } else if(type==1)
        {
            message=memoItem.getBookingMessage();
            if(isShowBooking) {
                isShowBooking =false;
            } else {
                message=null;
            }

        }

        if(message!=null) {
            // Only messages longer than four characters get a dialog, so a four-character
            // placeholder such as "none" goes straight to the callback.
            if (message.length()>4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("特別通知");
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback!=null)callback.afterShowMemo();
                    }
                });
                builder.show();
            } else{
                if(callback!=null)callback.afterShowMemo();
            }
        } else{
            if(callback!=null)callback.afterShowMemo();
        }
    }

    /**
     * The local read runs on the calling thread before the download is queued, so the getters
     * already return the cached memo when this method returns.
     */
    public void startToGetData(Context context, Callback callback) {
        setContext(context);
        setCallback(callback);
        readMemoAndTeam();
        isHaveInfo=true;
        // 获取备忘录的方法
        Runnable getList = new Runnable() {
            public void run() {
                getMemoList();
            }
        };
        // 开线程
        singleThreadExecutor.execute(getList);
    }

    /**
     * FileWriter opened without append mode truncates the file, so append writes the whole new
     * memo over the old one. Write errors are only printed.
     */
    private void saveIt(String ss) {
        try {
            String filename = "memo.txt";
            String pathname = context.getFilesDir() + "/doctor" + "/" + filename;
            File file = new File(pathname);
            FileWriter fwrite=new FileWriter(file);
            try {
                fwrite.append(ss);
                fwrite.flush();
            } finally {
                fwrite.close();
            }
            nslog("get new team and memo");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


/**
 * Runs on the executor thread. The server sends compressed text that is decompressed before
 * saving, so memo.txt always holds plain JSON. getMemoDidFinish fires whether the response was
 * 200, another code or an exception, so a caller waiting on it is never left hanging.
 */
private void getMemoList() {
    TaskParams tp=new TaskParams();
    tp.setUrlString("https://storage.example/team/AFTY/memo.txt");
    tp.setTag(101);
    try {
        TaskReturn tr = NetworkHelper.get(tp);
        if (tr.getResponseCode() == 200) {
            saveIt(CommonFunction.decompress(tr.getResponseMessage()));
            // Reloads from the file just written rather than parsing the response directly, so the
            // in-memory state matches what a later launch will read.
            readMemoAndTeam();
        }
        if (callback != null)
            callback.getMemoDidFinish();
    }catch (Exception e) {
        e.printStackTrace();
        nslog(e.getLocalizedMessage());
        if(callback!=null)callback.getMemoDidFinish();
    }
}

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Parses memo.txt and replaces the memo, the team lookups and the pinner in one pass. Only
     * IOException is caught here, which includes a missing file. A Gson parse error is unchecked
     * and reaches the caller: startToGetData's caller, or the catch in getMemoList when it runs on
     * the download thread.
     */
    public void readMemoAndTeam()
    {
        nslog("reload memo and team");
        checkDoctorFile();

        String filename = "memo.txt";
        String pathname = context.getFilesDir() + "/doctor" + "/" + filename;
        File file = new File(pathname);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            String line;

            StringBuilder s=new StringBuilder();
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined directly; JSON does not
                // depend on them.
                s.append(line);
            }
            br.close();
            memoItem=(new Gson()).fromJson(s.toString(), AppMemoItem.class);
            parseTeamData(memoItem);
            // Called after the team data is parsed, and it can queue a download on the executor.
            checkHealthList(memoItem.getHealthlist());
            CertificatePinner.Builder bb=new CertificatePinner.Builder();
            // Each key pins one host, for example two booking keys and one app key give three
            // pins. A null list adds nothing for that host.
            if(memoItem.getBookingkey()!=null) {
                for (String key : memoItem.getBookingkey()) {
                    bb.add("registration.hospital.example", key);
                }
            }
            if(memoItem.getAppkey()!=null) {
                for(String key : memoItem.getAppkey()) {
                    bb.add("app.hospital.example",key);
                }
            }
            certificatePinner = bb.build();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds fresh maps locally and assigns them only at the end, so getters never return a
     * half-filled map. For items (A, Dept1), (B, Dept2), (C, Dept1), deptList becomes [Dept1,
     * Dept2] and Dept1 maps to [A, C]. When two items share a doctor name, the later one wins in
     * the name map.
     */
    private void parseTeamData(AppMemoItem memoItem) {
        ArrayList<TeamItem> oneDeptItemList;

        deptList.clear();
        HashMap<String, TeamItem> TeamItemByDoctorName=new HashMap<String,TeamItem>();
        HashMap<String,ArrayList<TeamItem>> TeamItemListByDept=new HashMap<String,ArrayList<TeamItem>>();
        for(TeamItem item : memoItem.getTeamlist()) {
            TeamItemByDoctorName.put(item.getDocName(),item);

            String deptName = item.getDeptName();
            oneDeptItemList =TeamItemListByDept.get(deptName);
            if (oneDeptItemList == null) {
                // A department is added to deptList only when it is first seen, so the list keeps
                // first-seen order without duplicates.
                deptList.add(deptName);
                oneDeptItemList = new ArrayList<>();
            }
            oneDeptItemList.add(item);
            TeamItemListByDept.put(deptName, oneDeptItemList);
        }

        teamItemByDoctorName=TeamItemByDoctorName;
        teamItemListByDept=TeamItemListByDept;
    }

    /**
     * Unzips only when the whole doctor folder is missing. If the unzip fails, it is only printed,
     * and the later read of memo.txt fails with an IOException that is caught there.
     */
    private void checkDoctorFile()
    {
        String pathname = context.getFilesDir() + "/doctor";
        File fi = new File(pathname);
        if (!fi.exists()) {
            try {
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void nslog(String s) {
        if (s != null)
            Log.d(getClass().getSimpleName(), s);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public HashMap<String, TeamItem> getTeamItemByDoctorName() {
        return teamItemByDoctorName;
    }

    public HashMap<String, ArrayList<TeamItem>> getTeamItemListByDept() {
        return teamItemListByDept;
    }

    public boolean isHaveInfo() {
        return isHaveInfo;
    }
    public ArrayList<String> getDeptList() {
        return deptList;
    }


    /**
     * Queues a download only when the named file is missing and its path resolves inside the
     * doctor folder, so a name that points elsewhere is ignored.
     */
    public void checkHealthList(String filename){
        String pathname = context.getFilesDir() + "/doctor" + "/" + filename;

        File fi = new File(pathname);
        if (!fi.exists() && isInDoctorFolder(fi)) {
            // 獲取健康清單的方法
            Runnable getList = new Runnable() {
                public void run() {
                    getHealthListFile(filename);
                }
            };
            // 開線程
            singleThreadExecutor.execute(getList);
        }
    }

    /**
     * Runs on the executor. The response is saved as received, without the decompression used for
     * the memo, and any failure is only logged, so the file simply stays missing until the next
     * check.
     */
    private void getHealthListFile(String filename) {
        String URL= "https://storage.example/team/AFPT/"+filename;

        TaskParams tp=new TaskParams();
        tp.setUrlString(URL);
        tp.setTag(101);
        try {
            TaskReturn tr = NetworkHelper.get(tp);
            if (tr.getResponseCode() == 200) {
                String pathname = context.getFilesDir() + "/doctor" + "/" + filename;
                File file= new File(pathname);
                // Checks the path again before writing, the same test checkHealthList applies
                // before queuing.
                if (!isInDoctorFolder(file)) {
                    return;
                }
                FileWriter fwrite = new FileWriter(file);
                try {
                    fwrite.append(tr.getResponseMessage());
                    fwrite.flush();
                } finally {
                    fwrite.close();
                }
                nslog("get new thealthList");
            }
            return;
        } catch (Exception e) {
            nslog(e.getLocalizedMessage());
        }
        return;
    }

    private boolean isInDoctorFolder(File file) {
        try {
            // Compares canonical paths, which resolve ".." and symlinks. The trailing separator
            // stops a sibling folder such as "doctor2" from matching; a name like "../memo.txt"
            // resolves outside the folder and returns false.
            String base = new File(context.getFilesDir(), "doctor").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public CertificatePinner getCertificatePinner() {
        return certificatePinner;
    }
}
