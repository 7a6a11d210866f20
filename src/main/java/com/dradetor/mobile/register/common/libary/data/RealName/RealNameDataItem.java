/*
 * Holds one real-name health declaration: identity fields, morning and afternoon temperatures, an
 * off-day flag, five checkbox groups with free-text fields for the "other" options, and travel
 * details. The constructor fills each group with numbered options. toUploadString turns the
 * checked options into comma-joined names and values inside a message envelope, and isNeedReport
 * compares the saved date with today's. readInfo and writeInfo keep a whole list of these items as
 * one Des3-encoded Gson string under the key "data" in a private preferences file. The Des3 key
 * parts come from the two native methods, so the library loaded in the static block must be
 * present before either path runs.
 */
package com.dradetor.mobile.register.common.libary.data.RealName;

import android.content.Context;
import android.content.SharedPreferences;

import co.des.Des3;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDataItem {
    /**
     * Runs once when the class is first used; without this library, calling encCodeP1 or encCodeP2
     * fails with an UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    /**
     * The list is kept apart from the user item's preferences file, so writing one never
     * overwrites the other.
     */
    private static final String PREFERENCE_FILE_NAME = "RealNameDataInfo";
    /**
     * The date part holds no hyphen, and hyphens separate it from the weekday and the time;
     * isNeedReport relies on the date coming before the first hyphen.
     */
    public static final String DATE_FORMAT = "yyyy年MM月dd日-EEEE-HH:mm";

    private  String name = "";
    private  String id = "";
    private  String tel = "";
    private String dept;
    private double am_temperature = 0.0;
    private double pm_temperature = 0.0;
    private boolean offDay = false;

    /**
     * In each checkbox group the last entry is special: toUploadString replaces the trailing 其他
     * label with otherReason or otherStatus, and for cluster and contact it sends only the last
     * entry's checked state.
     */
    private List<RealNameCheckItem> reason;
    private String otherReason = "";
    private List<RealNameCheckItem> status;
    private String otherStatus = "";
    private List<RealNameCheckItem> travel;
    private String travelTime = "";
    private String travelCountry = "";
    private List<RealNameCheckItem> cluster;
    private List<RealNameCheckItem> contact;

    /**
     * type is sent unchanged in the upload; saveDate stays an empty string until set, which makes
     * isNeedReport return true.
     */
    private int type;
    private String saveDate;

    /**
     * Builds the five option groups and pairs each with its label array by index, so tag and
     * string_tag must list the groups in the same order. Each value is the 1-based position as a
     * string; for example, the third status label 咳嗽 gets the value "3". When Gson fills an item
     * in readInfo, the stored lists replace these defaults.
     */
    public RealNameDataItem() {
        List<List<RealNameCheckItem>> tag = new ArrayList<>();

        reason = new ArrayList<>();
        status = new ArrayList<>();
        travel = new ArrayList<>();
        cluster = new ArrayList<>();
        contact = new ArrayList<>();

        tag.add(reason);
        tag.add(status);
        tag.add(travel);
        tag.add(cluster);
        tag.add(contact);

        List<List<String>> string_tag = new ArrayList<>();

        String[] array_reason = {"看病","陪病","洽公","其他"};
        String[] array_status = {"無症狀","流鼻水、鼻塞","咳嗽","呼吸困難","全身倦怠","四肢無力","其他"};
        String[] array_travel = {"無","有"};
        String[] array_cluster = {"無","有"};
        String[] array_contact = {"無","有"};

        string_tag.add(Arrays.asList(array_reason));
        string_tag.add(Arrays.asList(array_status));
        string_tag.add(Arrays.asList(array_travel));
        string_tag.add(Arrays.asList(array_cluster));
        string_tag.add(Arrays.asList(array_contact));

        // Walks each group together with its labels; the label's position j+1 becomes the value
        // sent in the upload.
        for (int i=0;i < string_tag.size();i++)
        {
            List<String> tag_string = string_tag.get(i);
            List<RealNameCheckItem> item = tag.get(i);

            for (int j=0;j < tag_string.size();j++)
            {
                RealNameCheckItem temp = new RealNameCheckItem();
                temp.setName(tag_string.get(j));
                temp.setValue(String.valueOf(j+1));
                item.add(temp);
            }
        }
        type = 0;
        saveDate = "";
    }

    /**
     * These return the raw Des3 key parts; every read and write strips '*' from the first and '#'
     * from the second before building Des3.
     */
    public native static String encCodeP1();
    public native static String encCodeP2();

    /**
     * Builds {data:{message:[record]}, type:"fm_upload_realname", key:seconds}. The envelope is
     * filled only at the end, so if a JSONException is thrown earlier it is printed and the result
     * is "{}".
     */
    public String toUploadString()
    {
        JSONObject post = new JSONObject();
        try {
            JSONObject data = new JSONObject();

            data.put("name",name);
            data.put("id",id);
            data.put("tel",tel);
            data.put("dept",dept);
            data.put("am_temperature",am_temperature);
            data.put("pm_temperature",pm_temperature);
            data.put("offday",offDay);

            // Each checked option is appended with a trailing comma, which the substring calls
            // below cut off; at least one option in the group must be checked, because the cut at
            // length-1 needs a non-empty string.
            LinkedList<RealNameCheckItem> list = new LinkedList<>(reason);
            StringBuilder nameString = new StringBuilder();
            StringBuilder valueString = new StringBuilder();

            for (RealNameCheckItem temp : list)
            {
                if (temp.isChecked())
                {
                    nameString.append(temp.getName()).append(",");
                    valueString.append(temp.getValue()).append(",");
                }
            }

            // When the last option is checked, 其他 in the joined names is replaced by the free
            // text. For example, "看病,其他," with otherReason "dental" becomes "看病,dental,", while
            // the values keep "1,4,".
            if (list.getLast().isChecked())
            {
                nameString = new StringBuilder(nameString.toString().replace("其他", otherReason));
            }

            data.put("reason_name",nameString.substring(0,nameString.length()-1));
            data.put("reason",valueString.substring(0,valueString.length()-1));

            list = new LinkedList<>(status);
            nameString = new StringBuilder();
            valueString = new StringBuilder();

            for (RealNameCheckItem temp : list)
            {
                if (temp.isChecked())
                {
                    nameString.append(temp.getName()).append(",");
                    valueString.append(temp.getValue()).append(",");
                }
            }

            if (list.getLast().isChecked())
            {
                nameString = new StringBuilder(nameString.toString().replace("其他", otherStatus));
            }

            data.put("status_name",nameString.substring(0,nameString.length()-1));
            data.put("status",valueString.substring(0,valueString.length()-1));

            // The travel flag is true only when both the time and the country are non-empty; the
            // travel checkbox list is not consulted here.
            boolean travelBool = true;

            if (travelTime.length() == 0 || travelCountry.length() == 0)
            {
                travelBool = false;
            }

            data.put("travel",travelBool);
            data.put("travel_time",travelTime);
            data.put("travel_location",travelCountry);

            // For cluster and contact, the flag is the checked state of the last option, which the
            // constructor makes 有; reordering those label arrays would flip what is sent.
            list = new LinkedList<>(cluster);

            data.put("cluster",list.getLast().isChecked());

            list = new LinkedList<>(contact);

            data.put("contact",list.getLast().isChecked());
            data.put("type", type);

            JSONArray msg_ary = new JSONArray();
            msg_ary.put(data);
            JSONObject msgObject = new JSONObject();
            msgObject.put("message",msg_ary);
            // Unix time in whole seconds: the millisecond count is divided by the double 1e3 and
            // the cast truncates, so 1,234,567 ms becomes 1234.
            long unixTime = (long) (System.currentTimeMillis()/1e3);

            post.put("data",msgObject);
            post.put("type","fm_upload_realname");
            post.put("key",unixTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return post.toString();
    }

    /**
     * Returns the stored list, or an empty LinkedList when nothing was written or when decoding or
     * parsing throws, since every exception is caught here. The key is rebuilt exactly as in
     * writeInfo, so both paths must strip the same characters.
     */
    public static List<RealNameDataItem> readInfo(Context context)
    {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            String data = preferences.getString("data",null);

            if (data != null)
            {
                String p1 = encCodeP1();
                String p2 = encCodeP2();
                // strip the filler characters from the native key parts
                p1 = p1.replaceAll("\\*","");
                p2 = p2.replaceAll("#","");
                Des3 des3 = new Des3(p1,p2);
                data = des3.decode(data);

                Gson gson = new Gson();
                // The anonymous TypeToken keeps the element type, so Gson builds RealNameDataItem
                // objects instead of generic maps.
                return gson.fromJson(data,new TypeToken<List<RealNameDataItem>>(){}.getType());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    /**
     * Serializes and encodes the whole list, then stores it with apply(), which writes
     * asynchronously. If any step throws, the exception is printed and the previously stored value
     * stays in place.
     */
    public static void writeInfo(Context context, List<RealNameDataItem> data)
    {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String dataJson = gson.toJson(data);
            String p1 = encCodeP1();
            String p2 = encCodeP2();
            // strip the filler characters from the native key parts
            p1 = p1.replaceAll("\\*","");
            p2 = p2.replaceAll("#","");
            Des3 des3 = new Des3(p1,p2);
            dataJson = des3.encode(dataJson);

            preferences.edit().putString("data",dataJson).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores an encoded empty list instead of removing the key, so a later readInfo returns an
     * empty list through the normal decode path.
     */
    public static void clearInfo(Context context)
    {
        List<RealNameDataItem> emptyItems = new LinkedList<>();
        writeInfo(context,emptyItems);
    }

    /**
     * Formats the current time in Asia/Taipei with the Taiwan locale and compares only the text
     * before the first hyphen, which is the calendar date. A save made earlier the same day, at
     * any time, therefore gives false. An empty saveDate splits to a single empty string that
     * never matches, so the result is true.
     */
    public boolean isNeedReport() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT,Locale.TAIWAN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        String today = simpleDateFormat.format(new Date());
        String[] todaySplit = today.split("-");
        String[] previousSplit = saveDate.split("-");

        return !todaySplit[0].equals(previousSplit[0]);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getAm_temperature() {
        return am_temperature;
    }

    public void setAm_temperature(double am_temperature) {
        this.am_temperature = am_temperature;
    }

    public double getPm_temperature() {
        return pm_temperature;
    }

    public void setPm_temperature(double pm_temperature) {
        this.pm_temperature = pm_temperature;
    }

    public boolean isOffDay() {
        return offDay;
    }

    public void setOffDay(boolean offDay) {
        this.offDay = offDay;
    }

    /**
     * Returns the live list, so toggling checked state on its items changes what toUploadString
     * sends.
     */
    public List<RealNameCheckItem> getReason() {
        return reason;
    }

    /**
     * Replaces the whole group; toUploadString then expects the new list to be non-empty, with the
     * special option as its last entry.
     */
    public void setReason(List<RealNameCheckItem> reason) {
        this.reason = reason;
    }

    public String getOtherReason() {
        return otherReason;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    public List<RealNameCheckItem> getStatus() {
        return status;
    }

    public void setStatus(List<RealNameCheckItem> status) {
        this.status = status;
    }

    public String getOtherStatus() {
        return otherStatus;
    }

    public void setOtherStatus(String otherStatus) {
        this.otherStatus = otherStatus;
    }

    public List<RealNameCheckItem> getTravel() {
        return travel;
    }

    public void setTravel(List<RealNameCheckItem> travel) {
        this.travel = travel;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public String getTravelCountry() {
        return travelCountry;
    }

    public void setTravelCountry(String travelCountry) {
        this.travelCountry = travelCountry;
    }

    public List<RealNameCheckItem> getCluster() {
        return cluster;
    }

    public void setCluster(List<RealNameCheckItem> cluster) {
        this.cluster = cluster;
    }

    public List<RealNameCheckItem> getContact() {
        return contact;
    }

    public void setContact(List<RealNameCheckItem> contact) {
        this.contact = contact;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSaveDate() {
        return saveDate;
    }

    /**
     * Should be a string produced with DATE_FORMAT, because isNeedReport compares its text before
     * the first hyphen with today's date.
     */
    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }
}
