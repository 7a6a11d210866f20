/*
 * Holds one bus stop search result parsed from a single comma-separated record. The record gives
 * route ID, stop name, line number, route description, order number, arrival time and arrived
 * flag. All values stay strings. Parsing happens only in the one-argument constructor; the
 * no-argument constructor leaves every field null.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Bus;

import android.util.Log;

public class BusStopItem {

    //----------------------------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------------------------
    /** Identify String */
    private static final String TAG = "BusStopItem";

    //----------------------------------------------------------------------------------------------
    // private
    //----------------------------------------------------------------------------------------------

    /** routerID 路線代號 */
    private String routerID;

    /** lineNumber 路線編號 */
    private String lineNumber;

    /** stopName 站位名稱 */
    private String stopName;

    /** routerDesc 資訊代號 */
    private String routerDesc;

    /** orderNumber 位置排列 */
    private String orderNumber;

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

    public String getStopName() {
        return stopName;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getRouterDesc() {
        return routerDesc;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getArrived() {
        return arrived;
    }

    //----------------------------------------------------------------------------------------------
    // init
    //----------------------------------------------------------------------------------------------

    /**
     * parse
     */
    private void parseBusStopInfo(String inputString) {

        // Fields are read purely by position, so the record must list them in the order assigned
        // below. Note that the stop name comes before the line number here, unlike in the field
        // declarations.
        String[] busSearchResult = inputString.split(",");

        // split drops trailing empty strings, so the array is empty only when the input consists
        // of commas alone, such as ",,,". In that case every field stays null.
        if (busSearchResult == null || busSearchResult.length == 0) {
            Log.d(TAG, "parseBusStopInfo: data nil or 0 [,]");
            return;
        }

        routerID    = busSearchResult[0];
        stopName    = busSearchResult[1];
        lineNumber  = busSearchResult[2];
        routerDesc   = busSearchResult[3];
        orderNumber = busSearchResult[4];
        arriveTime  = busSearchResult[5];
        arrived     = busSearchResult[6];
    }

    /**
     * initialize
     */
    public BusStopItem() {
    }

    /**
     * initialize
     *
     * @param inputString data
     */
    public BusStopItem(String inputString) {
        // Parsing happens during construction; callers get a filled item as soon as the
        // constructor returns.
        parseBusStopInfo(inputString);
    }
}
