/*
 * Holds one clinic session from the hospital timetable and turns it into the confirmation text
 * shown before a booking is made. The class offers only getters. getsDate trims the stored
 * timestamp to its date part, and getBookingMsg builds its text from that result and from the name
 * getters.
 */
package com.dradetor.mobile.register.common.libary.his.data;

import java.util.Locale;

// 醫院時間表
public class ScheduleItem {

    private String sHcode;
    private String sShift;
    private String sDate;
    private String sDcode;
    private String sDCname;
    private String sDEname;
    private String sRoomCode;
    private String sRoomCname;
    private String sRoomEname;

    private String sDocCode;
    private String sDocCname;
    private String sDocEname;
    private String sDC;
    private int sQuota;

    /**
     * Builds the confirmation message piece by piece, with reqSeq shown as the latest booked
     * number. The date must be dash-separated year, month and day digits, or parsing throws.
     */
    public String getBookingMsg(String hospitalName, int reqSeq) {
        String path = String.format(Locale.TAIWAN, "\n\t院區科別：%s %s", hospitalName, getsDCname());
        String[] dateArry = getsDate().split("-");
        // 西元年轉民國年
        int year = Integer.parseInt(dateArry[0]) - 1911;
        // parseInt drops leading zeros, so a month of "05" prints as 5 and a day of "09" prints as
        // 9.
        int month = Integer.parseInt(dateArry[1]);
        int day = Integer.parseInt(dateArry[2]);
        String appointmentDate = String.format(Locale.TAIWAN, "\n\t看診日期：%d年%d月%d日", year, month, day);
        String room = String.format(Locale.TAIWAN, "\n\t診　　間：%s %s 診間", getsRoomCode(), getsDCname());
        String doc = String.format(Locale.TAIWAN, "\n\t看診醫師：%s", getsDocCname());
        String queue = String.format(Locale.TAIWAN, "\n的診療嗎？\n目前最新預約診號為 %d 號。\n(最新預約診號僅供參考)", reqSeq);
        String tips = "\n\n＊這個視窗確認後，即進行預約掛號＊\n\t＊請確實核對你選擇的資料";
        return "\n您好：" +
                "\n請確認以下的掛號資訊：" +
                "\n您選擇的掛號是" +
                path +
                appointmentDate +
                room +
                doc +
                queue +
                tips;
    }

    /**
     * Keeps only the text before the first T, so a value shaped like yyyy-MM-ddTHH:mm:ss yields
     * yyyy-MM-dd. A value with no T comes back whole, and a null field throws.
     */
    public String getsDate() {
        return sDate.split("T")[0];
    }

    public String getsHcode() {
        return sHcode;
    }

    public String getsShift() {
        return sShift;
    }

    public String getsDcode() {
        return sDcode;
    }

    public String getsDCname() {
        return sDCname;
    }

    public String getsDEname() {
        return sDEname;
    }

    public String getsRoomCode() {
        return sRoomCode;
    }

    public String getsRoomCname() {
        return sRoomCname;
    }

    public String getsRoomEname() {
        return sRoomEname;
    }

    public String getsDocCode() {
        return sDocCode;
    }

    public String getsDocCname() {
        return sDocCname;
    }

    public String getsDocEname() {
        return sDocEname;
    }

    public String getsDC() {
        return sDC;
    }

    public int getsQuota() {
        return sQuota;
    }
}
