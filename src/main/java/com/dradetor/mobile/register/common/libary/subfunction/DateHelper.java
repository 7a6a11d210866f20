/*
 * Converts between Gregorian dates and Republic of China (Minguo) dates, in which the year is the
 * Gregorian year minus 1911. It handles compact digit strings (yyyMMdd for ROC, yyyyMMdd for
 * Gregorian) and display strings built with the characters 民國, 年, 月, 日, 點 and 分. The class keeps
 * no state; each static call builds the Calendar or SimpleDateFormat it needs. Parsers find fields
 * by fixed substring positions or by splitting on those characters, and they throw on input that
 * does not fit. Several decide between ROC and Gregorian by whether the year is above 1000.
 * Weekday names come from CommandPool.weekday, indexed by Calendar's day-of-week value.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    public static String getROC_Today() {
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdFormat.format(d);
        String[] target = strDate.split("-");
        // Today's Gregorian year is reduced by 1911 and padded to three digits: 2000 becomes
        // "089", followed by two-digit month and day.
        int year = Integer.parseInt(target[0]) - 1911;
        int month = Integer.parseInt(target[1]);
        int date = Integer.parseInt(target[2]);
        return String.format("%03d%02d%02d", new Object[]{year, month, date});
    }

    public static String dateToString(Date date, String DateStringFormat) {
        // The locale matters only for text pattern letters such as month or weekday names.
        SimpleDateFormat sdFormat = new SimpleDateFormat(DateStringFormat, Locale.TRADITIONAL_CHINESE);
        return sdFormat.format(date);
    }

    public static String dateToRocString(int afterdays) {
        Calendar cl = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so afterdays may be negative, and month and year roll over as
        // needed.
        cl.add(5, afterdays);
        // Month is Calendar.MONTH plus 1 because Calendar counts months from 0. No part is
        // zero-padded.
        return "民國" + (cl.get(1) - 1911) + "年" + (cl.get(2) + 1) + "月" + cl.get(5) + "日";
    }

    public static String dateTimeToRocString(int afterdays) {
        Calendar cl = Calendar.getInstance();
        cl.add(5, afterdays);
        // Field 11 is the 0–23 hour and field 12 the minute, both unpadded.
        return "民國" + (cl.get(1) - 1911) + "年" + (cl.get(2) + 1) + "月" + cl.get(5) + "日" + cl.get(11) + "點" + cl.get(12) + "分";
    }

    public static int getNowTimeIndex() {
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        SimpleDateFormat sdFormat = new SimpleDateFormat("HHmm");
        String strDate = sdFormat.format(d);
        // The HHmm text is read as a number, so 09:05 becomes 905, and values sort in clock order
        // from 0 to 2359.
        return Integer.parseInt(strDate);
    }

    public static String toROCDateString(String DCDate) {
        // Expects at least eight characters of yyyyMMdd; shorter input throws
        // StringIndexOutOfBoundsException.
        int year = Integer.parseInt(DCDate.substring(0, 4));
        int month = Integer.parseInt(DCDate.substring(4, 6));
        int date = Integer.parseInt(DCDate.substring(6, 8));
        return String.format("%03d%02d%02d", new Object[]{year - 1911, month, date});
    }

    public static String fromRODShowStringToRocString(String rodDate) {
        // The year is the text between 民國 and 年; if a marker is missing, the index [1] throws
        // ArrayIndexOutOfBoundsException.
        int year = Integer.parseInt(rodDate.split("年")[0].split("民國")[1]);
        int month = Integer.parseInt(rodDate.split("月")[0].split("年")[1]);
        int date = Integer.parseInt(rodDate.split("日")[0].split("月")[1]);
        // A year above 1000 is taken as Gregorian and converted, so 2000 and 89 both give "089".
        if (year > 1000) {
            year -= 1911;
        }

        return String.format(Locale.TAIWAN, "%03d%02d%02d", new Object[]{year, month, date});
    }

    public static String[] fromROCDateTimeShowStringToDCString(String rodDate) {
        int year = Integer.parseInt(rodDate.split("年")[0].split("民國")[1]);
        int month = Integer.parseInt(rodDate.split("月")[0].split("年")[1]);
        int date = Integer.parseInt(rodDate.split("日")[0].split("月")[1]);
        // The hour lies between 日 and 點 and the minute between 點 and 分. Result: [yyyyMMdd, HHmm].
        int hour = Integer.parseInt(rodDate.split("點")[0].split("日")[1]);
        int minute = Integer.parseInt(rodDate.split("分")[0].split("點")[1]);
        // ROC years below 1000 gain 1911: 89 becomes 2000.
        if (year < 1000) {
            year += 1911;
        }

        String date_part = String.format(Locale.TAIWAN, "%04d%02d%02d", new Object[]{year, month, date});
        String time_part = String.format(Locale.TAIWAN, "%02d%02d", new Object[]{hour, minute});
        return new String[]{date_part, time_part};
    }

    public static String fromRODShowStringToDCString(String rodDate) {
        int year = Integer.parseInt(rodDate.split("年")[0].split("民國")[1]);
        int month = Integer.parseInt(rodDate.split("月")[0].split("年")[1]);
        int date = Integer.parseInt(rodDate.split("日")[0].split("月")[1]);
        if (year < 1000) {
            year += 1911;
        }

        return String.format(Locale.TAIWAN, "%04d-%02d-%02d", new Object[]{year, month, date});
    }

    public static String fromRODShowStringToDCString(String rodDate, String formatString) {
        int year = Integer.parseInt(rodDate.split("年")[0].split("民國")[1]);
        int month = Integer.parseInt(rodDate.split("月")[0].split("年")[1]);
        int date = Integer.parseInt(rodDate.split("日")[0].split("月")[1]);
        if (year < 1000) {
            year += 1911;
        }

        // formatString receives year, month and day as ints, in that order.
        return String.format(Locale.TAIWAN, formatString, new Object[]{year, month, date});
    }

    public static String[] fromROCDateToString(String DCdate) {
        // Reads a seven-character ROC date whose first three digits are the year.
        int year = Integer.parseInt(DCdate.substring(0, 3));
        int month = Integer.parseInt(DCdate.substring(3, 5));
        int date = Integer.parseInt(DCdate.substring(5, 7));
        String dateStr = String.format("%04d%02d%02d", new Object[]{year + 1911, month, date});

        try {
            Date mdate = (new SimpleDateFormat("yyyyMMdd")).parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mdate);
            // Field 7 is DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, and is used directly as
            // the weekday index.
            byte week = (byte)cal.get(7);

            dateStr = String.format("%d年%02d月%02d日", new Object[]{year + 1911, month, date});
            return new String[]{dateStr, CommandPool.weekday[week]};
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the caller gets two empty strings rather than an exception.
            return new String[]{"", ""};
        }
    }

    public static String fromROCToDCString(String rocdatestring) {
        // Length 7 means a three-digit ROC year; any other length is read as a four-digit year.
        byte index = 0;
        if (rocdatestring.length() == 7) {
            index = 3;
        } else {
            index = 4;
        }

        int year = Integer.parseInt(rocdatestring.substring(0, index));
        int month = Integer.parseInt(rocdatestring.substring(index, index + 2));
        int date = Integer.parseInt(rocdatestring.substring(index + 2, index + 4));
        if (year < 1000) {
            year += 1911;
        }

        // The year is unpadded, so a three-digit year 113 becomes 2024 and a four-digit input
        // keeps its year.
        return String.format("%d%02d%02d", new Object[]{year, month, date});
    }

    public static String fromROCToROCShowString(String rocdatestring) {
        byte index = 0;
        if (rocdatestring.length() == 7) {
            index = 3;
        } else {
            index = 4;
        }

        int year = Integer.parseInt(rocdatestring.substring(0, index));
        int month = Integer.parseInt(rocdatestring.substring(index, index + 2));
        int date = Integer.parseInt(rocdatestring.substring(index + 2, index + 4));
        // Four-digit years are taken as Gregorian and reduced, so both 113 and 2024 show as
        // 民國113年.
        if (year > 1000) {
            year -= 1911;
        }

        return String.format("民國%d年%d月%d日", new Object[]{year, month, date});
    }

    public static String[] toROCShowString(String DCDate) {
        // Despite the parameter name, the input is parsed as a seven-character ROC date, and the
        // output keeps the ROC year.
        int year = Integer.parseInt(DCDate.substring(0, 3));
        int month = Integer.parseInt(DCDate.substring(3, 5));
        int date = Integer.parseInt(DCDate.substring(5, 7));
        String dateTemp = String.format("%04d%02d%02d", new Object[]{year + 1911, month, date});

        try {
            Date mdate = (new SimpleDateFormat("yyyyMMdd")).parse(dateTemp);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mdate);
            byte week = (byte)cal.get(7);

            dateTemp = String.format("%d年%02d月%02d日", new Object[]{year, month, date});
            return new String[]{dateTemp, CommandPool.weekday[week]};
        } catch (ParseException e) {
            e.printStackTrace();
            return new String[]{"", ""};
        }
    }

    public static String toROCShowString(String DCDate, int Type) {
        int year = Integer.parseInt(DCDate.substring(0, 3));
        int month = Integer.parseInt(DCDate.substring(3, 5));
        int date = Integer.parseInt(DCDate.substring(5, 7));
        String formatString = String.format("%04d%02d%02d", new Object[]{year + 1911, month, date});
        if (Type == 0) {
            try {
                Date mdate = (new SimpleDateFormat("yyyyMMdd")).parse(formatString);
                Calendar cal = Calendar.getInstance();
                cal.setTime(mdate);
                byte week = (byte)cal.get(7);

                // Type 0 gives month, day and weekday on three lines; %S upper-cases the weekday
                // name.
                return String.format("%02d月\n%02d日\n%S", new Object[]{month, date, CommandPool.weekday[week]});
            } catch (ParseException e) {
                return "";
            }
        } else {
            // Type 1 gives the ROC year padded to three digits with 年月日; any other Type gives the
            // Gregorian yyyyMMdd string.
            return Type == 1 ? String.format("%03d年%02d月%02d日", new Object[]{year, month, date}) : formatString;
        }
    }

    public static String toShowString(String DateString) {
        // Lengths other than 7 or 8 return an empty string instead of throwing.
        if (DateString.length() == 7 || DateString.length() == 8) {
            byte index = 0;
            if (DateString.length() == 7) {
                index = 3;
            } else {
                index = 4;
            }

            int year = Integer.parseInt(DateString.substring(0, index));
            int month = Integer.parseInt(DateString.substring(index, index + 2));
            int date = Integer.parseInt(DateString.substring(index + 2, index + 4));
            if (year < 1000) {
                year += 1911;
            }

            return String.format("%d/%02d/%02d", new Object[]{year, month, date});
        } else {
            return "";
        }
    }
}
