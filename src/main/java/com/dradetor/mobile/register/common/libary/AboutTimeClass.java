/*
 * Date and time helpers for the register screens. They compute weekday numbers, convert era years
 * (Gregorian year minus 1911), classify the current time into slot codes, test odd or even
 * week-of-month, format clock strings and reformat RSS dates, and a private routine does AES-CBC
 * encryption with a console test. Every method builds its own Calendar or formatter per call, so
 * no state is shared. Some methods read Asia/Taipei time and others the device's default zone, so
 * two helpers can disagree near midnight.
 */
package com.dradetor.mobile.register.common.libary;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AboutTimeClass {

    /**
     * Returns the current weekday in the default zone as 1 for Monday through 7 for Sunday.
     * Calendar numbers Sunday as 1, so subtracting one makes Monday 1 and leaves Sunday at 0,
     * which is then remapped to 7.
     */
    public static int getNowWeekDay() {
        Calendar calendar = Calendar.getInstance();
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }
        return weekDay;
    }
    /**
     * Encodes today's Asia/Taipei date as one integer, era-year*10000 + month*100 + day, with the
     * year reduced by 1911 and Calendar's zero-based month raised by one. For example, era year
     * 100, month 12, day 31 gives 1001231.
     */
    public static int getTodayDay(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return (calendar.get(Calendar.YEAR)-1911)*10000+(calendar.get(Calendar.MONTH)+1)*100+
                calendar.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Takes a comma-separated Gregorian "year,month,day" string with a one-based month and returns
     * 1 (Monday) to 7 (Sunday), as getNowWeekDay does. Fewer than three parts, or parts that are
     * not numbers, throw.
     */
    public static int getWeekOfDay(String date) {
        String dates[] = date.split(",");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }
        return weekDay;
    }
    /**
     * Expects Gregorian year/month/day and copies the three parts unchanged into the 年/月/日
     * pattern. The weekday label indexes CommandPool.weekday with Calendar's raw DAY_OF_WEEK (1 =
     * Sunday to 7 = Saturday), not the Monday-first 1–7 used elsewhere in this class.
     */
    public static String getDateAndWeekOfDay(String dateString) {
        //西元/月/日
        String dates[] = dateString.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return String.format("%s年%s月%s日 %s", dates[0], dates[1], dates[2], CommandPool.weekday[weekDay]);
    }

    /**
     * Gives the same Monday=1 to Sunday=7 result as getWeekOfDay, but the input is slash-separated
     * and its era year gets 1911 added, so 100/1/2 is read as 2011/1/2.
     */
    public static int getRepublicEraWeekOfDay(String date) {
        String dates[] = date.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dates[0])+1911);
        calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }
        return weekDay;
    }

    /**
     * Current hour, 0–23, in the device's default zone.
     */
    public static int getNowHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    /**
     * Packs the current default-zone time as hour*100+minute and maps it to a slot: 1 from 06:00
     * to 13:59, 2 from 14:00 to 18:29, otherwise 3. For example, 18:30 gives 1830, which fails the
     * < 1830 test, so the result stays 3, as it does for any time before 06:00.
     */
    public static int getNowHour(int week) {
        Calendar calendar = Calendar.getInstance();
        int schedulerMode = 3;
        int[] timeRange = new int[]{
                600,1400,1830
        };
        int nowTime = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
        if(nowTime >= timeRange[0] && nowTime < timeRange[1]){
            schedulerMode = 1;
        }
        if(nowTime >= timeRange[1] && nowTime < timeRange[2]){
            schedulerMode = 2;
        }

        return schedulerMode;
    }
    /**
     * Returns -1 unless the given date is today in Asia/Taipei; era years below 1000 are accepted,
     * as in isToday. For today, 13:45 becomes 1345, which lies in [1200,1700) and yields 1. The
     * last test is strictly greater, so exactly 22:00 and any time before 06:00 stay at 2.
     */
    public static int getRemindNowDayTime(int yy,int month,int day){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        int schedulerMode = 2; //0:上午，1:下午，2:其他時段，3:22點後
        if(isToday(yy,month,day)){
            int[] timeRange = new int[]{
                    600,1200,1700,2200
            };
            int nowTime = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
            if(nowTime >= timeRange[0] && nowTime < timeRange[1]){
                schedulerMode = 0;
            }
            if(nowTime >= timeRange[1] && nowTime < timeRange[2]){
                schedulerMode = 1;
            }
            if(nowTime > timeRange[3]){
                schedulerMode = 3;
            }
        }else{
            schedulerMode = -1;
        }
        return schedulerMode;
    }
    /**
     * Turns an era "year/month/day" into a Gregorian display string. The year gets 1911 added,
     * month and day are copied as written, and the weekday name comes from getWeekOfDay's 1–7
     * result, which lines up with this local array whose slot 0 is never picked.
     */
    public static String republicEraToDC(String republicEra) {
        String weekday[] = new String[]{
                "","星期一","星期二","星期三","星期四","星期五","星期六","星期日"
        };


        StringBuilder stringBuilder = new StringBuilder();
        String dateParts[] = republicEra.split("/");
        stringBuilder.append(Integer.parseInt(dateParts[0])+1911).append("年");
        stringBuilder.append(dateParts[1]).append("月");
        stringBuilder.append(dateParts[2]).append("日 ");
        stringBuilder.append(weekday[getWeekOfDay((Integer.parseInt(dateParts[0])+1911)+","+dateParts[1]+","+dateParts[2])]);
        return stringBuilder.toString();
    }

    //isSingleWeek
    public static boolean isSingleWeek() {
        // True when the current week-of-month is odd (1, 3, 5). Week boundaries follow the default
        // locale's first-day-of-week and minimal-days settings, so the same day can get different
        // answers under different locales.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    //isSingleWeek
    public static boolean isSingleWeek(String strDate) {
        // Applies the same odd week-of-month test to a Gregorian year/month/day string with a
        // one-based month.
        String dates[] = strDate.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));

        return calendar.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }
    //isSingleWeek
    public static boolean isSingleWeek(String strDate,String identify) {
        // identify is passed to String.split, so it is a regular expression: "/" and "-" work as
        // written, while "." would have to be escaped.
        String dates[] = strDate.split(identify);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));

        return calendar.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    /**
     * Year values under 1000 are taken as era years and shifted by 1911, so 100 and 2011 both
     * match Gregorian 2011. The comparison uses Asia/Taipei's current date with a one-based month.
     */
    public static boolean isToday(int yy, int month, int day) {
        if(yy < 1000){
            yy = yy + 1911;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        if (calendar.get(Calendar.YEAR) == yy) {
            if (calendar.get(Calendar.MONTH) == (month - 1)) {
                if (calendar.get(Calendar.DAY_OF_MONTH) == (day)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so 13:05:09 prints
     * as 13:05:09.
     */
    public static String getNow() {
        // Reads the default zone, unlike the Taipei-based helpers.
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        int nowSecond = calendar.get(Calendar.SECOND);
        return String.format("%02d:%02d:%02d", nowHour, nowMinute, nowSecond);
    }

    /**
     * Instance variant of the odd week-of-month test that reads the caller's Calendar as is, so
     * that calendar's zone and first-day-of-week settings decide the result.
     */
    public boolean isSingleWeek(Calendar calendar) {
        return calendar.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    /**
     * Expects an RSS pubDate of the form "EEE, dd MMM yyyy HH:mm:ss +zone". Text after '+' is
     * dropped, so the time is read in the device zone. Day and month names are parsed in
     * English. Returns "" when parsing fails.
     */
    public static String parserRss_pubDate(String pubDate, String para) {
        try {
            String newString[] = pubDate.split("\\+");
            String dateText = newString[0].trim();
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = formatter.parse(dateText);
            // The output pattern para is applied in the default locale and zone. Only
            // ParseException is caught, so an invalid para pattern throws IllegalArgumentException
            // to the caller.
            formatter = new SimpleDateFormat(para);
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Encrypts with AES in CBC mode and PKCS5 padding, so the output is the input rounded up to
     * the next 16-byte multiple: 13 bytes give 16, and 16 bytes give 32. The IV must be 16 bytes
     * and the key 16, 24 or 32 bytes. On any failure the exception is printed and null is
     * returned.
     */
    private static byte[] EncryptAES(byte[] iv, byte[] key, byte[] data) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a key and IV from CommonFunction, encrypts a fixed UTF-8 message and prints only the
     * key and IV lengths. Any exception is discarded.
     */
    public static void test() {
        try {
            // 產生 AES-256 金鑰
            byte[] key = CommonFunction.generateAES256Key();

            // 產生 IV
            byte[] iv = CommonFunction.generateIV();

            // 要加密的資料
            String message = "Hello AES-256";
            byte[] encrypted = EncryptAES(iv, key, message.getBytes(StandardCharsets.UTF_8));

            System.out.println("Key length: " + key.length);
            System.out.println("IV length: " + iv.length);

        } catch (Exception e) {
        }
    }
}
