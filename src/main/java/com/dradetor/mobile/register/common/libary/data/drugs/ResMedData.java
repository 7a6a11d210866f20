package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * Booking / cancel request of a chronic prescription refill; Gson-serialised as the "data" object
 * of the "ResMed" command, e.g. {"sIdno":"A123456789","sBirth":"0790512","sn":3,
 * "sResDate":"20250522","sType":"1"}. Booking and cancelling share the command; sType tells them
 * apart.
 */
public class ResMedData {
    public static final String TYPE_BOOK = "1";
    public static final String TYPE_CANCEL = "2";

    private String sIdno;
    private String sBirth;
    private int sn;
    private String sResDate;
    private String sType;

    public ResMedData(DrugPaitent patient, SlowSign slowSign, String resDate, String type) {
        this.sIdno = patient.getsIdno();
        this.sBirth = patient.getsBirth();
        this.sn = slowSign.getSn();
        this.sResDate = resDate;
        this.sType = type;
    }
}
