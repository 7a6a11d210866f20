package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * Patient identity for the chronic-prescription query; Gson-serialised as the request "data"
 * object, e.g. {"sIdno":"A123456789","sBirth":"0750309"} (ROC birth date yyyMMdd).
 */
public class DrugPaitent {
    private String sIdno;
    private String sBirth;

    public DrugPaitent() {
    }

    public String getsIdno() {
        return sIdno;
    }

    public String getsBirth() {
        return sBirth;
    }

    public void setsIdno(String sIdno) {
        this.sIdno = sIdno;
    }

    public void setsBirth(String sBirth) {
        this.sBirth = sBirth;
    }
}
