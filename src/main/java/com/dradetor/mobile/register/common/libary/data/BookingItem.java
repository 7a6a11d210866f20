/*
 * Represents one clinic slot or booking and converts it between text and numeric forms. Two
 * constructors build it from hospital-system records, either a schedule entry or a queried
 * booking. Each turns the yyyy-MM-dd date into a year minus 1911 plus month and day, and the
 * 1-based shift into a 0-based time. A third constructor rebuilds an item from the '#'-joined text
 * written by toRemindString, so those two form a save-and-restore pair. The remaining methods
 * derive comma text, an integer reminder ID, a comparison key and a confirmation question from the
 * same fields.
 */
package com.dradetor.mobile.register.common.libary.data;

import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 預約項目
 */
public class BookingItem {

    private int year; // 年
    private int month; // 月
    private int day; // 日
    private int weekday; // 週
    private String weekDayName = null; // 週
    private String deptName = null; // 科別代號
    private int time; // 時段 0 ~ 2
    private String memo = null; // 描述
    private String roomID = null;
    private String docName = null; // 醫師名稱
    private String urlString = null; // 網頁
    private String tokenString = null; // 憑證
    private int registerNo; // 號碼
    private int remindNo; // (registerNo > 5 ? (registerNo - 5) : 1)

    private RegQueryBookingItem regQueryBookingItem;
    private ScheduleItem scheduleItem;

    // ----------------------------------------------------------------

    public BookingItem() {
    }

    /**
     * Fills every display field from a schedule entry, including weekday and a full marker in
     * memo. The entry is kept so isFull can read its quota later.
     */
    public BookingItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
        String string = scheduleItem.getsDate();
        String[] array = string.split("-");
        // Example: a year part of 2000 is stored as 89. This throws if the date has fewer than
        // three '-'-separated parts or if a part is not numeric.
        year = Integer.parseInt(array[0]) - 1911;
        month = Integer.parseInt(array[1]);
        day = Integer.parseInt(array[2]);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.TAIWAN);
        sdf1.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            String dateString = scheduleItem.getsDate();
            Date date = sdf.parse(dateString);
            if (date != null) {
                Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
                calendar.setTime(date);
                calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6,
                // with Monday coming out as 1.
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                weekday = currentDay != 0 ? currentDay : 7; // 週日為0, 改成排序在最後為7
                weekDayName = sdf1.format(date);
            }
        } catch (ParseException e) {
            // On a parse failure, weekday stays 0 and weekDayName stays null, but the remaining
            // fields are still filled.
            e.printStackTrace();
        }
        deptName = scheduleItem.getsDCname();
        // Shifts 1, 2 and 3 become times 0, 1 and 2, which is the index toAskBookingString uses
        // for morning, afternoon and evening.
        time = Integer.parseInt(scheduleItem.getsShift()) - 1;
        // The full marker is appended to the room name when the quota is zero or below.
        memo = String.format(Locale.TAIWAN, "%s%s", scheduleItem.getsRoomCname(), scheduleItem.getsQuota() <= 0 ? "(額滿)" : "");
        roomID = scheduleItem.getsDCname();
        docName = scheduleItem.getsDocCname();
    }

    /**
     * Built from a queried booking. weekday is not computed here and stays 0, and memo, urlString
     * and tokenString stay null.
     */
    public BookingItem(RegQueryBookingItem regQueryBookingItem) {
        this.regQueryBookingItem = regQueryBookingItem;
        String dString = regQueryBookingItem.getdDate();
        String[] array = dString.split("-");
        year = Integer.parseInt(array[0]) - 1911;
        month = Integer.parseInt(array[1]);
        day = Integer.parseInt(array[2]);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.TAIWAN);
        sdf1.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            String string = regQueryBookingItem.getdDate();
            Date date = sdf.parse(string);
            if (date != null) {
                weekDayName = sdf1.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time = Integer.parseInt(regQueryBookingItem.getdShift()) - 1;
        deptName = regQueryBookingItem.getdCsub(); // 科別
        roomID = regQueryBookingItem.getdCsub(); // 科別
        docName = regQueryBookingItem.getdDocCname(); // 醫師姓名
        registerNo = regQueryBookingItem.getdNo(); // 掛號號碼
        // Example: number 3 gives remindNo 1, and number 12 gives remindNo 7.
        if (registerNo < 6) {
            remindNo = 1; // 即將看診
        } else {
            remindNo = registerNo - 5;
        }
    }

    /**
     * Expects at least 13 '#'-separated fields in toRemindString order. The year is taken as
     * written, so a restored item holds a full year of 1000 or more. String.split drops trailing
     * empty fields, so a stored empty token leaves only 13 fields, and the else branch restores it
     * as empty.
     */
    public BookingItem(String string, Boolean bool) {
        String[] array = string.split("#");
        year = Integer.parseInt(array[0]);
        month = Integer.parseInt(array[1]);
        day = Integer.parseInt(array[2]);
        weekday = Integer.parseInt(array[3]);
        weekDayName = array[4];
        deptName = array[5];
        time = Integer.parseInt(array[6]);
        memo = array[7];
        roomID = array[8];
        docName = array[9];
        urlString = array[10];
        registerNo = Integer.parseInt(array[11]);
        remindNo = Integer.parseInt(array[12]);
        if (array.length > 13) {
            tokenString = array[13];
        } else {
            tokenString = "";
        }
    }

    public String toRemindString() {
        StringBuilder builder = new StringBuilder();
        // Years under 1000 are taken as the minus-1911 form and written as full years, so 89
        // becomes 2000. A null text field is written as the word null and read back later as that
        // text.
        if (year < 1000) {
            int tmpyear = 1911 + year;
            builder.append(tmpyear).append("#");
        } else {
            builder.append(year).append("#");
        }
        builder.append(month).append("#");
        builder.append(day).append("#");
        builder.append(weekday).append("#");
        builder.append(weekDayName).append("#");
        builder.append(deptName).append("#");
        builder.append(time).append("#");
        builder.append(memo).append("#");
        builder.append(roomID).append("#");
        builder.append(docName).append("#");
        builder.append(urlString).append("#");
        builder.append(registerNo).append("#");
        builder.append(remindNo).append("#");
        builder.append(tokenString);
        return builder.toString();
    }

    /**
     * Needs tokenString to be non-null, which only the string constructor or setTokenString
     * ensures. Colons in the token become '#' before the fields are joined with commas.
     */
    public String toRemoteString() {
        StringBuilder string = new StringBuilder();
        string.append("3").append(",");
        string.append(tokenString.replaceAll(":", "#")).append(",");
        string.append(deptName).append(",");
        string.append(roomID).append(",");
        string.append(docName).append(",");
        string.append(registerNo).append(",");
        string.append(remindNo);
        return string.toString();
    }

    public int toLocalRemindID() {
        // Example: month 12, day 31, time 2 and number 45 give (1231 * 100 + 2) * 10000 + 45 =
        // 1231020045, which is still under the int maximum. The year is not part of the ID, and
        // numbers of 10000 or more spill into the time digits.
        return ((month * 100 + day) * 100 + time) * 10000 + registerNo;
    }

    public String toCheckString() {
        // Example: month 3, day 5 and time 1 give "030501", followed by the department and doctor
        // name.
        return String.format(Locale.getDefault(), "%02d", month) + String.format(Locale.getDefault(), "%02d", day) + String.format(Locale.getDefault(), "%02d", time) + deptName + docName;
    }

    public String toAskBookingString() {
        // time must be 0, 1 or 2, or the array lookup throws. The year is printed in whatever form
        // it is stored.
        String[] sts = new String[]{"上午", "下午", "晚上"};
        return String.format(Locale.TAIWAN, "請問是否要預約%d年%d月%d日%s%s醫師門診?", year, month, day, sts[time], docName);
    }

    public int getDayIndex() {
        // Example: year 89, month 3 and day 5 give 890305. Values sort in date order only when
        // every item uses the same year form.
        return year * 10000 + month * 100 + day;
    }

    public boolean isFull() {
        // Only items built from a schedule entry have scheduleItem set, so on any other item this
        // throws NullPointerException.
        return scheduleItem.getsQuota() <= 0;
    }


    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public ScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    public void setScheduleItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
    }

    public RegQueryBookingItem getRegQueryBookingItem() {
        return regQueryBookingItem;
    }

    public void setRegQueryBookingItem(RegQueryBookingItem regQueryBookingItem) {
        this.regQueryBookingItem = regQueryBookingItem;
    }
}
