/*
 * Static helpers that convert between Date and text using Traditional Chinese locale formatting.
 * Each call builds its own SimpleDateFormat, so no formatter is shared between calls or threads.
 * Parse failures print a stack trace and return null instead of throwing.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Bus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {

    /**
     * 轉成字串
     *
     * @param date Input Date
     * @return String Date
     */
    public static String dateToString(final Date date, String pattern) {

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.TRADITIONAL_CHINESE);
        return formatter.format(date);
    }

    /**
     * 字串改換成日期
     */
    public static Date stringToDate(final String dateString, String pattern) {

        // SimpleDateFormat is lenient by default, so out-of-range values such as a month of 13
        // roll over into the next year instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.TRADITIONAL_CHINESE);
        Date result = null;
        try {
            result = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 將傳近來的日期(yyyyMMdd)改成yyyy年MM月dd日
     *
     * @param dateString input Date String
     * @return res
     */
    public static String toShowString(String dateString) {

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.TRADITIONAL_CHINESE);
        Date dataTemp;
        try {
            dataTemp = f.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        // The parsed yyyyMMdd value is rewritten with 年, 月 and 日 placed after the four-digit year,
        // the two-digit month and the two-digit day.
        SimpleDateFormat f_res = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
        return f_res.format(dataTemp);
    }
}
