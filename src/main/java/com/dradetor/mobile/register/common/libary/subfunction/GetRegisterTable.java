/*
 * Fetches a clinic status web page, scrapes each clinic's fields from the raw HTML text and groups
 * the resulting RegisterItems by department for the hosting Context. Both constructors start
 * GetRegisterTableTask straight away. The task builds a local list, sorts it by room number and
 * rebuilds the shared deptList and registerByDept. It then sets isGetInternetData and calls the
 * host with 10033, or with 10034 on error. Doctor titles and IDs come from the doctorList map
 * passed to the second constructor. getNowHour and getChinese are standalone static helpers.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class GetRegisterTable {
    private Context context;
    private ArrayList<RegisterItem> registerList;
    private ArrayList<String> deptList;
    /**
     * Maps a department name to its items; the key "所有科別 " (note the trailing space) holds every
     * item in room order.
     */
    private HashMap<String, ArrayList<RegisterItem>> registerByDept;
    /**
     * Set to true after a successful scrape; the task itself never sets it back to false.
     */
    private boolean isGetInternetData;
    /**
     * Handle to the most recently started task, replaced on each startToGetRegisterData call.
     */
    public AsyncTask<Void, Void, Void> getRegisterTable;
    GetInternetDataCallBack parentFunction;
    private GetClinicHourTable clinicTable;
    private HashMap<String, TeamItem> doctorList;
    private final HashMap<String, String> scheduleMap;

    public GetRegisterTable(Context mContext) {
        //constructor
        this.setContext(mContext);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) mContext;
        registerList = new ArrayList<>();
        deptList = new ArrayList<>();
        registerByDept = new HashMap<>();
        scheduleMap = new HashMap<>();
        startToGetRegisterData();
    }

    /**
     * Same as the other constructor but also stores the name-to-TeamItem map that the task uses to
     * look up each doctor.
     */
    public GetRegisterTable(Context mContext, HashMap<String, TeamItem> doctorList) {
        this.setContext(mContext);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) mContext;
        this.doctorList = doctorList;
        registerList = new ArrayList<>();
        deptList = new ArrayList<>();
        registerByDept = new HashMap<>();
        scheduleMap = new HashMap<>();
        startToGetRegisterData();
    }

    /**
     * Encodes the current Taipei wall-clock time as hour*100+minute and maps it to a session: 1
     * for 06:00–13:59, 2 for 14:00–18:29, 3 otherwise. For example 14:05 gives 1405, which fails
     * the first range, so hourInt is first 3 and the second test then makes it 2.
     */
    public static int getNowHour() {
        GregorianCalendar calendar =
                new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));
        int[] bounds = {600, 1400, 1830};
        int timeInt = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int hourInt;
        if ((timeInt>= bounds[0])&&(timeInt< bounds[1])) {
            hourInt = 1;
        } else {
            hourInt = 3;
        }
        // Runs after the first if/else and overrides its result, which is why afternoon times end
        // up as 2 rather than 3.
        if ((timeInt>= bounds[1]) && (timeInt < bounds[2])) {
            hourInt = 2;
        }
        return hourInt;
    }
    
    /**
     * Removes ASCII spaces, then returns the leading run of characters in U+4E00–U+9FA5, stopping
     * at the first character outside that range. If the first remaining character is outside it,
     * the result is an empty string.
     */
    public static String getChinese(String source) {
        source = source.replaceAll(" ", "");//去空格
        StringBuffer bf = new StringBuffer();
        int start = 0;
        while (start < source.length()) {
            String m = source.substring(start,
                    start + 1); // 取出一個字元
            if (m.matches(
                    "[\\u4E00-\\u9FA5]+")) {//使用正規表示式比對是否為中文
                bf.append(m);
                start++;
            } else // 如果不是中文就離開while回圈
            {
                break;
            }
        }
        return bf.toString();
    }

    /**
     * Each call starts a new task without cancelling an earlier one, and every task writes to the
     * shared deptList and registerByDept.
     */
    public void startToGetRegisterData() {
        nslog("startToGetRegisterData");
        getRegisterTable = new GetRegisterTableTask().execute();
    }

    public void nslog(String string) {
        if (string != null) {
            Log.d(getClass().getSimpleName(), string);
        }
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

    public AsyncTask<Void, Void, Void> getGetRegisterTable() {
        return getRegisterTable;
    }

    public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
        this.getRegisterTable = getRegisterTable;
    }

    public ArrayList<RegisterItem> getRegisterList() {
        return registerList;
    }

    public void setRegisterList(ArrayList<RegisterItem> registerList) {
        this.registerList = registerList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
        return registerByDept;
    }

    public void setRegisterByDept(HashMap<String, ArrayList<RegisterItem>> registerByDept) {
        this.registerByDept = registerByDept;
    }

    public GetInternetDataCallBack getParentFunction() {
        return parentFunction;
    }

    public void setParentFunction(GetInternetDataCallBack parentFunction) {
        this.parentFunction = parentFunction;
    }

    private class GetRegisterTableTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            nslog("Start");
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://hospital.example/opd/opdservice.php"
            );
            taskParams.setTag(101);
            try {
                // The request carries only the URL and tag set above; the reply is the HTML page
                // that is scraped below.
                TaskReturn taskReturn = NetworkHelper.posts(taskParams);
                if (taskReturn.getResponseCode()==HttpsURLConnection.HTTP_OK
                ) {
                    ArrayList<String> clinID = new ArrayList<>();
                    // Splitting on id="clinname gives one piece per matching element, and the text
                    // up to the next quote in each piece is that clinic's suffix. For example, a
                    // piece that begins 3" gives "3". Piece 0 is the text before the first match,
                    // so the loop starts at 1.
                    String[] strArrays = taskReturn.getResponseMessage().split("id=\"clinname");
                    for (int i = 1; i < strArrays.length; i++) {
                        clinID.add(strArrays[i].split("\"")[0]);
                    }
                    // This local list shadows the registerList field, so results reach callers
                    // only through deptList and registerByDept.
                    ArrayList<RegisterItem> registerList = new ArrayList<>();
                    int nowHour = getNowHour();
                    for (String string : clinID) {
                        String mtmp = "clinname" + string;
                        if (taskReturn.getResponseMessage().indexOf(mtmp) > -1) {
                            RegisterItem item = new RegisterItem();
                            // The ID is the list size at creation, so items get 0, 1, 2 in page
                            // order, before sorting by room.
                            item.setDeptID(registerList.size());
                            item.setStatus(2);
                            String name = parserValue(taskReturn.getResponseMessage(), mtmp);
                            // A missing field ends the whole loop with break, not just this
                            // clinic; items collected before it are kept and later clinics are
                            // dropped.
                            if (name == null) {
                                break;
                            }
                            item.setDeptName(name);

                            mtmp = "drname" + string;
                            String drname = parserValue(taskReturn.getResponseMessage(), mtmp);
                            if (drname == null) {
                                break;
                            }
                            String docID = "9999";
                            // Looks up the doctor by exact name. Two hard-coded name prefixes fall
                            // back to fixed full-name entries, and any other unknown name gets ID
                            // "9999" with a generic attending-physician title.
                            TeamItem teamItem = doctorList.get(drname);
                            if (teamItem == null) {
                                if (drname.indexOf("林志") > -1) {
                                    teamItem = doctorList.get("林志明");
                                    docID = teamItem.getDocID();
                                    item.setTitle(teamItem.getTitle());
                                } else if (drname.indexOf("張家") > -1) {
                                    teamItem = doctorList.get("張家豪");
                                    docID = teamItem.getDocID();
                                    item.setTitle(teamItem.getTitle());
                                } else {
                                    docID = "9999";
                                    item.setTitle("主治醫師");
                                }
                            } else {
                                docID = teamItem.getDocID();
                                item.setTitle(teamItem.getTitle());
                            }
                            item.setDoctor(drname);
                            item.setDoctorIDString(docID);
                            // The default session index is getNowHour()-1, which is 0 to 2. A
                            // timetype field overrides it with its value minus one, so timetype 2
                            // gives 1; a non-numeric value throws and ends in the catch.
                            item.setTime(nowHour - 1);
                            mtmp = "timetype" + string;
                            name = parserValue(taskReturn.getResponseMessage(), mtmp);
                            if (name != null) {
                                item.setTime(Integer.valueOf(name) - 1);
                            }

                            mtmp = "oncallnum" + string;
                            name = parserValue(taskReturn.getResponseMessage(), mtmp);
                            if (name == null) {
                                break;
                            }
                            item.setNo(name);

                            mtmp = "nowroomnum" + string;
                            name = parserValue(taskReturn.getResponseMessage(), mtmp);
                            if (name == null) {
                                break;
                            }
                            item.setRoom(name);
                            // parseInt throws on a non-numeric room value, which abandons the
                            // whole scrape and reports 10034.
                            item.setRoomID(Integer.parseInt(name));
                            registerList.add(item);
                        }

                    }
                    // Sorts in ascending numeric room order; both the all-departments list and
                    // each department list below inherit this order.
                    Collections.sort(registerList, new Comparator<RegisterItem>() {
                        @Override
                        public int compare(RegisterItem arg0, RegisterItem arg1) {
                            return arg0.getRoomID() - arg1.getRoomID();
                        }
                    });
                    // deptList is emptied, so each department seen in this run gets a fresh list
                    // in registerByDept the first time it appears.
                    deptList.clear();
                    // The first menu entry and the map key must be the same string, trailing space
                    // included, because readers look up items by the deptList entry.
                    deptList.add("所有科別 ");
                    registerByDept.put("所有科別 ", new ArrayList<RegisterItem>());
                    for (int i = 0; i < registerList.size(); i++) {
                        RegisterItem item = registerList.get(i);
                        registerByDept.get("所有科別 ").add(item);
                        if (item.getDeptName() != null) {
                            Boolean addDept = true;
                            // A linear search keeps departments in the order they first appear in
                            // room-sorted order.
                            for (int j = 0; j < deptList.size(); j++) {
                                if (deptList.get(j).equals(item.getDeptName())) {
                                    addDept = false;
                                }
                            }
                            if (addDept) {
                                deptList.add(item.getDeptName());
                                registerByDept.put(item.getDeptName(), new ArrayList<RegisterItem>());
                            }
                            registerByDept.get(item.getDeptName()).add(item);
                        }
                    }
                    // Appends a trailing navigation entry that has no list in registerByDept.
                    deptList.add("回功能頁");
                    isGetInternetData = true;
                    parentFunction.getMessageFromSubClass(10033);
                } else {
                    // Non-200 replies report 10034 only when the code is -1; any other code ends
                    // the task with no callback.
                    if (taskReturn.getResponseCode() == -1) {
                        parentFunction.getMessageFromSubClass(10034);
                    }
                }

            } catch (Exception e) {
                parentFunction.getMessageFromSubClass(10034);
                nslog(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Splits the page on target and, in the first later piece that contains value=, returns the
     * text between value=" and the next quote. For example, clinname3" value="X" gives X. It
     * returns null when target is absent or no later piece contains value=. If value= is not
     * followed by a quote, the index throws, and the task's catch reports 10034.
     */
    private String parserValue(String in, String target) {
        String parserString = null;
        String[] strArray = in.split(target);
        for (int i = 1; i < strArray.length; i++) {
            if (strArray[i].indexOf("value=") > -1) {
                parserString = strArray[i].split("value=\"")[1].split("\"")[0];
                break;
            }

        }
        return parserString;
    }

}
