package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * Reply of the "ResMed" command; Gson target of the reply's "Data" object, e.g.
 * {"sResult":"Y","sMsg":"預約成功…","sResDate":"20250522"}. sResult "Y" means the booking or the
 * cancel was done; otherwise sMsg tells why not.
 */
public class ResMedDataBack {
    private String sResult;
    private String sMsg;
    private String sResDate;

    public boolean isSuccess() {
        return "Y".equals(sResult);
    }

    public String getsMsg() {
        return sMsg;
    }

    public String getsResDate() {
        return sResDate;
    }
}
