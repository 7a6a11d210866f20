/*
 * Fetches a patient's checkup data from a remote getData endpoint in encrypted request and reply
 * round trips, running each public entry point on one shared single-thread executor so tasks run
 * one at a time in submission order. getPatientPhoneNo looks up a record value by ID number and,
 * on success, chains straight into GetCheckupDateList, which fills dateList. getCheckupReport
 * fetches one report and saves it, together with its keys, in SharedPreferences. Every request is
 * a JSON command encrypted with one Des3 instance built from native key and IV parts, and every
 * reply is decrypted with that same instance. Results reach callers only through
 * Callback.afterGetData, which runs on the executor thread.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckupReportHelperV2 {
    static {
        // Runs when the class is first initialised; the constructor calls encCodeP1 and encCodeP2,
        // so without the loaded library construction fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    public native String encCodeP1();
    public native String encCodeP2();
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Built once in the constructor and used both to encode requests and to decode replies, so
     * both sides must share this key and IV.
     */
    private final Des3 des3;
    private final boolean isOnline = true;
    private final String checkupReportData = "checkupReportData";
    private String desKeyPart = "";
    private String desIvPart = "";
    public CheckupReportHelperV2() {
        // Both parts come from the native library with filler characters stripped
        desKeyPart = encCodeP1(); desKeyPart = desKeyPart.replaceAll("\\*", "");;
        desIvPart = encCodeP2(); desIvPart = desIvPart.replaceAll("#", "");;
        des3 = new Des3(desKeyPart, desIvPart);
    }

    /**
     * On success isSuccess is true and returnString is empty; on failure returnString holds fixed
     * text, the server's Desc, or an exception message.
     */
    public interface Callback {
        void afterGetData(boolean isSuccess, String returnString);
    }
    /**
     * Null until GetCheckupDateList gets Code 0, then replaced, not appended to, on each such
     * call; it is written on the executor thread, so read it after the success callback.
     */
    private ArrayList<CheckupDateInfo> dateList;

    public ArrayList<CheckupDateInfo> getDateList() {
        return dateList;
    }

    public void getPatientPhoneNo(String idno, Callback callback) {
        Runnable task = new Runnable() {
            public void run() {
                // Any exception from either request, including JSON parsing errors, is reported
                // with the same fixed network-failure message.
                try {
                    String phoneNo = GetPatientPhoneNo(idno);
                    // Null means either a 200 reply with a non-zero Code or no entry matching the
                    // label.
                    if(phoneNo==null){
                        callback.afterGetData(false, "查無您的院內體檢報告病歷號");
                    }
                    else{
                        GetCheckupDateList(phoneNo,callback);
                    }
                } catch (Exception e) {
                    callback.afterGetData(false, "發生網路問題，目前無法取得資訊");
                }
            }
        };
        singleThreadExecutor.execute(task);
    }
    /**
     * Sends
     * {"command":"getCheckupUserData","user":"AppClient","password":...,"data":[{"emh_idno_value":idno}]},
     * encrypted, under the "command" parameter. A non-200 status throws; a 200 reply with Code 0
     * scans only Data[0] for the entry whose name equals the label. Example: Data
     * [[{"name":"X","value":"1"},{"name":label,"value":"A123"}]] returns "A123".
     */
    private String GetPatientPhoneNo(String idno) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://app.hospital.example:8899/DBHServer/getData");

        JsonObject command = new JsonObject();
        command.addProperty("command", "getCheckupUserData");
        command.addProperty("user", "AppClient");
        command.addProperty("password", CommandPool.password());

        JsonArray dataArr = new JsonArray();
        JsonObject dataOne = new JsonObject();
        dataOne.addProperty("emh_idno_value", idno);
        dataArr.add(dataOne);
        command.add("data", dataArr);
        taskParams.getParams().put("command", des3.encode(command.toString()));
        taskParams.setTag(101);


        TaskReturn taskReturn = NetworkHelper.post(taskParams);
        if (taskReturn.getResponseCode() == 200){
            JsonObject returnJson = JsonParser.parseString(des3.decode(taskReturn.getResponseMessage())).getAsJsonObject();
            if(returnJson.get("Code").getAsInt() == 0){
                JsonArray resultRoot = returnJson.get("Data").getAsJsonArray();
                // Only the first row is read; an empty Data array makes get(0) throw, which the
                // caller reports as a network failure.
                JsonArray result = resultRoot.get(0).getAsJsonArray();
                Bundle bundle = new Bundle();
                bundle.putInt("Intent.Flag", 100011);
                for(int j=0;j<result.size();j++){
                    String name = result.get(j).getAsJsonObject().get("name").getAsString();
                    String value = result.get(j).getAsJsonObject().get("value").getAsString();
                   if(name.equals("AS病歷號")) return value;
                }
            }
        }
        else{
            throw new Exception("發生網路問題，目前無法取得資訊");
        }
        return null;
    }
    /**
     * Each element of Data is one report row, itself an array of name/value pairs, and each row
     * becomes one CheckupDateInfo. Names are lower-cased before comparison, so "LBD_SEQ" and
     * "lbd_seq" both match; fields missing from a row leave that CheckupDateInfo's defaults in
     * place.
     */
    private void GetCheckupDateList(String medno, Callback callback) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://app.hospital.example:8899/DBHServer/getData");

        JsonObject command = new JsonObject();
        command.addProperty("command", "getCheckupExaminationList");
        command.addProperty("user", "AppClient");
        command.addProperty("password", CommandPool.password());

        JsonArray dataArr = new JsonArray();
        JsonObject dataOne = new JsonObject();
        dataOne.addProperty("lbd_medno_value", medno);
        dataArr.add(dataOne);
        command.add("data", dataArr);
        taskParams.getParams().put("command", des3.encode(command.toString()));
        taskParams.setTag(101);


        TaskReturn taskReturn = NetworkHelper.post(taskParams);
        if (taskReturn.getResponseCode() == 200){
            JsonObject returnJson = JsonParser.parseString(des3.decode(taskReturn.getResponseMessage())).getAsJsonObject();
            if(returnJson.get("Code").getAsInt() == 0){
                JsonArray resultRoot = returnJson.get("Data").getAsJsonArray();
                // If parsing throws partway through, dateList keeps the rows added so far and the
                // caller reports a network failure.
                dateList = new ArrayList<>();
                for(int index=0;index<resultRoot.size();index++){
                    JsonArray result = resultRoot.get(index).getAsJsonArray();
                    CheckupDateInfo checkupDateInfo = new CheckupDateInfo();
                        for(int j=0;j<result.size();j++){
                            String name = result.get(j).getAsJsonObject().get("name").getAsString().toLowerCase();
                            String value = result.get(j).getAsJsonObject().get("value").getAsString();
                            if(name.equals("lbd_repdate")) checkupDateInfo.setErg_CheckinDate(value);
                            if(name.equals("lbd_medno")) checkupDateInfo.setErg_Exmcode(value);
                            if(name.equals("lbd_seq")){
                                // Sequence numbers above 1000 mark the second report type
                                Integer toset = Integer.valueOf(value);
                                if(toset>1000){
                                    checkupDateInfo.setErg_Type(1);
                                }
                                else checkupDateInfo.setErg_Type(0);
                            }
                        }
                    dateList.add(checkupDateInfo);
                }
                // An empty Data array still counts as success, leaving an empty dateList.
                callback.afterGetData(true,"");
            }
            else{
                callback.afterGetData(false, returnJson.get("Desc").getAsString() );
            }
        }
        else{
            callback.afterGetData(false, "發生網路問題，目前無法取得資訊");
        }
    }


    /**
     * The three keys go into the "checkupReportData" preferences, mode 0 being MODE_PRIVATE, each
     * committed synchronously on the executor thread. The report is fetched while building the
     * third put, so if the fetch throws, ldb_emdno and ldb_repdate are already saved, "data" keeps
     * its previous value, and the callback gets the exception's message.
     */
    public void getCheckupReport(Context context, String ldb_emdno,String ldb_repdate, Callback callback) {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(checkupReportData, 0);
                    sharedPreferences.edit().putString("ldb_emdno", ldb_emdno).commit();
                    sharedPreferences.edit().putString("ldb_repdate", ldb_repdate).commit();
                   sharedPreferences.edit().putString("data", GetCheckupReport(ldb_emdno,ldb_repdate)).commit();
                    callback.afterGetData(true, "");
                } catch (Exception e) {
                    callback.afterGetData(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(task);
    }
    /**
     * Uses upper-case keys LDB_MEDNO_value and LDB_REPDATE_value and returns the decrypted reply
     * text as is, without reading Code, so the caller stores whatever JSON comes back on any 200
     * status.
     */
    private String GetCheckupReport(String ldb_emdno, String ldb_repdate) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://app.hospital.example:8899/DBHServer/getData");

        JsonObject command = new JsonObject();
        command.addProperty("command", "getCheckupReportList_V2");
        command.addProperty("user","AppClient");
        command.addProperty("password",CommandPool.password());

        JsonArray dataArr = new JsonArray();
        JsonObject dataOne = new JsonObject();
        dataOne.addProperty("LDB_MEDNO_value", ldb_emdno);
        dataOne.addProperty("LDB_REPDATE_value", ldb_repdate);
        dataArr.add(dataOne);
        command.add("data", dataArr);
        taskParams.getParams().put("command", des3.encode(command.toString()));
        taskParams.setTag(101);


        TaskReturn taskReturn = NetworkHelper.post(taskParams);
        if (taskReturn.getResponseCode() == 200) {
            return des3.decode(taskReturn.getResponseMessage());
        }
        throw new Exception("發生網路問題，目前無法取得資訊");
    }


}
