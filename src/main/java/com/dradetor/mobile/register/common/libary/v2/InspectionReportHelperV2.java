/*
 * Fetches health check data from the hospital server through one request pattern: a JSON command
 * with a fixed client user and the password from CommandPool, encrypted with Des3, posted as the
 * "command" parameter, with the reply decrypted. The Des3 keys come from two native methods. The
 * usual order is getPatientPhoneNo, which finds the patient's record number by ID and then queues
 * getInspectionDateList; that fills dateList newest first, and getInspectionReport saves one
 * report and its doctor advice to SharedPreferences. Every task runs on one worker thread, and
 * callbacks are called from it.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.InspectionDateInfo;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InspectionReportHelperV2 {

    public interface Callback{
        void afterGetData(boolean isSuccess,String desc);
    }

    static {
        // Loaded in a static block so the native methods are bound before the constructor calls
        // them.
        System.loadLibrary("native-lib");
    }
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Des3 des3;
    private ArrayList<InspectionDateInfo> dateList;

    /**
     * Stays true until getInspectionReport runs. That method resets it to false and then takes the
     * report's own flag when the reply has one.
     */
    private boolean isHraV4=true;
    /**
     * Removes every "*" from the first native string and every "#" from the second before using
     * them as the two Des3 arguments, so both native methods must return before any request can be
     * built.
     */
    public InspectionReportHelperV2() {
        String code1=encCodeP1();
        code1=code1.replaceAll("\\*", "");
        String code2=encCodeP2();
        code2=code2.replaceAll("#", "");
        des3=new Des3(code1,code2);
    }
    public boolean isHraV4() {
        return isHraV4;
    }
    public ArrayList<InspectionDateInfo> getDateList() {
        return dateList;
    }

    /**
     * Looks up the record number on the worker thread. A null result reports failure with a
     * not-found message, and any exception reports a network-failure message.
     */
    public void getPatientPhoneNo(String idno,Callback callback){
        Runnable l1 = new Runnable() {
            public void run() {
                try {
                    String phoneNo=GetPatientPhoneNo(idno);
                    if(phoneNo==null){
                        callback.afterGetData(false,"查無您的院內體檢報告病歷號");
                    } else{
                        // Queues the date list task on the same single thread, so it starts only
                        // after this task has returned.
                        getInspectionDateList(phoneNo,callback);
                    }
                } catch (Exception e) {
                    callback.afterGetData(false,"發生網路問題，目前無法取得資訊");
                }
            }
        };

        // 開線程
        singleThreadExecutor.execute(l1);
    }

    /**
     * Returns the value of the first name/value pair, across all rows, whose name equals the
     * record-number key. It returns null when the server's Code is not 0 or no row has that key,
     * and throws only on a non-200 response.
     */
    private String GetPatientPhoneNo(String idno) throws Exception {
        TaskParams tp=new TaskParams();
        tp.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
        JsonObject ja = new JsonObject();
        ja.addProperty("command","getUserData");
        ja.addProperty("user","MobileClient");
        ja.addProperty("password",CommandPool.password());

        JsonArray jData=new JsonArray();
        JsonObject jd1=new JsonObject();
        jd1.addProperty("emh_idno_value",idno);
        jData.add(jd1);
        ja.add("data",jData);
        // The whole JSON command, password included, is sent only in its Des3-encrypted form.
        tp.getParams().put("command",des3.encode(ja.toString()));
        tp.setTag(101);

        TaskReturn tr = NetworkHelper.post(tp);
        if(tr.getResponseCode()==200) {
            String re= des3.decode(tr.getResponseMessage());
            JsonObject ja1 = JsonParser.parseString(re).getAsJsonObject();
            if (ja1.get("Code").getAsInt() == 0) {
                JsonArray ja2 = ja1.get("Data").getAsJsonArray();

                Bundle bundle = new Bundle();
                bundle.putInt("Intent.Flag", 98011);
                for (int i=0; i<ja2.size(); i++) {
                    JsonArray ja3 = ja2.get(i).getAsJsonArray();
                    for(int j=0;j<ja3.size();j++){
                        String key = ja3.get(j).getAsJsonObject().get("name").getAsString();
                        String value = ja3.get(j).getAsJsonObject().get("value").getAsString();
                        if (key.equals("受檢病歷號")) {
                            return value;
                        }
                    }
                }
            }
            return null;
        }
        throw new Exception("發生網路問題，目前無法取得資訊");
    }

    public void getInspectionDateList(String emh_id,Callback callback){
        Runnable l1 = new Runnable() {
            public void run() {
                try {
                    GetInspectionDateList(emh_id,callback);
                } catch (Exception e) {
                    callback.afterGetData(false,"發生網路問題，目前無法取得資訊");
                }
            }
        };

        // 開線程
        singleThreadExecutor.execute(l1);
    }

    /**
     * Each row of name/value pairs becomes one InspectionDateInfo, taking the check-in date and
     * the check number by name; pairs with other names are ignored. A non-zero Code reports the
     * server's Desc text, and a non-200 response reports the network message.
     */
    private void GetInspectionDateList(String emh_id,Callback callback) throws Exception {
        TaskParams tp=new TaskParams();
        tp.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
        JsonObject ja = new JsonObject();
        ja.addProperty("command","getExaminationList");
        ja.addProperty("user","MobileClient");
        ja.addProperty("password",CommandPool.password());

        JsonArray jData=new JsonArray();
        JsonObject jd1=new JsonObject();
        jd1.addProperty("erg_medno_value",emh_id);
        jData.add(jd1);
        ja.add("data",jData);
        tp.getParams().put("command",des3.encode(ja.toString()));
        tp.setTag(101);

        TaskReturn tr = NetworkHelper.post(tp);
        if(tr.getResponseCode()==200) {
            String re= des3.decode(tr.getResponseMessage());
            JsonObject ja1 = JsonParser.parseString(re).getAsJsonObject();
            if (ja1.get("Code").getAsInt() == 0) {
                JsonArray ja2 = ja1.get("Data").getAsJsonArray();
                // A new list replaces the old one only after a Code 0 reply, so earlier results
                // survive a failed request.
                dateList = new ArrayList<>();
                for (int i=0; i<ja2.size(); i++) {
                    JsonArray ja3 = ja2.get(i).getAsJsonArray();
                    InspectionDateInfo ii=new InspectionDateInfo();
                    for(int j=0;j<ja3.size();j++){
                        String key = ja3.get(j).getAsJsonObject().get("name").getAsString();
                        String value = ja3.get(j).getAsJsonObject().get("value").getAsString();
                        if (key.equals("受檢日期")) {
                            ii.setErg_CheckinDate(value);
                        }
                        if(key.equals(("體檢號"))){
                            ii.setEmh_idno(value);
                        }
                    }
                    dateList.add(ii);
                }
                // Sorts descending with String.compareTo, which is a character-by-character
                // comparison and gives chronological order only when the dates share one
                // fixed-width, year-first format. A row without a date makes the comparison throw,
                // which the caller reports as a network failure.
                Collections.sort(dateList, new Comparator<InspectionDateInfo>() {
                    @Override
                    public int compare(InspectionDateInfo info1, InspectionDateInfo info2)
                    {
                        return info2.getErg_CheckinDate().compareTo(info1.getErg_CheckinDate());
                    }
                });
                callback.afterGetData(true,"");
            } else{
                callback.afterGetData(false,ja1.get("Desc").getAsString());
            }
        } else{
            callback.afterGetData(false,"發生網路問題，目前無法取得資訊");
        }
    }

    /**
     * Saves the work number, the report JSON and the doctor advice under "ReportData" in that
     * order. Each commit writes synchronously, so the callback sees all three stored. If a fetch
     * throws, the earlier values are already stored and the callback gets the exception's message.
     */
    public void getInspectionReport(Context context,String ebd_WorkNo,Callback callback){
        Runnable l1 = new Runnable() {
            public void run() {
                try {
                    // Reset before the fetch, so a report without the flag leaves isHraV4 false
                    // rather than keeping an older value.
                    isHraV4=false;
                    SharedPreferences sp=context.getSharedPreferences("ReportData",Context.MODE_PRIVATE);
                    sp.edit().putString("ebd_WorkNo",ebd_WorkNo).commit();
                    sp.edit().putString("data",GetInspectionReport(ebd_WorkNo)).commit();
                    sp.edit().putString("DoctorAdvice",GetDoctorAdvice(ebd_WorkNo)).commit();
                    callback.afterGetData(true,"");
                } catch (Exception e) {
                    callback.afterGetData(false,e.getMessage());
                }
            }
        };

        // 開線程
        singleThreadExecutor.execute(l1);
    }


    /**
     * Parses the decrypted reply only to read the optional isHraV4 flag, then returns the raw
     * decrypted string for storage.
     */
    private String GetInspectionReport(String ebd_WorkNo) throws Exception {
        TaskParams tp=new TaskParams();
        tp.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
        JsonObject ja = new JsonObject();
        ja.addProperty("command","getReportList");
        ja.addProperty("user","MobileClient");
        ja.addProperty("password",CommandPool.password());

        JsonArray jData=new JsonArray();
        JsonObject jd1=new JsonObject();
        jd1.addProperty("EBD_WORKNO_value",ebd_WorkNo);
        jData.add(jd1);
        ja.add("data",jData);
        tp.getParams().put("command",des3.encode(ja.toString()));
        tp.setTag(101);
        TaskReturn tr= NetworkHelper.post(tp);
        tr = NetworkHelper.post(tp);
        if (tr.getResponseCode() == 200) {
            String re = des3.decode(tr.getResponseMessage());
            JsonObject joo=JsonParser.parseString(re).getAsJsonObject();
            if(joo.has("isHraV4")){
                isHraV4=joo.get("isHraV4").getAsBoolean();
            }
            return re;
        }
        throw new Exception("發生網路問題，目前無法取得資訊");
    }

    /**
     * Sends the work number as the exam code and returns the decrypted reply without parsing it. A
     * non-200 response throws the network message.
     */
    private String GetDoctorAdvice(String EXM_CODE) throws Exception {
        TaskParams tp=new TaskParams();
        tp.setUrlString("https://app.hospital.example:8899/DBHServer/getData");
        JsonObject ja = new JsonObject();
        ja.addProperty("command","getDoctorAdvice");
        ja.addProperty("user","MobileClient");
        ja.addProperty("password",CommandPool.password());

        JsonArray jData=new JsonArray();
        JsonObject jd1=new JsonObject();
        jd1.addProperty("ERG_EXMCODE_value",EXM_CODE);
        jData.add(jd1);
        ja.add("data",jData);
        tp.getParams().put("command",des3.encode(ja.toString()));
        tp.setTag(101);
        TaskReturn tr= NetworkHelper.post(tp);

        if(tr.getResponseCode()==200) {
            return des3.decode(tr.getResponseMessage());
        } else{
            throw new Exception("發生網路問題，目前無法取得資訊");
        }
    }



    /**
     * Implemented in the native library loaded above; the constructor strips marker characters
     * from both results before use.
     */
    public native String encCodeP1();
    public native String encCodeP2();

}
