package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * One chronic prescription ("慢箋"); Gson target of each object under GetSlowSignList's
 * Data.data[] entries. sn is taken from the entry's numeric key. Dates are yyyyMMdd; the refill
 * can be booked from sStartDate to sEndDate, and sResDate is the booked day ("" when none).
 */
public class SlowSign {
    private int sn;
    private String sDeptName;
    private String sDocName;
    private String sVisitDate;
    private int iTimes;
    private int iTotal;
    private String sStartDate;
    private String sEndDate;
    private String sResDate;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getsDeptName() {
        return sDeptName;
    }

    public String getsDocName() {
        return sDocName;
    }

    public String getsVisitDate() {
        return sVisitDate;
    }

    /** Which refill is next: 2 for the second of iTotal. */
    public int getiTimes() {
        return iTimes;
    }

    public int getiTotal() {
        return iTotal;
    }

    public String getsStartDate() {
        return sStartDate;
    }

    public String getsEndDate() {
        return sEndDate;
    }

    public String getsResDate() {
        return sResDate;
    }

    public boolean isBooked() {
        return sResDate != null && sResDate.length() > 0;
    }
}
