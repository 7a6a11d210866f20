/*
 * Sends health record requests to the hospital server on one background thread and keeps the
 * latest answer in two fields: the record groups and a slot-name map. Both request methods wrap
 * the caller's data with a type and a Unix-seconds key, gzip the result, and gunzip the last line
 * of the reply. The callback runs on that worker thread, and its code is the server's isValid
 * value on success, 3 for a server error code and 2 for an exception. getSoltname and
 * setGroupClick read the stored state and should be called only after a successful callback.
 */
package com.dradetor.mobile.register.common.libary.v2;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.ZipUtils;
import com.dradetor.mobile.register.common.libary.v2.data.FHCReturnItem;
import com.dradetor.mobile.register.common.libary.v2.data.HealthRecordGroup;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HealthRecordHelper {

    public interface HealthRecordCallback{
        void DidFinish(int ReturnCode,String desc);
    }

    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Written on the worker thread and read by the getters from any thread. The single executor
     * runs the two request types one at a time, so the answer that finishes last wins.
     */
    private HealthRecordGroup []healthRecordsGroups;
    private JsonObject soltname;
    public void getHealthRecord(JsonObject detailData, HealthRecordCallback healthRecord) {
        // 獲取健康紀錄的方法
        Runnable l1 = new Runnable() {
            public void run() {
                try {
                    JsonObject jo1 = new JsonObject();
                    Date p = new Date();
                    long key = p.getTime();
                    // Milliseconds are divided down to whole seconds, so 12345 ms becomes key 12.
                    key=key/1000;
                    jo1.addProperty("type", "patient_gethealthrecord");
                    jo1.addProperty("key",key);
                    jo1.add("data",detailData);

                    String re = NetworkHelper.postFHC("https://app.hospital.example:8899/fromAPP", "AFTY", ZipUtils.gzip(jo1.toString()));

                    // The reply may span several lines, and only the last line holds the gzipped
                    // payload.
                    String[] s1 = re.split("\n");
                    re=ZipUtils.gunzip(s1[s1.length - 1]);

                    FHCReturnItem rr= new FHCReturnItem(re);
                    if(rr.getCode()==0 && rr.getData()!=null) {
                        int r1=rr.getData().getInt("isValid");

                        // Record groups are replaced only when isValid is 0; any other value keeps
                        // the previous groups, though the slot map below is still replaced.
                        if(r1==0){
                            healthRecordsGroups =new Gson().fromJson(rr.getData().get("data").toString(), HealthRecordGroup[].class);
                        }
                        soltname = JsonParser.parseString(rr.getData().get("slotName").toString()).getAsJsonObject();
                        healthRecord.DidFinish(r1,"");
                    } else {
                        healthRecord.DidFinish(3,rr.getData().getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while sending, unzipping or parsing is reported as code 2 with
                    // the exception message, which may be null.
                    healthRecord.DidFinish(2,e.getMessage());
                }
            }
        };
        // 開線程
        singleThreadExecutor.execute(l1);
    }

    public HealthRecordGroup[] getHealthRecordsGroups() {
        return healthRecordsGroups;
    }

    public void setHealthRecordsGroups(HealthRecordGroup[] healthRecordsGroups) {
        this.healthRecordsGroups = healthRecordsGroups;
    }

    /**
     * Turns the named entry of the stored slot map into a String array, for example ["a","b"]
     * becomes {"a","b"}. It needs the map from an earlier successful request and the name to be
     * present.
     */
    public String[] getSoltname(String soltName) {
        JsonArray ja = soltname.get(soltName).getAsJsonArray();
        String location[] = new String[ja.size()];
        for(int i=0;i<ja.size();i++){
            location[i] =ja.get(i).getAsString();
        }
        return location;
    }

    /**
     * Toggles the expanded flag of one group in place, so the next call on the same index
     * collapses it again. The index must be within the stored array.
     */
    public void setGroupClick(int index) {
        HealthRecordGroup gg=healthRecordsGroups[index];
        gg.setExtend(!gg.isExtend());
    }

    /**
     * Same envelope and reply handling as getHealthRecord, with the add type. The server's reply
     * also replaces the groups and the slot map.
     */
    public void addNewRecord(JsonObject detailData,HealthRecordCallback healthRecord) {
        // 新增健康紀錄的方法
        Runnable l1 = new Runnable() {
            public void run() {
                try {
                    JsonObject jo1=new JsonObject();
                    Date p=new Date();
                    long key=p.getTime();
                    key=key/1000;

                    jo1.addProperty("type", "patient_addhealthitem");
                    jo1.addProperty("key",key);
                    jo1.add("data",detailData);

                    String re= NetworkHelper.postFHC("https://app.hospital.example:8899/fromAPP", "AFTY",ZipUtils.gzip(jo1.toString()));
                    String []s1=re.split("\n");
                    re=ZipUtils.gunzip(s1[s1.length-1]);

                    FHCReturnItem rr=new FHCReturnItem(re);
                    if(rr.getCode()==0 && rr.getData()!=null) {
                        int r1=rr.getData().getInt("isValid");

                        if(r1==0){
                            healthRecordsGroups =new Gson().fromJson(rr.getData().get("data").toString(), HealthRecordGroup[].class);
                        }
                        soltname = JsonParser.parseString(rr.getData().get("slotName").toString()).getAsJsonObject();
                        healthRecord.DidFinish(r1,"");
                    } else {
                        healthRecord.DidFinish(3,rr.getData().getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    healthRecord.DidFinish(2,e.getMessage());
                }
            }
        };
        // 開線程
        singleThreadExecutor.execute(l1);
    }
}
