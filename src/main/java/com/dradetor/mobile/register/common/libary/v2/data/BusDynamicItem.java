/*
 * Parses one bus line's dynamic record from a '#'-separated string. The first two parts are the
 * line number and direction, and each later part becomes a BusDynamicDetailItem. The details are
 * sorted by numeric stop serial, the first is marked header and the last footer, and only then is
 * the list stored. getBusDynamicDetailItems therefore returns null until a parse gets that far.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 公車動態
 */

public class BusDynamicItem {
    private static final String TAG = "BusDynamicItem";
    private String lineNumber;
    private String direction;
    private ArrayList<BusDynamicDetailItem> busDynamicDetailItems;

    public String getLineNumber() {
        return lineNumber;
    }

    public String getDirection() {
        return direction;
    }

    public ArrayList<BusDynamicDetailItem> getBusDynamicDetailItems() {
        return busDynamicDetailItems;
    }

    public BusDynamicItem(){}

    public BusDynamicItem(String detailString)
    {
        parseBusDynamicWithParseString(detailString);
    }

    private void parseBusDynamicWithParseString(String dynamicString)
    {
        if (dynamicString == null || dynamicString.length() == 0) {
            Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [\n]");
            return;
        }
        // Without a limit, split drops trailing empty parts, so "12#0#a#b" gives two detail items.
        // Fewer than three parts fails: two leave the list empty, so get(0) throws, and one makes
        // array[1] throw.
        String [] array = dynamicString.split("#");
        if (array == null || array.length == 0) {
            Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [#]");
            return;
        }
        lineNumber = array[0];
        direction = array[1];
        ArrayList<BusDynamicDetailItem> tmpDetailItems = new ArrayList<BusDynamicDetailItem>();
        for (int i = 2; i < array.length; i++) {
            BusDynamicDetailItem detailItem = new BusDynamicDetailItem(array[i]);
            tmpDetailItems.add(detailItem);
        }
        // Serials are compared as integers, so "10", "2" and "7" sort as 2, 7, 10 rather than in
        // string order. A non-numeric serial throws NumberFormatException.
        Collections.sort(tmpDetailItems, new Comparator<BusDynamicDetailItem>() {
            @Override
            public int compare(BusDynamicDetailItem i1, BusDynamicDetailItem i2) {
                int value1 = Integer.valueOf(i1.getBusStopSerial());
                int value2 = Integer.valueOf(i2.getBusStopSerial());
                if (value1 < value2)
                    return -1;
                else if (value1 > value2)
                    return 1;
                else
                    return 0;
            }
        });
        // This must run after the sort so the marks land on the lowest and highest serials. With a
        // single item, the header mark is overwritten by footer.
        tmpDetailItems.get(0).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeHeader);
        tmpDetailItems.get(tmpDetailItems.size() - 1).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeFooter);
        busDynamicDetailItems = tmpDetailItems;
    }

}
