/*
 * Shows a dialog with three wheel pickers for a birth date in the ROC (民國) calendar, whose year is
 * the Gregorian year minus 1911, and never offers a date after today. The constructor clamps the
 * caller's year, month and day to today, builds the label arrays and sets up the pickers. A year
 * or month change calls adjustPicker, which rebuilds the month and day ranges from the current
 * selection. The two size fields carry the displayed lengths between those calls. Tapping OK
 * reports the ROC year, zero-based month and one-based day to the listener.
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

public class FMBirthdayPickerDialog extends Dialog implements View.OnClickListener{
    /**
     * Receives the chosen date: year is the ROC year (picker index plus 1), month is zero-based as
     * in Calendar, and day is one-based.
     */
    public interface OnDateSetListener {

        void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day);
    }

    private final OnDateSetListener callback;

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;

    /**
     * Length of the label array now set on the month picker, and below on the day picker.
     * adjustPicker compares each new list with it to choose the order of setDisplayedValues and
     * setMaxValue, so it must be updated after every rebuild.
     */
    private int mMonthOldSize;
    private int mDayOldSize;

    /**
     * Gregorian minus this value gives the ROC year, so Gregorian 2000 is ROC 89.
     */
    private final int twYearOffset = 1911;

    public FMBirthdayPickerDialog(Context context,
                                  OnDateSetListener callBack,
                                  int theYear, int theMonth, int theDayOfMonth) {
        super(context);

        setContentView(R.layout.fm_birthday_picker_dialog);
        callback = callBack;

        ImageButton cancelIB = findViewById(R.id.cancelIB);
        ImageButton okIB = findViewById(R.id.okIB);
        cancelIB.setOnClickListener(this);
        okIB.setOnClickListener(this);

        // Today's date. Its year is read as Gregorian, since 1911 is subtracted to get yearH, the
        // current ROC year.
        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        int yearF = mCalendar.get(Calendar.YEAR);
        int yearH = yearF-twYearOffset;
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

        //Year 1~MaxSize

        yearListSize = yearH;

        // theYear is an ROC year. Any year at or past the current one is pulled back to it, and
        // only then are month and day checked against today.
        if (year >= yearListSize){
            year = yearListSize;
            //==>Current year
            needAdjust = true;
        }

        // Entry i is labelled ROC year i+1, so with yearH 113 the list runs from 民國1年 to 民國113年 at
        // indices 0 to 112.
        yearList = new String[yearListSize];

        for (int i=0;i<yearListSize;i++){
            String temp = "民國"+(i+1)+"年";
            yearList[i]=temp;
        }
        // Month

        if (needAdjust) {
            // In the current year only months 0..monthF are offered, and a later month collapses
            // to the current one, which then also cuts the day list to today. For example, monthF
            // 2 gives labels 1月..3月, and a requested month 5 becomes 2.
            monthListSize = monthF + 1;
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

        // By default the day list spans the whole chosen month. When year and month are today's,
        // it is replaced by days 1..dayF, and a later requested day drops to dayF, so day 20 with
        // dayF 15 becomes 15.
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
        // yearF-1912 equals yearListSize-1, the last index, so the newest selectable entry is the
        // current ROC year.
        mYearPicker.setMaxValue(yearF-1912);
        mYearPicker.setDisplayedValues(yearList);
        // ROC year n sits at index n-1.
        mYearPicker.setValue(year-1);
        mYearPicker.setWrapSelectorWheel(false);
        // Keeps the picker's inner edit field from taking focus, so values are chosen by scrolling
        // rather than typed.
        mYearPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // A year change can move into or out of the current year, which changes how many
                // months and days are allowed.
                adjustPicker();

            }
        });


        // Month

        mMonthPicker = findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(monthListSize-1);
        mMonthPicker.setDisplayedValues(monthList);
        // Month values are zero-based indices, matching Calendar.MONTH and the label 1月 at index
        // 0.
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
        // Day is one-based, so it is stored at index day-1.
        mDayPicker.setValue(day-1);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Day changes need no follow-up, because the day range depends only on year and month.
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
                // Converts picker indices back to the listener's convention: index+1 for the ROC
                // year and for the day, with the month index passed unchanged.
                callback.onDateSet(this, mYearPicker.getValue()+1, mMonthPicker.getValue(), mDayPicker.getValue()+1);
            }
            dismiss();
        }else if (id == R.id.cancelIB){
            dismiss();
        }
    }

    /**
     * Returns the labels 1日 up to the last day of the given Gregorian year and zero-based month.
     * Day of month is set to 1 before reading the maximum, so a current day such as 31 cannot
     * first roll the calendar into the next month. Year 2024 with month 1 gives 29 labels.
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
     * Runs after every year or month change and recomputes both lower pickers from the current
     * selection and today. For the current ROC year it limits months to today's month and, when
     * that month is selected, days to today. For any other year it restores 12 months and the full
     * length of the chosen month.
     */
    private void adjustPicker(){

        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        int yearH = mCalendar.get(Calendar.YEAR)-twYearOffset;
        int monthF = mCalendar.get(Calendar.MONTH);
        int dayF = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Indices are turned back into the ROC year, zero-based month and one-based day, the same
        // scale the constructor uses.
        int year = mYearPicker.getValue()+1;
        int month = mMonthPicker.getValue();
        int day = mDayPicker.getValue()+1;

        String[] monthList;
        int monthListSize;
        boolean needAdjust = false;

        if(yearH == year){
            monthListSize = monthF+1;
            // Reaching or passing today's month clamps to it. An earlier month keeps its full day
            // count.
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

            // Choosing the order by the stored size keeps the displayed array at least as long as
            // the selectable range at each step of the switch.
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
            // setValue comes after the range change, so a month clamped to monthF already lies
            // inside the new range.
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
                // A day past today is pulled back, so day 28 with dayF 15 becomes 15, at index 14.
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
                // Index plus 1912 is the Gregorian year (index+1 for ROC, plus 1911). The month is
                // read after setValue, so any clamp above is already applied.
                dayList = genDayList(mYearPicker.getValue()+1912,mMonthPicker.getValue());
                // Holds the last valid index, not the count: 30 for a 31-day month.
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
                // A day beyond the new month's end, such as index 30 when February is chosen,
                // drops to the last day.
                if (mDayPicker.getValue() > dayListSize){
                    mDayPicker.setValue(dayListSize);
                }else{
                    mDayPicker.setValue(mDayPicker.getValue());
                }

                mDayOldSize = dayList.length;
            }

        }else{
            // Years before the current one offer all twelve months. The month index is left as it
            // was, since any index 0..11 stays valid.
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
            // Recomputes the days for the chosen month, so switching from a leap year to a common
            // year shortens February from 29 to 28 entries.
            dayList = genDayList(mYearPicker.getValue()+1912,mMonthPicker.getValue());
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

            // Recorded so the next call knows whether the day list grows or shrinks.
            mDayOldSize = dayList.length;
        }
    }
}
