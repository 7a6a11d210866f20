/*
 * Holds one bus stop's arrival info parsed from a comma-separated string of seven fields. Their
 * string order differs from the field order: line number, stop name, router ID, description, order
 * number, arrive time, arrived.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import android.util.Log;

public class BusStopItem
{
    private static final String TAG = "BusStopItem";
    private String routerID;
    private String stopName;
    private String lineNumber;
    private String routerDesc;
    private String orderNumber;
    private String arriveTime;
    private String arrived;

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

    public BusStopItem(){}

    public BusStopItem(String detailString)
    {
        parseBusStopInfo(detailString);
    }

    private void parseBusStopInfo(String busStopString)
    {
        // Without a limit, split drops trailing empty fields, so "1,s,r,d,o,t," yields six values
        // and reading index 6 throws ArrayIndexOutOfBoundsException.
        String[] valuesArray = busStopString.split(",");
        if (valuesArray == null || valuesArray.length == 0) {
            Log.d(TAG, "parseBusStopInfo: data nil or 0 [,]");
            return;
        }
        routerID = valuesArray[2];
        stopName = valuesArray[1];
        lineNumber = valuesArray[0];
        routerDesc = valuesArray[3];
        orderNumber = valuesArray[4];
        arriveTime = valuesArray[5];
        arrived = valuesArray[6];
    }
}
