package com.dradetor.mobile.register.common.libary.data.drugs;

import java.util.Calendar;
import java.util.Locale;

/**
 * One selectable refill date. The date is copied at construction (the caller keeps changing
 * the Calendar it passes in); getDateValue() gives it as yyyyMMdd in the Calendar's own zone.
 */
public class DrugsDateItem {
    private final String dateValue;

    public DrugsDateItem(Calendar calendar) {
        this.dateValue = String.format(Locale.US, "%04d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getDateValue() {
        return dateValue;
    }
}
