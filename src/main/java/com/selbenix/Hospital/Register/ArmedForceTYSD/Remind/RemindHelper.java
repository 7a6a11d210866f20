/*
 * Keeps the user's clinic reminders in a SharedPreferences file as newline-separated records and
 * mirrors each one as a local AlarmManager alarm and as an entry on a remote push-reminder
 * service. The constructor runs remindListReader, which loads records, drops those dated before
 * today, reschedules alarms for the rest and re-registers remotely any whose stored token differs
 * from the current one, rewriting the file when anything changed. The add and remove paths update
 * the in-memory list, stored file, alarm and remote service together; remote calls run on
 * background tasks posting a date/slot key plus a record string. Years below 1000 are treated as
 * offset by 1911 throughout.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    /**
     * Stamped onto each item and compared on load; remindListReader overwrites the constructor
     * value with the stored token.
     */
    private String pushID;
    private final Context context;
    private final String sharePreferencesName;
    /**
     * In-memory copy of the "remindList" preference, one item per line.
     */
    private ArrayList<BookingItem> allremind;
    public AsyncTask<String, Void, Void> createRemoteNotification, cancalRemoteNotification, updatelRemoteNotification;

    public RemindHelper(String token, Context context, String spn) {
        this.context = context;
        this.pushID = token;
        this.sharePreferencesName = spn;
        remindListReader();
    }

    public void remindListReader() {
        this.allremind = new ArrayList<BookingItem>();
        SharedPreferences plst = this.context.getSharedPreferences(this.sharePreferencesName, Context.MODE_PRIVATE);
        String list = plst.getString("remindList", "null");
        this.pushID = plst.getString("token", "null");
        // A missing key yields "null" and skips parsing; only lines containing "#" become items.
        if (!list.endsWith("null")) {
            String[] tempList = list.split("\n");
            for (int i = 0; i < tempList.length; i++) {
                if(tempList[i].indexOf("#")>-1)
                    this.allremind.add(new BookingItem(tempList[i],true));
            }
        }
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // Encodes a date as year*1000000 + month*1000 + day, e.g. month 3, day 15 adds 3015; since
        // month*1000+day stays below 1000000 the integers order like dates.
        int now = calendar.get(Calendar.YEAR) * 1000000+(calendar.get(Calendar.MONTH) + 1) * 1000 + calendar.get(Calendar.DATE);
        boolean needReset = false;
        for (int i = 0; i < this.allremind.size(); i++) {
            BookingItem item = allremind.get(i);
            int itemYear = item.getYear() < 1000 ? item.getYear()+1911 : item.getYear();
            int value = itemYear * 1000000+ item.getMonth() * 1000 + item.getDay();
            // Past item removed; i is stepped back so the item that shifted into this index is
            // checked next.
            if (value < now) {
                this.allremind.remove(i);
                i--;
                needReset = true;
            }
            if (value >= now) {
                this.localNotificationCreate(this.allremind.get(i));
                // Token changed: the remote entry is removed while the item still carries the old
                // token, then it is re-added under the new one.
                if (!item.getTokenString().equals(this.pushID)) {
                    Log.d("RemindHelper", "pushID is changed");
                    this.remoteRemindListRemove(item);
                    item.setTokenString(pushID);
                    this.remoteRemindListAdd(item);
                    needReset = true;
                }
            }
        }
        // The file is rewritten only when items were dropped or re-tokened.
        if (needReset)
            this.remindListWriter();
    }

    public void remindListWriter() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.allremind.size(); i++) {
            // Each record is followed by "\n", matching the split in remindListReader.
            sb.append(allremind.get(i).toRemindString()).append("\n");
        }
        SharedPreferences plst = this.context.getSharedPreferences(this.sharePreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = plst.edit();
        editor.putString("remindList", sb.toString()).apply();
    }

    /**
     * Order: stamp current token, store, schedule alarm, register remotely; always returns true.
     */
    public boolean remindListAdd(BookingItem item) {
        item.setTokenString(this.pushID);
        this.allremind.add(item);
        this.remindListWriter();
        this.localNotificationCreate(item);
        this.remoteRemindListAdd(item);
        return true;
    }

    public void remoteRemindListAdd(BookingItem item) {
        int year = item.getYear();
        // Key is the 8-digit Gregorian date followed by the slot index, e.g. month 5, day 7, slot
        // 1 gives the year then "05071"; the task later splits on ':' and sends only the part
        // after the first colon as the token.
        String key = String.format("%04d%02d%02d%d",year<1000?1911+year:year,item.getMonth(),item.getDay(),item.getTime());
        new CreateRemoteNotification().execute(key +":"+ item.toRemoteString());
    }

    /**
     * Items match by toCheckString after the current token is stamped on the argument.
     */
    public boolean remindListRemove(BookingItem item) {
        item.setTokenString(this.pushID);
        for (int i = 0; i < this.allremind.size(); i++) {
            if (item.toCheckString().equals(allremind.get(i).toCheckString()))
                this.allremind.remove(i);
        }
        this.localNotificationRemove(item);
        this.remoteRemindListRemove(item);
        this.remindListWriter();
        return true;
    }

    public void remoteRemindListRemove(BookingItem item) {
        int year = item.getYear();
        String key = String.format("%04d%02d%02d%d",year<1000?1911+year:year,item.getMonth(),item.getDay(),item.getTime());
        new cancalRemoteNotification().execute(key +":"+ item.toRemoteString());
    }

    public boolean localNotificationCreate(BookingItem item) {
        // Calendar 月份為 0~11，實際月份為 1~12
        int realYear = item.getYear() < 1000 ? item.getYear()+1911 :item.getYear();
        // Slot 0, 1 and 2 map to 8:00, 12:00 and 17:00; any other slot index throws.
        int[] hour = new int[]{8, 12, 17};
        int realHour;
        realHour = hour[item.getTime()];
        // 創建本地通知
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        calendar.set(Calendar.YEAR,realYear);
        calendar.set(Calendar.MONTH,item.getMonth()-1);
        calendar.set(Calendar.DATE,item.getDay());
        calendar.set(Calendar.HOUR_OF_DAY,realHour);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        String alert = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(), item.getRegisterNo());
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Times already past in Asia/Taipei get no alarm, so reloading old records schedules
        // nothing.
        if(calendar.getTimeInMillis()>now.getTimeInMillis()){
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("notification content", alert);
            intent.putExtra("notification id", String.valueOf(item.toLocalRemindID()));
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Schedule the alarm at a specific time
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Setting an alarm with a matching PendingIntent replaces the earlier one, so reloads
            // do not stack alarms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        return true;
    }

    /**
     * Cancels by matching PendingIntent; extras are ignored when intents are compared, so the
     * missing id extra does not prevent the match.
     */
    public boolean localNotificationRemove(BookingItem item) {
        String alert = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(), item.getRegisterNo());
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification content", alert);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return true;
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<BookingItem> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<BookingItem> allremind) {
        this.allremind = allremind;
    }

    /**
     * Adds each item from clist whose toCheckString matches no stored reminder; since
     * remindListAdd appends, a later duplicate within clist is also skipped.
     */
    public void addToRemindList(List<BookingItem> clist) {
        //clist是目前看診列表要加入看診提醒 這邊會先檢察是否已經提醒過 沒又會提醒清單不會重複加入
        for (int j = 0; j < clist.size(); j++) {
            BookingItem item = clist.get(j);
            boolean need = true;
            for (int k = 0; k < this.allremind.size(); k++) {
                if (this.allremind.get(k).toCheckString().equals(item.toCheckString()))
                    need = false;
            }
            if (need) {
                this.remindListAdd(item);
            }
        }
    }

    public class CreateRemoteNotification extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            // Argument is "key:remoteString"; only the first two colon-separated parts are used.
            String[] parameters = arg0[0].split(":");

            TaskParams params = new TaskParams();
            // Posts an addRemind request; failures are caught and passed to nslog, and the local
            // record is kept either way.
            params.setUrlString("https://remind-service.example/ty/getUserRemindList");
            params.setTag(101);
            params.getParams().put("key", parameters[0]);
            params.getParams().put("method", "addRemind");
            params.getParams().put("token", parameters[1]);

            try {
                TaskReturn result = NetworkHelper.post(params);
                nslog(String.valueOf(result.getResponseCode()));
                if (result.getResponseCode() == 200) {
                    nslog(result.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }
    }

    /**
     * Same request as CreateRemoteNotification but with method deleteRemind.
     */
    public class cancalRemoteNotification extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            String[] parameters = arg0[0].split(":");
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/ty/getUserRemindList");
            params.setTag(101);
            params.getParams().put("key", parameters[0]);
            params.getParams().put("method", "deleteRemind");
            params.getParams().put("token", parameters[1]);

            try {
                TaskReturn result = NetworkHelper.post(params);
                nslog(String.valueOf(result.getResponseCode()));
                if (result.getResponseCode() == 200) {
                    nslog(result.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }
    }

    /**
     * Empty body, so every message passed here is discarded.
     */
    public void nslog(String message) {
    }
}
