/*
 * Downloads the doctor roster as a compressed JSON array of semicolon-separated records, builds
 * lookup tables from it and caches the raw text in the app's files directory. startToGetTeamList
 * clears all four tables and runs GetTeamListTable. That task fills docList by doctor name,
 * docListByDept and deptList in first-seen order, and deptOrder sorted by a computed index. It
 * then sets isGetInternetData and, if the flag passed in was true, notifies the host with 10204.
 * startToGetDocList runs a second request whose records are only saved to a separate file. Unlike
 * the other fetchers, construction here starts no download.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONTokener;

public class GetTeamList {
    private Context context;
    private ArrayList<String> deptList;
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    private HashMap<String, TeamItem> docList;
    private boolean isGetInternetData;
    private boolean isBack;
    private ArrayList<DeptItem> deptOrder;
    GetInternetDataCallBack parentFunction;

    public GetTeamList(Context context1) {
        setContext(context1);
        // The cast throws ClassCastException unless the Context implements
        // GetInternetDataCallBack.
        parentFunction = (GetInternetDataCallBack) context1;
        docList = new HashMap<>();
        deptList = new ArrayList<>();
        docListByDept = new HashMap<>();
        deptOrder = new ArrayList<>();
        setGetInternetData(false);
    }

    /**
     * The tables are cleared before the task runs, so readers see empty collections until it
     * finishes. The flag only decides whether the host gets a completion callback.
     */
    public void startToGetTeamList(boolean flag) {
        deptList.clear();
        docListByDept.clear();
        docList.clear();
        deptOrder.clear();
        isBack = flag;
        isGetInternetData = false;
        new GetTeamListTable().execute();
    }

    public void startToGetDocList() {
        // The task is created before the flag is cleared because its wasReady field reads
        // isGetInternetData at construction; swapping these lines would make it restore false.
        GetDocListTable task = new GetDocListTable();
        isGetInternetData = false;
        task.execute();
    }

    /**
     * A new FileWriter without the append flag overwrites team.txt each time. FileWriter does not
     * create the doctor folder, so if the folder is missing the IOException is only printed.
     */
    public void saveIt(String data) {
        try {
            String filename = context.getFilesDir() + "/doctor/"
                    + "team.txt";

            File file = new File(filename);
            FileWriter fileWriter;
            fileWriter = new FileWriter(file);

            try {
                fileWriter.append(data);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveIt, but writes doclist.txt.
     */
    public void saveDocIt(String data) {
        try {
            String filename = context.getFilesDir() + "/doctor/"
                    + "doclist.txt";

            File file = new File(filename);
            FileWriter fileWriter;
            fileWriter = new FileWriter(file);

            try {
                fileWriter.append(data);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards its argument, so the exception messages the tasks pass here are not logged
     * anywhere.
     */
    public void nslog(String string) {

    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    }

    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
        this.docListByDept = docListByDept;
    }

    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }

    public void setDocList(HashMap<String, TeamItem> docList) {
        this.docList = docList;
    }

    public ArrayList<DeptItem> getDeptOrder() {
        return deptOrder;
    }

    public void setDeptOrder(ArrayList<DeptItem> deptOrder) {
        this.deptOrder = deptOrder;
    }

    /**
     * Only caches the raw records to doclist.txt. It fills no table, sends no callback and sets
     * isGetInternetData back to its value from before startToGetDocList.
     */
    private class GetDocListTable extends AsyncTask<Void, Void, Void> {
        private final boolean wasReady = isGetInternetData;

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(
                    "https://backend.example" +
                            "/common/aboutDoctorList?" +
                            "method=show&clinicID=TYZip"
            );
            taskParams.setTag(101);
            try {
                // Only a 200 reply is decoded and saved; other codes are skipped with no callback.
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode()==HttpsURLConnection.HTTP_OK) {
                    String responseString =
                            CommonFunction.decompress(taskReturn.getResponseMessage());
                    StringBuilder log = new StringBuilder();
                    JSONTokener jsonTokener = new JSONTokener(responseString);
                    JSONArray jsonArray = new JSONArray(jsonTokener);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String string = jsonArray.getString(i);
                        log.append(string).append("\n");
                    }
                    saveDocIt(log.toString());
                }
            } catch (Exception e) {
                nslog(e.getLocalizedMessage());
            }
            // Runs on both success and failure, because the catch block does not return.
            isGetInternetData = wasReady;
            return null;
        }
    }

    private class GetTeamListTable extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(
                    "https://backend.example" +
                            "/common/aboutDoctorList?" +
                            "method=show&" +
                            "clinicID=TYFZip"
            );
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                // There is no response-code check here. Whatever body comes back goes to
                // decompress and the JSON parser, and any exception leaves isGetInternetData false
                // with no host callback.
                isGetInternetData = false;
                String responseString =
                        CommonFunction.decompress(taskReturn.getResponseMessage());
                StringBuilder log = new StringBuilder();

                JSONTokener jsonTokener = new JSONTokener(responseString);
                JSONArray jsonArray = new JSONArray(jsonTokener);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    /* docID;pictureID;deptID;deptName;title;docName;education;experience;speciality
                           0|        1|     2|       3|    4|      5|        6|         7|         8  */
                    log.append(string).append("\n");
                    // A record needs at least six fields (indexes 0 to 5) to be kept, and fields 6
                    // to 8 default to empty strings when absent. For example,
                    // "12;p1;3;Dept;Title;Name" is stored with empty education, experience and
                    // speciality. split drops trailing empty fields, so "…;Name;;;" is handled the
                    // same way.
                    String[] strings = string.split(";");
                    if (strings.length > 5) {
                        TeamItem teamItem = new TeamItem();
                        teamItem.setDocID(strings[0]);
                        teamItem.setPictureID(strings[1]);
                        teamItem.setDocName(strings[5]);
                        teamItem.setTitle(strings[4]);
                        teamItem.setDeptName(strings[3]);
                        if (strings.length > 6) {
                            teamItem.setEducation(strings[6]);
                        } else {
                            teamItem.setEducation("");
                        }
                        if (strings.length > 7) {
                            teamItem.setExperience(strings[7]);
                        } else {
                            teamItem.setExperience("");
                        }
                        if (strings.length > 8) {
                            teamItem.setSpeciality(strings[8]);
                        } else {
                            teamItem.setSpeciality("");
                        }
                        // Keyed by doctor name, so a later record with the same name replaces the
                        // earlier one here, while both stay in their department list.
                        docList.put(teamItem.getDocName(), teamItem);
                        ArrayList<TeamItem> userItems = docListByDept.get(teamItem.getDeptName());
                        if (userItems == null) {
                            ArrayList<TeamItem> tmpOrder = new ArrayList<>();
                            tmpOrder.add(teamItem);
                            docListByDept.put(teamItem.getDeptName(), tmpOrder);
                            // The first record of each department creates its list, its deptList
                            // entry and its DeptItem. A non-numeric field 2 makes parseInt throw,
                            // which abandons the whole load.
                            deptList.add(teamItem.getDeptName());
                            DeptItem item = new DeptItem();
                            item.setDeptID(Integer.parseInt(strings[2]));
                            item.setGroupID(1);
                            // The index is groupID*1000+deptID; for example, deptID 25 gives 1025.
                            // With groupID fixed at 1, deptOrder effectively sorts by department
                            // ID, while deptList keeps first-seen order.
                            item.setIndex(item.getGroupID() * 1000 + item.getDeptID());
                            item.setName(teamItem.getDeptName());
                            deptOrder.add(item);
                        } else {
                            userItems.add(teamItem);
                        }
                    }
                }
                deptList.add("回功能頁");

                DeptItem item = new DeptItem();
                // The navigation entry gets index 1*1000+9999 = 10999, so it sorts after any
                // department whose ID is below 9999.
                item.setDeptID(9999);
                item.setGroupID(1);
                item.setIndex(item.getGroupID() * 1000 + item.getDeptID());
                item.setName("回功能頁");
                deptOrder.add(item);

                Collections.sort(
                        deptOrder,
                        new Comparator<DeptItem>() {
                            @Override
                            public int compare(DeptItem lhs, DeptItem rhs) {
                                // Ascending by index; only deptOrder is sorted.
                                return lhs.getIndex() - rhs.getIndex();
                            }
                        }
                );
                // The raw records are cached before the ready flag turns true.
                saveIt(log.toString());
                isGetInternetData = true;
                // When the flag was false, no callback is sent and callers have to check
                // isGetInternetData themselves.
                if (isBack) {
                    parentFunction.getMessageFromSubClass(10204);
                }
            } catch (Exception e) {
                // The tables may still hold entries from records processed before the exception.
                isGetInternetData = false;
                nslog(e.getLocalizedMessage());
            }
            return null;
        }
    }
}
