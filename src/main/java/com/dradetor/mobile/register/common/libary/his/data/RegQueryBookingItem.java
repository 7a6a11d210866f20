/*
 * Read-only record of one booked appointment from a booking query: hospital code, date, shift,
 * dCsub, doctor name, the int dNo, dSeq and a status, each with a getter and no setter.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 已預約掛號查詢結果
public class RegQueryBookingItem {

    private String dHcode;
    private String dDate;
    private String dShift;
    private String dCsub;
    private String dDocCname;
    private int dNo;
    private String dSeq;
    private String dStatus;

    public String getdHcode() {
        return dHcode;
    }

    public String getdDate() {
        return dDate;
    }

    public String getdShift() {
        return dShift;
    }

    public String getdCsub() {
        return dCsub;
    }

    public String getdDocCname() {
        return dDocCname;
    }

    public int getdNo() {
        return dNo;
    }

    public String getdSeq() {
        return dSeq;
    }

    public String getdStatus() {
        return dStatus;
    }
}
