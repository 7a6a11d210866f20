/*
 * Runs refill bookings for chronic prescriptions. It sends encrypted JSON commands to one server
 * endpoint on background tasks, parses each reply into public fields, and keeps local refill
 * reminders in shared preferences and the alarm service. The constructor builds the Des3 cipher
 * from two native strings and reloads the saved reminders, re-arming their alarms. Each public
 * request method starts one AsyncTask, whose doInBackground fills fields such as memos,
 * natHolidayList, slowSignList or resMedDataBack and returns a result code. onPostExecute passes
 * that code to the owning context through getMessageFromSubClass, so callers should read those
 * fields only after that callback. getMemoList also sets preDay and exchange_line, which
 * getAllDateBetween2Date uses to find the first date that can be booked.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import co.des.Des3;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.AlarmReceiver;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.drugs.DrugPaitent;
import com.dradetor.mobile.register.common.libary.data.drugs.DrugRemindItem;
import com.dradetor.mobile.register.common.libary.data.drugs.DrugsDateItem;
import com.dradetor.mobile.register.common.libary.data.drugs.NatHoliday;
import com.dradetor.mobile.register.common.libary.data.drugs.PromptMsg;
import com.dradetor.mobile.register.common.libary.data.drugs.ResMedData;
import com.dradetor.mobile.register.common.libary.data.drugs.ResMedDataBack;
import com.dradetor.mobile.register.common.libary.data.drugs.SlowSign;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The Context given to the constructor or to changParent must also implement
 * GetInternetDataCallBack, because the cast is unchecked until runtime.
 */
public class DrugBookingHelper {

    private final boolean isTest = false;
    private GetInternetDataCallBack parentFunction;
    private final Des3 des3;
    public DrugPaitent patient;
    public ArrayList<SlowSign> slowSignList;
    public ArrayList<NatHoliday> natHolidayList;
    public ResMedDataBack resMedDataBack;
    public String memos;
    private ResMedData resMedData;
    private String des3KeyPart1 = "";
    private String des3KeyPart2 = "";
    /**
     * Days added to today's midnight to get the earliest date that can be booked. GetMemoList
     * overwrites it from the server reply, or sets it to 2 when that reply has no usable pair.
     */
    private int preDay = 2;
    /**
     * Cut-off time of day written as HHMM, so 1300 means 13:00. After this time one more day is
     * added in getAllDateBetween2Date. The fallback in GetMemoList sets 1700, not this starting
     * value of 1300.
     */
    private int exchange_line = 1300;
    /**
     * Reminders keyed by remind ID. saveRemindItem mirrors them to the "DrugsRemind" preferences
     * under "remindList", one item per line.
     */
    private HashMap<Integer, DrugRemindItem> remindItems;
    private Context context;

    /**
     * context is assigned before reloadRemindItem runs, because that method reads preferences and
     * schedules alarms through it. A parent that does not implement GetInternetDataCallBack fails
     * the cast with ClassCastException.
     */
    public DrugBookingHelper(Context parent) {
        parentFunction = (GetInternetDataCallBack) parent;
        this.context = parent;
        des3KeyPart1 = encCodeP1();
        // Every '*' is removed from the first native string and every '#' from the second, and
        // only the remaining characters reach the Des3 constructor.
        des3KeyPart1 = des3KeyPart1.replaceAll("\\*", "");
        des3KeyPart2 = encCodeP2();
        des3KeyPart2 = des3KeyPart2.replaceAll("#", "");
        this.des3 = new Des3(des3KeyPart1, des3KeyPart2);
        this.patient = new DrugPaitent();
        this.slowSignList = new ArrayList<>();
        reloadRemindItem();
    } // end of construct

    /**
     * Later preference and alarm calls use the new context. Tasks that are already running report
     * to whichever parentFunction is set when their onPostExecute runs, because they read the
     * field at that moment.
     */
    public void changParent(Context parent){
        this.context = parent;
        this.parentFunction = (GetInternetDataCallBack) parent;
    }

    public void nslog(String tLog){
        if(tLog == null) return;
        Log.d(getClass().getSimpleName(), tLog);
    }

    /**
     * Builds the base request that every task uses: the command name, a fixed user and the
     * password from CommandPool. Callers may add a "data" member and then encrypt the whole
     * toString() output with des3.
     */
    private JsonObject createNewCommand(String command) throws JSONException {
        JsonObject output = new JsonObject();
        output.addProperty("command", command);
        output.addProperty("user", "MobileClient");
        output.addProperty("password", CommandPool.password());
        return output;
    }


    public void getMemoList(){
        GetMemoList getMemoList = new GetMemoList();
        getMemoList.execute();
    }

    public void getSlowSignList(){
        GetSlowSignList getSlowSignList = new GetSlowSignList();
        getSlowSignList.execute();
    }

    public void startResMed(ResMedData resMedData){
        this.resMedData = resMedData;
        StartResMed startResMed = new StartResMed();
        startResMed.execute();
    }

    public void cancelResMed(ResMedData resMedData){
        this.resMedData = resMedData;
        CancelResMed cancelResMed = new CancelResMed();
        cancelResMed.execute();
    }
    /**
     * 準備注意事項
     * */
    private void prepareMemo(String tMemoJson){
        Gson gson1 = new Gson();
        ArrayList<PromptMsg> memoList = gson1.fromJson(tMemoJson, new TypeToken<List<PromptMsg>>(){}.getType());
        Collections.sort(memoList, new Comparator<PromptMsg>() {
            @Override
            public int compare(PromptMsg o1, PromptMsg o2) {
                return Integer.parseInt(o1.getSn()) - Integer.parseInt(o2.getSn());
            }
        });
        StringBuilder tString = new StringBuilder();
        tString.append("注意事項:\n\n");
        for(PromptMsg p : memoList){
            tString.append(p.getContent()).append("\n\n");
        }
        memos = tString.toString();
    }

    /**
     * 整理慢性箋清單
     * */
    private void prepareSlowSign(String pIsSlowSignJson){
        try {
            slowSignList.clear();
            JSONTokener replyTokens =  new JSONTokener(pIsSlowSignJson);
            JSONArray dataArray = (JSONArray) (new JSONObject(replyTokens)).get("data");

            Gson gson = new Gson();
            for(int i = 0 ; i < dataArray.length() ; i++){
                JSONObject dataItem = dataArray.getJSONObject(i);
                Iterator<String> keys = dataItem.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (dataItem.get(key) instanceof JSONObject) {
                        SlowSign oneSign = gson.fromJson(dataItem.getString(key), SlowSign.class);
                        oneSign.setSn(Integer.parseInt(key));
                        slowSignList.add(oneSign);
                    }
                }
            }
            Collections.sort(slowSignList, new Comparator<SlowSign>() {
                @Override
                public int compare(SlowSign o1, SlowSign o2) {
                    return o1.getSn() - o2.getSn();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike prepareSlowSign, this expects a bare top-level array. The keys of each element are
     * ignored, so the holidays follow the array order and then the key iteration order of
     * JSONObject. If parsing fails part way, the list keeps the holidays added before the failure.
     */
    private void prepareNatHoliday(String json){
        try {
            if(natHolidayList == null){
                natHolidayList = new ArrayList<>();
            }else{
                natHolidayList.clear();
            }
            JSONTokener replyTokens =  new JSONTokener(json);
            JSONArray dataArray = new JSONArray(replyTokens);
            Gson gson = new Gson();
            for(int i = 0 ; i < dataArray.length() ; i++){
                JSONObject dataItem = dataArray.getJSONObject(i);
                Iterator<String> keys = dataItem.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (dataItem.get(key) instanceof JSONObject) {
                        NatHoliday holiday = gson.fromJson(dataItem.getString(key), NatHoliday.class);
                        natHolidayList.add(holiday);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 計算區間內的日期
     * */
    public ArrayList<DrugsDateItem> getAllDateBetween2Date(String date1, String date2, String[] exceptDates) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Date d1 = df.parse(date1);
        Date d2 = df.parse(date2);

        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        nowTime.setTime(new Date());
        int firstDay = preDay;
        // The current time becomes an HHMM number, so 13:00 gives 1300. The test is strict, so at
        // exactly the cut-off no extra day is added.
        if((nowTime.get(Calendar.HOUR_OF_DAY)* 100) + nowTime.get(Calendar.MINUTE) > exchange_line){
            firstDay = preDay + 1;
        }
        // Midnight is set so that nowTime and tDayBegin are both compared at the start of a day.
        nowTime.set(Calendar.HOUR, 0);
        nowTime.set(Calendar.HOUR_OF_DAY, 0);
        nowTime.set(Calendar.MINUTE, 0);
        nowTime.set(Calendar.SECOND, 0);
        nowTime.set(Calendar.MILLISECOND, 0);
        nowTime.add(Calendar.DATE, firstDay);

        Calendar tDayBegin = Calendar.getInstance();
        tDayBegin.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        tDayBegin.setTime(d1);
        // d1 was parsed in the Taipei zone and is already midnight there, so only the hour is
        // forced.
        tDayBegin.set(Calendar.HOUR_OF_DAY, 0);

        Calendar sDate;
        // sDate may be the same Calendar object as nowTime. It is changed in the loop below, which
        // is fine because nowTime is not used again.
        if(nowTime.after(tDayBegin)){
            sDate = nowTime;
        }else{
            sDate = tDayBegin;
        }

        Calendar eDate = Calendar.getInstance();
        eDate.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        eDate.setTime(d2);
        eDate.set(Calendar.HOUR, 0);
        eDate.set(Calendar.HOUR_OF_DAY, 0);
        eDate.set(Calendar.MINUTE, 0);
        eDate.set(Calendar.SECOND, 0);
        eDate.set(Calendar.MILLISECOND, 0);
        ArrayList<DrugsDateItem> allDates = new ArrayList<>();
        // compareTo returning less than 1 means sDate is not after eDate, so date2 itself is
        // included.
        while (sDate.compareTo(eDate) < 1) {
            DrugsDateItem tDate = new DrugsDateItem(sDate);
            if(!Arrays.asList(exceptDates).contains(tDate.getDateValue())) {
                allDates.add(tDate);
            }
            sDate.add(Calendar.DATE, 1);
        }
        return allDates;
    }

    /**
     * Reads the stored text, which defaults to "null" when nothing is saved, and splits it on
     * newlines. Each line is parsed by the DrugRemindItem string constructor, and only items with
     * a positive ID are kept. Each kept item is scheduled again through localNotificationCreate.
     * That call stores the item again and rewrites the preferences once per item, and it skips
     * alarm times that are already past while still keeping the item.
     */
    private void reloadRemindItem(){
        remindItems = new HashMap<>();
        SharedPreferences drugRemindSP = context.getSharedPreferences(
                "DrugsRemind", Context.MODE_PRIVATE);
        String allItem = drugRemindSP.getString("remindList", "null");
        String[] itemArray = allItem.split("\n");
        for (String tItem: itemArray) {
            DrugRemindItem item = new DrugRemindItem(tItem);
            if(item.getRemindID() > 0) {
                remindItems.put(item.getRemindID(), item);
                try {
                    localNotificationCreate(item.getRemindID(), item.getDateString(),
                            item.getThatMessage(), item.getBeforeMessage() );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes each item's toString() followed by a newline, in HashMap key order. reloadRemindItem
     * reads each line back through the DrugRemindItem string constructor. commit() writes the
     * preferences synchronously.
     */
    private void saveRemindItem(){
        Iterator keys = remindItems.keySet().iterator();
        StringBuilder updateAllItem = new StringBuilder();
        while (keys.hasNext()){
            Integer tKey = (Integer) keys.next();
            updateAllItem.append(remindItems.get(tKey).toString()).append("\n");
        }
        SharedPreferences drugRemindSP = context.getSharedPreferences(
                "DrugsRemind", Context.MODE_PRIVATE);
        drugRemindSP.edit().putString(
                "remindList", updateAllItem.toString()
        ).commit();
    }

    /**
     * Schedules up to two wake-up alarms: 08:00 Taipei time on dateString, and 08:00 the day
     * before. They use request codes remindID*10+1 and remindID*10+2, so remindID 7 gives 71 and
     * 72 with actions "afty.drugsbooking71" and "afty.drugsbooking72". The codes stay distinct
     * only while remindID*10+2 fits in an int. The item is stored and saved even when both alarm
     * times are already past.
     */
    public void localNotificationCreate(int  remindID, String dateString,
                                        String thatMessage, String beforeMessage)
            throws ParseException {

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Date d1 = df.parse(dateString);
        Calendar nowTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));

        // on the refill day, 08:00
        nowTime.setTime(d1);
        nowTime.set(Calendar.HOUR_OF_DAY, 8);
        // The action and the URI both contain the ID, so each alarm of each reminder gets its own
        // PendingIntent. AlarmReceiver reads the "notification content" and "tigger time" extras.
        Intent mIntent = new Intent("afty.drugsbooking" + ((remindID * 10) + 1),
                Uri.parse( "afty://DrugsBooking/" + remindID),
                context, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("notification content", thatMessage);
        bundle.putLong("tigger time", nowTime.getTimeInMillis());
        mIntent.putExtras(bundle);
        PendingIntent mPending = null;
        // From API 31 a mutability flag is required. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching PendingIntent that already exists, so calling again for the same ID updates its
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPending = PendingIntent.getBroadcast(context, (remindID * 10) + 1, mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            mPending = PendingIntent.getBroadcast(context, (remindID * 10) + 1, mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only a future time is armed. For example, a call at 09:00 on the refill day skips this
        // alarm.
        if(nowTime.after(Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei")))){
            mManager.set(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), mPending);
        }

        // the day before, 08:00
        nowTime.add(Calendar.DATE, -1);
        if(nowTime.after(Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei")))){
            Intent bIntent = new Intent("afty.drugsbooking" + ((remindID * 10) + 2),
                    Uri.parse( "afty://DrugsBooking/" + remindID),
                    context, AlarmReceiver.class);
            Bundle cBundle = new Bundle();
            cBundle.putString("notification content", beforeMessage);
            cBundle.putLong("tigger time", nowTime.getTimeInMillis());
            bIntent.putExtras(cBundle);
            PendingIntent cPending = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cPending = PendingIntent.getBroadcast(context, (remindID * 10) + 2, bIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                cPending = PendingIntent.getBroadcast(context, (remindID * 10) + 2, bIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager cManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mManager.set(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), cPending);
        }
        // Set item
        DrugRemindItem item = new DrugRemindItem();
        item.setRemindID(remindID);
        item.setDateString(dateString);
        item.setBeforeMessage(beforeMessage);
        item.setThatMessage(thatMessage);
        remindItems.put(remindID, item);
        saveRemindItem();
    }

    /**
     * Rebuilds intents with the same action, URI, component and request codes used in
     * localNotificationCreate. PendingIntent matching compares the request code and
     * Intent.filterEquals, not the extras, so these find the alarms that were armed. Cancelling an
     * unknown ID still rewrites the preferences unchanged.
     */
    public void localNotificationCancel(int remindID) {

        Intent mIntent = new Intent("afty.drugsbooking" + ((remindID * 10) + 1),
                Uri.parse( "afty://DrugsBooking/" + remindID),
                context, AlarmReceiver.class);
        PendingIntent mPending = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPending = PendingIntent.getBroadcast(context, (remindID * 10) + 1, mIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            mPending = PendingIntent.getBroadcast(context, (remindID * 10) + 1, mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mManager.cancel(mPending);

        Intent cIntent = new Intent("afty.drugsbooking" + ((remindID * 10) + 2),
                Uri.parse( "afty://DrugsBooking/" + remindID),
                context, AlarmReceiver.class);
        PendingIntent cPending = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cPending = PendingIntent.getBroadcast(context, (remindID * 10) + 2, cIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            cPending = PendingIntent.getBroadcast(context, (remindID * 10) + 2, cIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager cManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cManager.cancel(cPending);

        remindItems.remove(remindID);
        saveRemindItem();
    }

    /**
     * True whenever an item with this ID is stored, even if its alarms have already fired or were
     * never armed.
     */
    public boolean isNotificationVisible(int remindID){
        DrugRemindItem item = remindItems.get(remindID);
        return item != null;
    }

    /**
     * Returns 101 on success. Any exception, a non-OK HTTP status or a non-zero Code all return
     * -1. On success it reads the first entry of Data for GetPromptMsg, GetNatHoliday and
     * GetStopResMsg.
     */
    private class GetMemoList extends AsyncTask<Void, String, Integer>{
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                TaskParams tmpParams =  new TaskParams();
                tmpParams.setUrlString("https://app.hospital.example:8899/DBHServer/ask");
                tmpParams.setTag(101);
                JsonObject command_data_for_agent = createNewCommand("GetAllMemo");
                String encCommand = des3.encode(command_data_for_agent.toString());
                tmpParams.getParams().put("command", encCommand);
                TaskReturn tmpTR = NetworkHelper.post(tmpParams);
                if(tmpTR.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(tmpTR.getResponseMessage());
                    JSONObject mMessage = new JSONObject(message);
                    int replyCode = mMessage.getInt("Code");
                    if (replyCode == 0) {
                        JSONArray codeData = mMessage.getJSONArray("Data");
                        JSONObject dataSec = codeData.getJSONObject(0);
                        prepareMemo(dataSec.get("GetPromptMsg").toString());
                        if(natHolidayList == null){
                            natHolidayList = new ArrayList<>();
                        }else{
                            natHolidayList.clear();
                        }
                        prepareNatHoliday(dataSec.get("GetNatHoliday").toString());

                        // The text is lower-cased, and the part after the first "stoptime" is
                        // split on double quotes. For ...stoptime":"2,1300"... this gives "", ":",
                        // "2,1300", so index 2 holds the value. A missing "stoptime" throws into
                        // the catch and returns -1, but memos and the holidays have already been
                        // updated by then.
                        String stopTime = dataSec.get("GetStopResMsg").toString().toLowerCase();
                        stopTime = stopTime.split("stoptime")[1];
                        stopTime = stopTime.split("\"")[2];
                        String[] sTimes = stopTime.split(",");
                        // "2,1300" gives preDay 2 and exchange_line 1300. Any other number of
                        // comma parts falls back to 2 and 1700.
                        if(sTimes.length == 2){
                            preDay = Integer.parseInt(sTimes[0]);
                            exchange_line = Integer.parseInt(sTimes[1]);
                        }else{
                            preDay = 2;
                            exchange_line = 1700;
                        }
                        return 101;
                    } else {
                        return -1;
                    }
                } else{
                    return -1;
                }
            }catch (Exception e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(final Integer tmpBox) {
            // Hands the code to the current parentFunction so the caller can read the fields that
            // were filled.
            parentFunction.getMessageFromSubClass(tmpBox);
        }
    }

    /**
     * Sends patient, serialised by Gson, as "data". Returns 102 after slowSignList is rebuilt, -2
     * when the server Code is non-zero, and -1 on an HTTP or parsing failure.
     */
    private class GetSlowSignList extends AsyncTask<Void, String, Integer>{
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                TaskParams tmpParams =  new TaskParams();
                tmpParams.setUrlString("https://app.hospital.example:8899/DBHServer/ask");
                tmpParams.setTag(102);
                JsonObject command_data_for_agent = createNewCommand("GetSlowSignList");
                command_data_for_agent.add("data", JsonParser.parseString(
                        new Gson().toJson(patient)).getAsJsonObject());
                String encCommand = des3.encode(command_data_for_agent.toString());
                tmpParams.getParams().put("command", encCommand);
                TaskReturn tmpTR = NetworkHelper.post(tmpParams);
                if(tmpTR.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(tmpTR.getResponseMessage());
                    JSONObject mMessage = new JSONObject(message);
                    int replyCode = mMessage.getInt("Code");
                    if (replyCode == 0) {
                        prepareSlowSign(mMessage.get("Data").toString());
                        return 102;
                    } else {
                        return -2;
                    }
                } else{
                    return -1;
                }
            }catch (Exception e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(final Integer tmpBox) {
            parentFunction.getMessageFromSubClass(tmpBox);
        }
    }

    /**
     * Sends resMedData as "data" with the "ResMed" command. A zero Code stores the reply Data in
     * resMedDataBack and returns 104. A non-zero Code returns -2, and an HTTP failure or exception
     * returns -1.
     */
    private class StartResMed extends AsyncTask<Void, String, Integer>{
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                TaskParams tmpParams =  new TaskParams();
                tmpParams.setUrlString("https://app.hospital.example:8899/DBHServer/ask");
                JsonObject command_data_for_agent = createNewCommand("ResMed");
                Gson gson = new Gson();
                command_data_for_agent.add("data", JsonParser.parseString(
                        gson.toJson(resMedData)).getAsJsonObject());
                String encCommand = des3.encode(command_data_for_agent.toString());
                tmpParams.getParams().put("command", encCommand);
                tmpParams.setTag(104);
                TaskReturn tmpTR = NetworkHelper.post(tmpParams);
                if(tmpTR.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(tmpTR.getResponseMessage());
                    JSONObject mMessage = new JSONObject(message);

                    int replyCode = mMessage.getInt("Code");
                    if (replyCode == 0) {
                        resMedDataBack = gson.fromJson(mMessage.get("Data").toString(), ResMedDataBack.class);
                        return 104;
                    } else {
                        return -2;
                    }
                } else{
                    return -1;
                }
            }catch (Exception e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(final Integer tmpBox) {
            parentFunction.getMessageFromSubClass(tmpBox);
        }
    }

    /**
     * Sends the same "ResMed" command with the current resMedData as StartResMed does. In this
     * code only the tag and the success code 105 differ. resMedDataBack is overwritten on success.
     */
    private class CancelResMed extends AsyncTask<Void, String, Integer>{
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                TaskParams tmpParams =  new TaskParams();
                tmpParams.setUrlString("https://app.hospital.example:8899/DBHServer/ask");
                JsonObject command_data_for_agent = createNewCommand("ResMed");
                Gson gson = new Gson();
                command_data_for_agent.add("data", JsonParser.parseString(
                        gson.toJson(resMedData)).getAsJsonObject());
                String encCommand = des3.encode(command_data_for_agent.toString());
                tmpParams.getParams().put("command", encCommand);
                tmpParams.setTag(105);
                TaskReturn tmpTR = NetworkHelper.post(tmpParams);
                if(tmpTR.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(tmpTR.getResponseMessage());
                    JSONObject mMessage = new JSONObject(message);

                    int replyCode = mMessage.getInt("Code");
                    if (replyCode == 0) {
                        resMedDataBack = gson.fromJson(mMessage.get("Data").toString(), ResMedDataBack.class);
                        return 105;
                    } else {
                        return -2;
                    }
                } else{
                    return -1;
                }
            }catch (Exception e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(final Integer tmpBox) {
            parentFunction.getMessageFromSubClass(tmpBox);
        }
    }


    /**
     * The constructor calls both of these, and the static block loads "native-lib" when the class
     * is initialised, before any instance can exist.
     */
    public native String encCodeP1();
    public native String encCodeP2();
    static { System.loadLibrary("native-lib"); }
}
