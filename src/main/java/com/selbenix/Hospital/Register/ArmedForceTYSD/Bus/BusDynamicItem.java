/*
 * Builds one route direction from a '#'-separated record. The first part is the line number, the
 * second the direction, and each later part is one stop record handed to BusDynamicDetailItem. The
 * stops are sorted by their numeric stop serial, then the first is marked as header and the last
 * as footer so the list can be drawn as a route line. If the input is null, empty or has fewer
 * than three parts, every field, including the stop list, stays null.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Bus;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BusDynamicItem {

    //----------------------------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------------------------
    /** Identify String */
    private static final String TAG = "BusDynamicItem";

    //----------------------------------------------------------------------------------------------
    // private
    //----------------------------------------------------------------------------------------------

    /** 路線編號 */
    private String lineNumber;

    /** 往何處方向 */
    private String direction;

    /** array<BusDynamicDetailItem> 各個站的資訊 */
    private ArrayList<BusDynamicDetailItem> busDynamicDetailItems;

    //----------------------------------------------------------------------------------------------
    // getter
    //----------------------------------------------------------------------------------------------

    public String getLineNumber() {
        return lineNumber;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Returns the list held by this item itself, not a copy, so changes made through it affect
     * this item.
     */
    public ArrayList<BusDynamicDetailItem> getBusDynamicDetailItems() {
        return busDynamicDetailItems;
    }

    //----------------------------------------------------------------------------------------------
    // init
    //----------------------------------------------------------------------------------------------

    /**
     * initialize
     */
    public BusDynamicItem() {
    }

    /**
     * parse
     */
    private void parseBusDynamicWithParseString(final String inputString) {

        if (inputString == null || inputString.length() == 0) {
            Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [\n]");
            return;
        }

        // split without a limit drops trailing empty parts, so "12#East#" yields only two parts
        // and is rejected below.
        String[] kindData = inputString.split("#");

        if (kindData == null || kindData.length < 3) {
            Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [#]");
            return;
        }

        lineNumber  = kindData[0];
        direction   = kindData[1];

        ArrayList<BusDynamicDetailItem> temp = new ArrayList<>();

        // Parts from index 2 onward are stop records; a record with too few fields still yields an
        // item, but with null fields.
        for (int i = 2; i < kindData.length ; i++) {

            temp.add(new BusDynamicDetailItem(kindData[i]));
        }

        Collections.sort(temp, new Comparator<BusDynamicDetailItem>() {
            @Override
            public int compare(BusDynamicDetailItem lhs, BusDynamicDetailItem rhs) {
                // Serials are compared as integers, so "2" sorts before "10". Each serial must
                // parse as an int, because Integer.valueOf throws on null or non-numeric text.
                int lhsSerial = Integer.valueOf(lhs.getBusStopSerial());
                int rhsSerial = Integer.valueOf(rhs.getBusStopSerial());

                return lhsSerial < rhsSerial ? -1 : (lhsSerial > rhsSerial) ? 1:0;
            }
        });

        // These two calls run in this order. With a single stop, that one item ends up marked as
        // footer, because the second call overwrites the header mark. All other stops keep the
        // middle default.
        temp.get(0).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeHeader);
        temp.get(temp.size() - 1).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeFooter);

        // The field is assigned only after sorting and marking, so it stays null if any earlier
        // step returns or throws.
        busDynamicDetailItems = temp;
    }

    /**
     * initialize
     */
    public BusDynamicItem(final String inputString) {

        parseBusDynamicWithParseString(inputString);
    }
}
