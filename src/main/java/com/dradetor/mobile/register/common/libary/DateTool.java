/*
 * Static converters between Date and text using SimpleDateFormat with the traditional Chinese
 * locale. Each call builds its own formatter, so no formatter is shared between threads.
 */
package com.dradetor.mobile.register.common.libary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {

    /*Date轉字串格式*/
    public static String dateToString(Date date, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.TRADITIONAL_CHINESE);
        return sdf.format(date);
    }
    /**
     * Returns null when parsing fails, so callers must check the result. Parsing is lenient by
     * default, so a month of 13 rolls into the next year instead of failing.
     */
    public static Date stringToDate(String date, String formats){
        SimpleDateFormat sdf = new SimpleDateFormat(formats, Locale.TRADITIONAL_CHINESE);
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Reformats compact yyyyMMdd text into the 年/月/日 form, so 20110102 becomes 2011年01月02日.
     * Returns null if the input does not parse.
     */
    public static String toShowString(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TRADITIONAL_CHINESE);
        Date result = null;
        try {
            result = sdf.parse(date);
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            return df.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
