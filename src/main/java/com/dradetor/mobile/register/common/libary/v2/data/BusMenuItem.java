package com.dradetor.mobile.register.common.libary.v2.data;

/** One row of the bus menu: shown title and the line number it opens ("BusStopInfo" for the overview). */
public class BusMenuItem {
    private String title;
    private String lineNumber;

    public BusMenuItem() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}
