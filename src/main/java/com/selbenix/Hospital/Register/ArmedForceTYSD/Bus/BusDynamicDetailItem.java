/*
 * Holds one stop's entry in a bus route's live arrival data. It is filled by splitting a
 * comma-separated record into route, stop name, stop serial, arrival time and arrived flag. The
 * display type marks whether the stop is drawn as the route's first, last or an intermediate stop.
 * It is not parsed; the owning route item sets it afterwards, and until then it stays at the
 * middle value, 0.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Bus;

import android.util.Log;

public class BusDynamicDetailItem {

    //----------------------------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------------------------
    /** Identify String */
    private static final String TAG = "BusDynamicDetailItem";

    /**
     * Display type values; the int field defaults to 0, so any item not marked otherwise counts as
     * a middle stop.
     */
    public static final int DisplayImageTypeMiddle = 0;
    public static final int DisplayImageTypeHeader = 1;
    public static final int DisplayImageTypeFooter = 2;

    //----------------------------------------------------------------------------------------------
    // private
    //----------------------------------------------------------------------------------------------

    /** displayImageType */
    private int displayImageType;

    /** routerID 路線代號 */
    private String routerID;

    /** busStopName busStopSerial所屬名稱 */
    private String busStopName;

    /** busStopSerial 站位代號 */
    private String busStopSerial;

    /** arriveTime 抵達時間 */
    private String arriveTime;

    /** arrived 是否到站(0：否，1：是) */
    private String arrived;

    //----------------------------------------------------------------------------------------------
    // getter
    //----------------------------------------------------------------------------------------------

    public String getRouterID() {
        return routerID;
    }

    public String getBusStopName() {
        return busStopName;
    }

    public String getBusStopSerial() {
        return busStopSerial;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getArrived() {
        return arrived;
    }

    public int getDisplayImageType() {
        return displayImageType;
    }

    public void setDisplayImageType(int displayImageType) {
        this.displayImageType = displayImageType;
    }

    //----------------------------------------------------------------------------------------------
    // init
    //----------------------------------------------------------------------------------------------

    /**
     * initialize
     */
    public BusDynamicDetailItem() {
    }

    /**
     * parse
     */
    private void parseBusDynamicDetail(final String inputString) {

        // Field order is routerID, busStopName, busStopSerial, arriveTime, arrived, so at least
        // five fields are required. Trailing empty fields are kept.
        String[] kindData = inputString.split(",", -1);

        // With fewer than five fields the method returns before any assignment, so every string
        // field stays null, including the serial that the route item later parses as an integer.
        if (kindData == null || kindData.length < 5) {
            Log.d(TAG, "BusDynamicDetailItem: data nil or 0 [#]");
            return;
        }

        // Fields are taken by position. For "A,B,3,,1" the arrival time is the empty string and
        // arrived is "1"; any fields after the fifth are ignored.
        routerID    = kindData[0];
        busStopName = kindData[1];
        busStopSerial = kindData[2];
        arriveTime  = kindData[3];
        arrived     = kindData[4];
    }

    /**
     * initialize
     */
    public BusDynamicDetailItem(final String inputString) {

        // Parsing runs inside the constructor, so when construction returns the item is either
        // complete or left with null fields.
        parseBusDynamicDetail(inputString);
    }
}
