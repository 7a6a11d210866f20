/*
 * Sends encrypted JSON requests for a patient's checkup data, SMS verification codes and
 * push-token registration, and hands the results back to the hosting Context through
 * GetInternetDataCallBack. Each public request method starts a one-shot AsyncTask subclass. Its
 * doInBackground builds a JSON body, encrypts it with the shared Des3 instance, posts it with
 * NetworkHelper and decrypts the reply. It then reports either a Bundle tagged with an
 * "Intent.Flag" code or a bare int code. The Des3 key parts are read from native methods once, in
 * the constructor. getCheckupDateList stores the user ID that its task later passes to
 * sendTokenToServer, and getCheckupReport stages its arguments and the reply in the
 * "checkupReportData" preferences.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckupReportHelper {
    private final Context context;
    /**
     * One cipher instance shared by every task to encode requests and decode replies.
     */
    private final Des3 des3;
    /**
     * Receives every result, as a Bundle or an int code, from inside the tasks' doInBackground.
     */
    private final GetInternetDataCallBack parentFunction;
    private final boolean isOnline = true;
    /**
     * Set by getCheckupDateList and read only after that task succeeds, to register the push token
     * for this user.
     */
    private String userID;
    private String keyPart1 = "";
    private String keyPart2 = "";
    private final String checkupReportData = "checkupReportData";

    /**
     * Implemented in the "native-lib" library; the returned text still carries '*' padding that
     * the constructor strips.
     */
    public native String encCodeP1();

    public native String encCodeP2();

    static {
        // Runs once when the class is first loaded, so the native methods resolve before the
        // constructor calls them; if the library is missing, class initialisation fails.
        System.loadLibrary("native-lib");
    }

    public CheckupReportHelper(Context context) {
        this.context = context;
        // Key parts come from the native library with padding characters stripped.
        this.keyPart1 = this.encCodeP1().replaceAll("\\*", "");
        this.keyPart2 = this.encCodeP2().replaceAll("#", "");
        // Both stripped parts must be ready before the cipher is built, because every task depends
        // on it.
        this.des3 = new Des3(this.keyPart1, this.keyPart2);
        // The cast requires the Context to implement GetInternetDataCallBack; any other Context
        // throws ClassCastException here, after the native calls have already run.
        this.parentFunction = (GetInternetDataCallBack) context;
    }

    /**
     * The result arrives later through the callback: flag 100011 with the patient fields, 10000
     * with a server message, 100012 for a non-200 response, or 100013 for any exception.
     */
    public void getPatientPhoneNo(String idno) {
        new GetPatientPhoneNo(idno).execute();
    }

    /**
     * Gives no callback in any case; errors are only logged.
     */
    public void sendTokenToServer(String idno) {
        new SendTokenToServer(idno).execute();
    }

    /**
     * Exception messages can be null, so null is skipped rather than passed to Log.d.
     */
    public void nslog(String info) {
        if (info != null) {
            Log.d(this.getClass().getSimpleName(), info);
        }

    }

    /**
     * The callback gets flag 100021 with the code and its expiry, 100024 with a server message, or
     * the int 100023 on transport or parse failure.
     */
    public void getSMSMessage(String phoneNo) {
        new GetSMSMessage(phoneNo).execute();
    }

    /**
     * userID is written before the task starts so the follow-up token registration can read it; a
     * second call before the first finishes overwrites it for both.
     */
    public void getCheckupDateList(String emh_id, String ID) {
        this.userID = ID;
        new GetCheckupDateList(emh_id).execute();
    }

    public void getCheckupReport(String ldb_emdno, String ldb_repdate) {
        // Each commit writes synchronously. "data" is reset to the literal string "null" before
        // the request, so no report from an earlier call is left in place while this one runs.
        SharedPreferences sp = this.context.getSharedPreferences("checkupReportData", 0);
        sp.edit().putString("ldb_emdno", ldb_emdno).commit();
        sp.edit().putString("ldb_repdate", ldb_repdate).commit();
        sp.edit().putString("data", "null").commit();
        new GetCheckupReport(ldb_emdno, ldb_repdate).execute();
    }

    /**
     * Returns the key part after padding was stripped, not the raw native value.
     */
    public String getA1() {
        return this.keyPart1;
    }

    public String getA2() {
        return this.keyPart2;
    }

    /**
     * Looks up a patient by ID number and returns the record number, mobile number and sex found
     * in the reply.
     */
    private class GetPatientPhoneNo extends AsyncTask<Void, Void, Void> {
        String idno;

        public GetPatientPhoneNo(String idno) {
            this.idno = idno;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskparam = new TaskParams();
                taskparam.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
                JSONObject jo = new JSONObject();
                // Request shape shared by the getData tasks: a command name, client credentials,
                // and a "data" array holding one object of query values.
                jo.put("command", "getCheckupUserData");
                jo.put("user", "MobileClient");
                jo.put("password", CommandPool.password());
                JSONArray ja = new JSONArray();
                JSONObject jo2 = new JSONObject();
                jo2.put("emh_idno_value", this.idno);
                ja.put(jo2);
                jo.put("data", ja);
                // The whole JSON is encrypted and sent as the single "command" form parameter.
                taskparam.getParams().put("command", CheckupReportHelper.this.des3.encode(jo.toString()));
                taskparam.setTag(101);
                TaskReturn tr = NetworkHelper.post(taskparam);
                // Only an HTTP 200 body is decrypted; any other status reports 100012 without
                // reading the body.
                if (tr.getResponseCode() == 200) {
                    String rest = CheckupReportHelper.this.des3.decode(tr.getResponseMessage());
                    JSONObject returnObject = new JSONObject(rest);
                    // A server "Code" of 0 means success; any other value forwards the server's
                    // "Desc" text under flag 10000.
                    if (returnObject.getInt("Code") == 0) {
                        JSONArray array1 = returnObject.getJSONArray("Data");
                        // Only the first inner array is read. An empty "Data" array throws here
                        // and ends in the catch with 100013.
                        JSONArray patienInfo = array1.getJSONArray(0);
                        Bundle patientInfoResult = new Bundle();
                        patientInfoResult.putInt("Intent.Flag", 100011);

                        // Each entry is a name/value pair. Names other than the three matched are
                        // ignored, a missing name leaves its Bundle key absent, and a repeated
                        // name keeps its last value.
                        for (int j = 0; j < patienInfo.length(); ++j) {
                            String strName = patienInfo.getJSONObject(j).getString("name");
                            String strValue = patienInfo.getJSONObject(j).getString("value");
                            if (strName.equals("AS病歷號")) {
                                patientInfoResult.putString("id for persion", strValue);
                            }

                            if (strName.equals("手機號碼")) {
                                patientInfoResult.putString("phone for Patient", strValue);
                            }

                            if (strName.equals("性別")) {
                                patientInfoResult.putString("sex for Patient", strValue);
                            }
                        }

                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(patientInfoResult);
                    } else {
                        Bundle result = new Bundle();
                        result.putInt("Intent.Flag", 10000);
                        result.putString("message from dbserver", returnObject.getString("Desc"));
                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(result);
                    }
                } else {
                    CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100012);
                }
            } catch (Exception e) {
                CheckupReportHelper.this.nslog(e.getMessage());
                CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100013);
            }

            return null;
        }
    }

    private class SendTokenToServer extends AsyncTask<Void, Void, Void> {
        String idno;

        public SendTokenToServer(String idno) {
            this.idno = idno;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The default "null" string stands for no stored token; in that case nothing is
                // posted.
                String tk = CheckupReportHelper.this.context.getSharedPreferences("RemindPlst", 0).getString("token", "null");
                if (!tk.equals("null")) {
                    TaskParams taskparam = new TaskParams();
                    taskparam.setUrlString("https://app.hospital.example:8899/DBHServer/register");
                    // These form values go out unencrypted, unlike the getData requests, and
                    // birthday is always sent empty.
                    taskparam.getParams().put("osType", "1");
                    taskparam.getParams().put("token", tk);
                    taskparam.getParams().put("birthday", "");
                    taskparam.getParams().put("index", this.idno);
                    taskparam.setTag(101);
                    // The response is not examined, so a failed registration is silent.
                    NetworkHelper.post(taskparam);
                }
            } catch (Exception e) {
                CheckupReportHelper.this.nslog(e.getMessage());
            }

            return null;
        }
    }

    private class GetSMSMessage extends AsyncTask<Void, Void, Void> {
        String phoneNo;

        public GetSMSMessage(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskparam = new TaskParams();
                taskparam.setUrlString("https://app.hospital.example:8899/DBHServer/sendSMSToUser");
                JSONObject jo = new JSONObject();
                jo.put("user", "MobileClient");
                jo.put("password", CommandPool.password());
                jo.put("telephone", this.phoneNo);
                // This endpoint takes the encrypted JSON under "message" rather than "command".
                taskparam.getParams().put("message", CheckupReportHelper.this.des3.encode(jo.toString()));
                taskparam.setTag(101);
                TaskReturn tr = NetworkHelper.post(taskparam);
                if (tr.getResponseCode() == 200) {
                    String rest = CheckupReportHelper.this.des3.decode(tr.getResponseMessage());
                    JSONObject returnObject = new JSONObject(rest);
                    // "Code" is a string that may hold comma-separated parts; only the first is
                    // parsed, so "0,ok" counts as 0. A non-numeric first part throws and reports
                    // 100023.
                    String code = returnObject.getString("Code");
                    String[] codeStr = code.split(",");
                    int codeNo = Integer.parseInt(codeStr[0]);
                    if (codeNo == 0) {
                        Bundle smsinfoResult = new Bundle();
                        smsinfoResult.putInt("Intent.Flag", 100021);
                        // The server time is in milliseconds. It is cut to seconds and given a
                        // 300-second window: 1,700,000,000,000 ms becomes 1,700,000,000 s, and the
                        // limit is 1,700,000,300.
                        int time = (int) (returnObject.getLong("time") / 1000L);
                        int pwd = returnObject.getInt("pwd");
                        time += 300;
                        smsinfoResult.putInt("time for sms check limited", time);
                        smsinfoResult.putInt("code for sms check", pwd);
                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(smsinfoResult);
                    } else {
                        Bundle smsinfoResult = new Bundle();
                        smsinfoResult.putInt("Intent.Flag", 100024);
                        // On failure this endpoint's text is read from "message", not from "Desc".
                        smsinfoResult.putString("message from Checkup SMS", returnObject.getString("message"));
                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(smsinfoResult);
                    }
                } else {
                    // Non-200 responses and exceptions share code 100023, so the receiver cannot
                    // tell them apart.
                    CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100023);
                }
            } catch (Exception e) {
                CheckupReportHelper.this.nslog(e.getMessage());
                CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100023);
            }

            return null;
        }
    }

    private class GetCheckupDateList extends AsyncTask<Void, Void, Void> {
        String emh_id;

        public GetCheckupDateList(String emh_id) {
            this.emh_id = emh_id;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskparam = new TaskParams();
                taskparam.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
                JSONObject jo = new JSONObject();
                jo.put("command", "getCheckupExaminationList");
                jo.put("user", "MobileClient");
                jo.put("password", CommandPool.password());
                JSONArray ja = new JSONArray();
                JSONObject jo2 = new JSONObject();
                jo2.put("lbd_medno_value", this.emh_id);
                ja.put(jo2);
                jo.put("data", ja);
                taskparam.getParams().put("command", CheckupReportHelper.this.des3.encode(jo.toString()));
                taskparam.setTag(101);
                TaskReturn tr = NetworkHelper.post(taskparam);
                if (tr.getResponseCode() == 200) {
                    String rest = CheckupReportHelper.this.des3.decode(tr.getResponseMessage());
                    JSONObject returnObject = new JSONObject(rest);
                    if (returnObject.getInt("Code") == 0) {
                        JSONArray array1 = returnObject.getJSONArray("Data");
                        Bundle dateList = new Bundle();
                        dateList.putInt("Intent.Flag", 100031);
                        ArrayList<CheckupDateInfo> CheckupList_in = new ArrayList<>();

                        // Each element of "Data" is one checkup, itself an array of name/value
                        // pairs turned into one CheckupDateInfo.
                        for (int i = 0; i < array1.length(); ++i) {
                            JSONArray array2 = array1.getJSONArray(i);
                            CheckupDateInfo temp = new CheckupDateInfo();

                            for (int j = 0; j < array2.length(); ++j) {
                                // Names are lowercased, so "LBD_REPDATE" and "lbd_repdate" both
                                // match.
                                String strName = array2.getJSONObject(j).getString("name").toLowerCase();
                                String strValue = array2.getJSONObject(j).getString("value");
                                if (strName.equals("lbd_repdate")) {
                                    temp.setErg_CheckinDate(strValue);
                                }

                                if (strName.equals("lbd_medno")) {
                                    temp.setErg_Exmcode(strValue);
                                }

                                if (strName.equals("lbd_seq")) {
                                    // Sequences above 1000 give type 1 and all others type 0: 1001
                                    // gives 1 and 1000 gives 0. A non-numeric value throws and
                                    // reports 100033.
                                    int data_seq = Integer.valueOf(strValue);
                                    if (data_seq > 1000) {
                                        temp.setErg_Type(1);
                                    } else {
                                        temp.setErg_Type(0);
                                    }
                                }
                            }

                            CheckupList_in.add(temp);
                        }

                        dateList.putParcelableArrayList("the data that return from sever", CheckupList_in);
                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(dateList);
                        // Token registration happens only after a successful list, using the ID
                        // stored by getCheckupDateList.
                        CheckupReportHelper.this.sendTokenToServer(CheckupReportHelper.this.userID);
                    } else {
                        Bundle result = new Bundle();
                        result.putInt("Intent.Flag", 10000);
                        result.putString("message from dbserver", returnObject.getString("Desc"));
                        CheckupReportHelper.this.parentFunction.getMessageFromSubClassByBundle(result);
                    }
                } else {
                    CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100032);
                }
            } catch (Exception e) {
                CheckupReportHelper.this.nslog(e.getMessage());
                CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100033);
            }

            return null;
        }
    }

    private class GetCheckupReport extends AsyncTask<Void, Void, Void> {
        String ldb_emdno;
        String ldb_repdate;

        public GetCheckupReport(String ldb_emdno, String ldb_repdate) {
            this.ldb_emdno = ldb_emdno;
            this.ldb_repdate = ldb_repdate;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskparam = new TaskParams();
                taskparam.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
                JSONObject jo = new JSONObject();
                jo.put("command", "getCheckupReportList_V2");
                jo.put("user", "MobileClient");
                jo.put("password", CommandPool.password());
                JSONArray ja = new JSONArray();
                JSONObject jo2 = new JSONObject();
                jo2.put("LDB_MEDNO_value", this.ldb_emdno);
                jo2.put("LDB_REPDATE_value", this.ldb_repdate);
                ja.put(jo2);
                jo.put("data", ja);
                taskparam.getParams().put("command", CheckupReportHelper.this.des3.encode(jo.toString()));
                taskparam.setTag(101);
                TaskReturn tr = NetworkHelper.post(taskparam);
                if (tr.getResponseCode() == 200) {
                    String rest = CheckupReportHelper.this.des3.decode(tr.getResponseMessage());
                    // The decrypted reply is stored raw, without parsing, before 100041 is sent,
                    // so it is already in the preferences when the callback runs.
                    SharedPreferences sp = CheckupReportHelper.this.context.getSharedPreferences("checkupReportData", 0);
                    sp.edit().putString("data", rest).commit();
                    CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100041);
                } else {
                    CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100042);
                }
            } catch (Exception e) {
                CheckupReportHelper.this.nslog(e.getMessage());
                // On any exception "data" keeps the "null" value written by getCheckupReport.
                CheckupReportHelper.this.parentFunction.getMessageFromSubClass(100043);
            }

            return null;
        }
    }
}
