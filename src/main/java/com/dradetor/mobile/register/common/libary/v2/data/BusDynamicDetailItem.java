/*
 * Holds one stop entry of a bus-arrival record. The constructor fills it from a comma-separated
 * string with five fields in a fixed order: router ID, stop name, stop serial, arrive time and
 * arrived. The display image type is left at the middle value until the owning BusDynamicItem
 * marks the first and last stops after sorting.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import android.util.Log;

public class BusDynamicDetailItem
{
    private static final String TAG = "BusDynamicDetailItem";
    private String routerID;
    private String busStopName;
    private String busStopSerial;
    private String arriveTime;
    private String arrived;

    /**
     * Middle is 0, the int default, so every parsed item starts as a middle stop until
     * setDisplayImageType changes it.
     */
    public static final int DisplayImageTypeMiddle = 0;
    public static final int DisplayImageTypeHeader = 1;
    public static final int DisplayImageTypeFooter = 2;
    private int displayImageType;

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

    public BusDynamicDetailItem(){}

    public BusDynamicDetailItem(String detailString)
    {
        parseBusDynamicDetail(detailString);
    }

    private void parseBusDynamicDetail(String detailString)
    {
        // The -1 limit keeps trailing empty fields, so "r,s,3,t," still yields five values with
        // arrived set to "". A string with fewer than five fields throws
        // ArrayIndexOutOfBoundsException at the reads below.
        String[] valuesArray = detailString.split(",", -1);
        if (valuesArray == null || valuesArray.length == 0) {
            Log.d(TAG, TAG + ": data nil or 0 [#]");
            return;
        }
        int index = 0;
        routerID = valuesArray[index++];
        busStopName = valuesArray[index++];
        busStopSerial = valuesArray[index++];
        arriveTime = valuesArray[index++];
        arrived = valuesArray[index++];
    }
}
