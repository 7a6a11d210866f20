package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * A national holiday entry; Gson target of each object in GetAllMemo's GetNatHoliday array,
 * e.g. {"sDate":"20250101"}. On these days no refill can be booked.
 */
public class NatHoliday {
    private String sDate;

    /** The day as yyyyMMdd, the form of DrugsDateItem.getDateValue(). */
    public String getsDate() {
        return sDate;
    }
}
