/*
 * Stores a reminder as Gson JSON and rebuilds one from such text. The String constructor parses
 * into a temporary instance and copies its four fields. A parse error is printed and leaves the
 * fields at their defaults, and so does text that Gson turns into null. Gson works on the private
 * fields directly, so the field names are the JSON keys, and renaming a field stops saved lines
 * from filling it.
 */
package com.dradetor.mobile.register.common.libary.data.drugs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A saved drug-booking reminder. toString() gives one line of JSON
 * {"remindID":1,"dateString":"yyyyMMdd","thatMessage":"…","beforeMessage":"…"} (newlines in the
 * messages are escaped); DrugRemindItem(String) reads such a line back. An unreadable line
 * ("null", "") gives remindID 0.
 */
public class DrugRemindItem {
    private int remindID;
    private String dateString;
    private String thatMessage;
    private String beforeMessage;

    public DrugRemindItem() {
    }

    public DrugRemindItem(String line) {
        DrugRemindItem item = null;
        try {
            // Gson returns null rather than throwing for empty input or the literal null; that
            // null is why the copy below is guarded.
            item = new Gson().fromJson(line, DrugRemindItem.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (item != null) {
            this.remindID = item.remindID;
            this.dateString = item.dateString;
            this.thatMessage = item.thatMessage;
            this.beforeMessage = item.beforeMessage;
        }
    }

    @Override
    public String toString() {
        // Default Gson leaves out null fields, so a reminder without messages is written without
        // those keys and reads back with them null.
        return new Gson().toJson(this);
    }

    public int getRemindID() {
        return remindID;
    }

    public void setRemindID(int remindID) {
        this.remindID = remindID;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getThatMessage() {
        return thatMessage;
    }

    public void setThatMessage(String thatMessage) {
        this.thatMessage = thatMessage;
    }

    public String getBeforeMessage() {
        return beforeMessage;
    }

    public void setBeforeMessage(String beforeMessage) {
        this.beforeMessage = beforeMessage;
    }
}
