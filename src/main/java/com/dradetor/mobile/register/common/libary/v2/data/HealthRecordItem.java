package com.dradetor.mobile.register.common.libary.v2.data;

/** One health record of a group, Gson-parsed from an element of "list"; only "memo" is shown. */
public class HealthRecordItem {
    private String memo;

    public HealthRecordItem() {

    }

    public String getMemo() {
        return memo;
    }
}
