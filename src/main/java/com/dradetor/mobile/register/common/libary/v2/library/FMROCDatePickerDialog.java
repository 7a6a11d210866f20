/*
 * Shows a dialog with three wheel pickers for a date in the ROC (民國) calendar, limited to years
 * from a given number of days back up to the current year and to dates no later than today. The
 * constructor works out the first listed Gregorian year from maxLastDays, clamps the caller's ROC
 * date to today, builds the labels and configures the pickers. Year and month changes call
 * adjustPicker to rebuild the month and day ranges. Year picker indices count from mFirstYear, and
 * the two size fields hold the displayed lengths between calls. Tapping OK reports the ROC year,
 * zero-based month and one-based day.
 */
package com.dradetor.mobile.register.common.libary.v2.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;

import java.util.Calendar;
import java.util.Locale;

public class FMROCDatePickerDialog extends Dialog implements View.OnClickListener{
    /**
     * Called on OK with the ROC year, Calendar's zero-based month and a one-based day.
     */
    public interface OnDateSetListener {

        void onDateSet(FMROCDatePickerDialog view, int year, int month, int day);
    }

    private final OnDateSetListener callback;

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;

    /**
     * Current label counts of the month and day pickers. adjustPicker reads them to choose the
     * update order and rewrites them after each rebuild.
     */
    private int mMonthOldSize;
    private int mDayOldSize;

    /**
     * ROC year equals the Gregorian year minus this offset.
     */
    private final int twYearOffset = 1911;

    // Gregorian year shown at year picker index 0.
    private final int mFirstYear;

    /**
     * theYear is an ROC year and theMonth is zero-based. maxLastDays sets how far back the year
     * list reaches.
     */
    public FMROCDatePickerDialog(Context context,
                                 OnDateSetListener callBack,
                                 int theYear, int theMonth, int theDayOfMonth,
                                 int maxFutureDays, int maxLastDays) {
        super(context);

        setContentView(R.layout.fm_day_picker_dialog);
        callback = callBack;

        ImageButton cancelIB = findViewById(R.id.cancelIB);
        ImageButton okIB = findViewById(R.id.okIB);
        cancelIB.setOnClickListener(this);
        okIB.setOnClickListener(this);

        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        Calendar mCalendarFuture = Calendar.getInstance(Locale.TAIWAN);
        mCalendarFuture.add(Calendar.DATE,maxFutureDays);

        Calendar mCalendarLast = Calendar.getInstance(Locale.TAIWAN);
        // Stepping maxLastDays back from today fixes the earliest listed year. If that step
        // crosses from 2024 into 2023, mFirstYear is 2023 and two years are listed.
        mCalendarLast.add(Calendar.DATE,maxLastDays*(-1));
        mFirstYear = mCalendarLast.get(Calendar.YEAR);


        int yearF = mCalendar.get(Calendar.YEAR);
        int monthF = mCalendar.get(Calendar.MONTH);
        int dayF = mCalendar.get(Calendar.DAY_OF_MONTH);

        int year = theYear;
        int month = theMonth;
        int day = theDayOfMonth;

        boolean needAdjust = false;

        String[] yearList;
        String[] monthList;
        String[] dayList;

        int yearListSize;
        int monthListSize;
        int dayListSize;

        //Year

        yearListSize = mCalendar.get(Calendar.YEAR)-mCalendarLast.get(Calendar.YEAR)+1;

        // Years are compared in ROC terms. A year at or after the current one becomes the current
        // one, and month and day must then be checked against today.
        if (year >= yearF-twYearOffset){
            year = yearF-twYearOffset;
            //==>Current year
            needAdjust = true;
        }

        // yearList and yearPickerValue run in parallel, with entry i being ROC year
        // mFirstYear-1911+i. With mFirstYear 2023 and current year 2024, the entries are 112 and
        // 113.
        yearList = new String[yearListSize];
        int[] yearPickerValue = new int[yearListSize];

        for (int i=0;i<yearListSize;i++){
            String temp = "民國"+(mCalendarLast.get(Calendar.YEAR)-twYearOffset+i)+"年";
            yearList[i]=temp;
            yearPickerValue[i] = mCalendarLast.get(Calendar.YEAR)-twYearOffset+i;
        }
        // Month

        if (year == yearPickerValue[yearListSize-1]) {
            // For the last listed (current) year only months up to the current one are offered. The
            // month is clamped, and needAdjust stays true only when it lands on the current month.
            monthListSize = monthF + 1;
            // For example, monthF 4 with a requested month 7 gives month 4 and the five labels
            // 1月..5月.
            if (month >= monthF) {
                month = monthF;
                //==>Current Month
                needAdjust = true;
            } else {
                needAdjust = false;
            }
        }else{
            monthListSize = 12;
        }

        monthList = new String[monthListSize];

        for (int i=0;i<monthListSize;i++){
            String temp = ""+(i+1)+"月";
            monthList[i]=temp;
        }

        // Day

        dayList = genDayList(year+twYearOffset,month);

        // When year and month equal today's, days 1..dayF replace the full-month list and a later
        // day is clamped, so day 25 with dayF 10 becomes 10.
        if (needAdjust){

            dayListSize = dayF;

            dayList = new String[dayListSize];

            for (int i=0;i<dayListSize;i++){
                String temp = ""+(i+1)+"日";
                dayList[i]=temp;
            }
            if (day > dayListSize){
                day = dayListSize;
            }
        }


// Year

        mYearPicker = findViewById(R.id.yearPicker);
        mYearPicker.setMinValue(0);
        // The max index is the year difference, which equals yearListSize-1.
        mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR)-mCalendarLast.get(Calendar.YEAR));
        mYearPicker.setDisplayedValues(yearList);
        // The index is the offset from the first listed ROC year, so ROC 113 with a first year of
        // 112 lands on index 1.
        mYearPicker.setValue(year - yearPickerValue[0]);
        mYearPicker.setWrapSelectorWheel(false);
        // Stops the inner edit field from taking focus, so values change only by scrolling the
        // wheel.
        mYearPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // A year change can cross into or out of the current year, which narrows or widens
                // the months and days.
                adjustPicker();

            }
        });


        // Month

        mMonthPicker = findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(monthListSize-1);
        mMonthPicker.setDisplayedValues(monthList);
        // The month is used directly as a zero-based index.
        mMonthPicker.setValue(month);
        mMonthPicker.setWrapSelectorWheel(false);
        mMonthPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                adjustPicker();
            }
        });
        mMonthOldSize = monthListSize;

        // Day

        mDayOldSize = dayList.length;
        mDayPicker = findViewById(R.id.dayPicker);

        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(mDayOldSize-1);
        mDayPicker.setDisplayedValues(dayList);
        // A one-based day is stored at index day-1.
        mDayPicker.setValue(day-1);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Left empty because the allowed day range depends only on year and month.
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.okIB){
            if (callback != null) {
                // mFirstYear-1911 plus the index gives the ROC year. The month goes out
                // zero-based, and the day as its index plus 1.
                callback.onDateSet(this, mYearPicker.getValue()+mFirstYear-twYearOffset, mMonthPicker.getValue(), mDayPicker.getValue()+1);
            }
            dismiss();
        }else if (id == R.id.cancelIB){
            dismiss();
        }
    }

    /**
     * Counts the days of the Gregorian year and zero-based month by pinning the day to 1 first, so
     * today's day number cannot roll the month over before getActualMaximum. Month 1 of a common
     * year yields 28 labels.
     */
    private String[] genDayList(int year, int month){
        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        mCalendar.set(Calendar.YEAR,year);
        mCalendar.set(Calendar.MONTH,month);
        mCalendar.set(Calendar.DAY_OF_MONTH,1);
        int number = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String[] list = new String[number];

        for (int i=0;i<number;i++){
            String temp = ""+(i+1)+"日";
            list[i] = temp;
        }

        return list;
    }


    /**
     * Called on each year or month change. For the current ROC year it caps months at today's
     * month and, when that month is chosen, days at today. For earlier years it restores 12 months
     * and the full day count of the chosen month.
     */
    private void adjustPicker(){

        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        int yearH = mCalendar.get(Calendar.YEAR)-twYearOffset;
        int monthF = mCalendar.get(Calendar.MONTH);
        int dayF = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Uses the same offset as the OK handler, so index 0 maps to ROC year mFirstYear-1911.
        int year = mYearPicker.getValue()+mFirstYear-twYearOffset;
        int month = mMonthPicker.getValue();
        int day = mDayPicker.getValue()+1;

        String[] monthList;
        int monthListSize;
        boolean needAdjust = false;

        if(yearH == year){
            monthListSize = monthF+1;
            // Today's month or later clamps to today's month. An earlier month keeps all of its
            // days.
            if (month >= monthF){
                month = monthF;
                needAdjust = true;
            }else{
                needAdjust = false;
            }

            monthList = new String[monthListSize];

            for (int i=0;i<monthListSize;i++){
                String temp = ""+(i+1)+"月";
                monthList[i]=temp;
            }

            // The order keeps the displayed label array from being shorter than the min..max range
            // while both are being changed.
            if (monthListSize > mMonthOldSize){
                // Growing list: set the values before the range; shrinking: set the range first
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthF);
            }else{
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthF);
                mMonthPicker.setDisplayedValues(monthList);
            }
            // Set after the range is updated, so the clamped month is within bounds.
            mMonthPicker.setValue(month);
            mMonthOldSize = monthListSize;

            if (needAdjust) {
                String[] dayList;
                int dayListSize;
                dayListSize = dayF;

                dayList = new String[dayListSize];
                for (int i = 0; i < dayListSize; i++) {
                    String temp = "" + (i + 1) + "日";
                    dayList[i] = temp;
                }
                // A day after today drops back to today, so day 30 with dayF 12 becomes index 11.
                if (day > dayF) {
                    day = dayF;
                }

                if (dayListSize > mDayOldSize) {
                    // Growing list: set the values before the range; shrinking: set the range first
                    mDayPicker.setDisplayedValues(dayList);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(dayF - 1);
                } else {
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(dayF - 1);
                    mDayPicker.setDisplayedValues(dayList);
                }
                mDayPicker.setValue(day - 1);
                mDayOldSize = dayListSize;
            }else{
                //month has not been changed
                String[] dayList;
                // Index + the first listed year is passed as the Gregorian year. The month is read after the
                // setValue above, so a clamped month is used.
                dayList = genDayList(mYearPicker.getValue()+mFirstYear,mMonthPicker.getValue());
                // The last valid index, one less than the month's length.
                int dayListSize = dayList.length-1;

                if (dayList.length > mDayOldSize){
                    mDayPicker.setDisplayedValues(dayList);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(dayList.length-1);
                }else{
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(dayList.length-1);
                    mDayPicker.setDisplayedValues(dayList);
                }
                // If the old day index lies past the new month's end, as when moving from a 31-day
                // month to a 30-day one, it drops to the last day.
                if (mDayPicker.getValue() > dayListSize){
                    mDayPicker.setValue(dayListSize);
                }else{
                    mDayPicker.setValue(mDayPicker.getValue());
                }

                mDayOldSize = dayList.length;
            }

        }else{
            // Any year before the current one offers all twelve months, and the existing month
            // index stays valid.
            monthListSize = 12;
            monthList = new String[monthListSize];

            for (int i=0;i<monthListSize;i++){
                String temp = ""+(i+1)+"月";
                monthList[i]=temp;
            }

            if (monthListSize > mMonthOldSize){
                // Growing list: set the values before the range; shrinking: set the range first
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthListSize-1);
            }else{
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthListSize-1);
                mMonthPicker.setDisplayedValues(monthList);
            }
            mMonthOldSize = monthListSize;

            //month has not been changed
            String[] dayList;
            // Rebuilds the days for the chosen month, so moving between a leap year and a common
            // year changes February between 29 and 28 entries.
            dayList = genDayList(mYearPicker.getValue()+mFirstYear,mMonthPicker.getValue());
            int dayListSize = dayList.length-1;

            if (dayList.length > mDayOldSize){
                mDayPicker.setDisplayedValues(dayList);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(dayList.length-1);
            }else{
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(dayList.length-1);
                mDayPicker.setDisplayedValues(dayList);
            }
            if (mDayPicker.getValue() > dayListSize){
                mDayPicker.setValue(dayListSize);
            }else{
                mDayPicker.setValue(mDayPicker.getValue());
            }

            // Saved so the next call can tell whether the day list grows or shrinks.
            mDayOldSize = dayList.length;
        }
    }
}
