/*
 * Shows a dialog for picking a date in Republic of China (民國) years, plus an hour and minute, on
 * five NumberPicker wheels. Each wheel's selected index maps to a value. The constructor fills the
 * year wheel from ROC year 1 to the current year. When the default date reaches the current year
 * or month, it clamps that default and shortens the month and day wheels so no day after today can
 * be chosen. Moving the year or month wheel calls adjustPicker, which rebuilds both ranges under
 * the same limit and records the array lengths in mMonthOldSize and mDayOldSize. OK passes the
 * values to the OnDateSetListener and dismisses; cancel only dismisses.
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

public class FMROCDateTimePickerDialog extends Dialog implements View.OnClickListener
{

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *  with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         * @param hour The hour that was set.
         * @param minute The minute that was set.
         */
        void onDateSet(FMROCDateTimePickerDialog view, int year, int monthOfYear, int dayOfMonth,int hour,int minute);
    }

    /**
     * Receives the result when OK is pressed; it may be null, and then OK only closes the dialog.
     */
    private final OnDateSetListener callback;
    private final NumberPicker mDayPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;

    /**
     * Gap between Gregorian and ROC years, so ROC year 1 is Gregorian 1912 and ROC year =
     * Gregorian year - 1911.
     */
    private final int twYearOffset = 1911;
    /**
     * Length of the array the month picker currently shows; adjustPicker compares a new list
     * against it to pick the order of its setter calls.
     */
    private int mMonthOldSize;
    /**
     * Length of the day picker's current array, used the same way as mMonthOldSize.
     */
    private int mDayOldSize;

    /**
     * defaultYear is an ROC year, defaultMonth is 0-based like Calendar, defaultDay is 1-based,
     * and defaultHour and defaultMinute are used directly as wheel indexes (0-23 and 0-59).
     */
    public FMROCDateTimePickerDialog(Context context, OnDateSetListener callback,int defaultYear, int defaultMonth, int defaultDay,int defaultHour,int defaultMinute,int maxDay,int minDay)
    {
        super(context);

        setContentView(R.layout.fm_day_time_picker_dialog);
        this.callback = callback;

        final ImageButton cancel = (ImageButton) findViewById(R.id.cancelIB);
        final ImageButton ok = (ImageButton) findViewById(R.id.okIB);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        final String[] displayedYearValues;
        final String[] displayedMonthValues;
        final String[] displayedDateValues;
        int currentYear,currentMonth,currentDay;

        Calendar rightNow = Calendar.getInstance(Locale.TAIWAN);
        Calendar maxCal = Calendar.getInstance(Locale.TAIWAN);
        maxCal.add(Calendar.DATE,maxDay); // 加上未來X天
        Calendar minCal = Calendar.getInstance(Locale.TAIWAN);
        minCal.add(Calendar.DATE,minDay * -1); // 減去過去X天

        currentYear= rightNow.get(Calendar.YEAR);
        currentMonth = rightNow.get(Calendar.MONTH);
        currentDay = rightNow.get(Calendar.DATE);


        int monthSize=12;
        int setDay =defaultDay;
        int setMonth = defaultMonth;
        // 選擇的年份為今年
        boolean caseFlag=false;
        // 選擇的月份為當月
        boolean dayFlag=false;

        int setYear = defaultYear;


        int currentRocYear = currentYear - twYearOffset;
        // A default year at or after the current ROC year is clamped to this year, and caseFlag
        // marks that the month choices must stop at the current month.
        if( setYear >=  currentRocYear ){
            setYear = currentRocYear;
            caseFlag=true;
        }

        // One entry per ROC year from 1 to the current year, so index i stands for year i+1; for
        // example, ROC year 100 sits at index 99.
        displayedYearValues = new String[currentRocYear];
        for(int i = 0; i< displayedYearValues.length;++i) {
            displayedYearValues[i] = "民國"+String.valueOf(i+1)+"年";
        }

        if(!caseFlag){
            displayedMonthValues = new String[12];
            for(int i = 0; i< displayedMonthValues.length;++i) {
                displayedMonthValues[i] =    String.valueOf(i+1)+"月";
            }
        }else{

            // Months run from 0 to currentMonth; when the current month index is 2, monthSize is 3
            // and the wheel shows 1月 to 3月. A default month at or past it is clamped, and dayFlag
            // then caps the days too.
            monthSize =  currentMonth+1;
            if(setMonth >= currentMonth){
                setMonth = currentMonth;
                dayFlag=true;
            }

            displayedMonthValues = new String[monthSize];
            for(int i = 0; i< monthSize;++i) {
                displayedMonthValues[i] =    String.valueOf(i+1)+"月";
            }

        }

        // Converts the year back to Gregorian for Calendar; this list is shown only when the days
        // are not capped at today.
        String[] days = genDayList(setYear+twYearOffset,setMonth);


        if(dayFlag){
            // In the current month the day wheel ends at today's date, and a later default day is
            // pulled back to today.
            int currentDayInt = Integer.parseInt(rightNow.get(Calendar.DATE)+"");
            displayedDateValues = new String[currentDayInt];

            for(int i = 0; i< displayedDateValues.length;++i) {
                displayedDateValues[i] =    String.valueOf(i+1)+"日";
            }

            if(setDay > currentDay){
                setDay = currentDay;
            }
        }

        else {
            displayedDateValues = days;
        }




        mYearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        mYearPicker.setMinValue(0);
        mYearPicker.setMaxValue(displayedYearValues.length - 1);
        mYearPicker.setDisplayedValues(displayedYearValues);
        // The year index is the ROC year minus one.
        mYearPicker.setValue(setYear-1);
        mYearPicker.setWrapSelectorWheel(false);
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                adjustPicker();
            }
        });


        mMonthOldSize = displayedMonthValues.length;
        mMonthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(displayedMonthValues.length - 1);
        mMonthPicker.setDisplayedValues(displayedMonthValues);
        // The month index equals the 0-based Calendar month.
        mMonthPicker.setValue(setMonth);
        mMonthPicker.setWrapSelectorWheel(false);
        mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                adjustPicker();
            }
        });

        mDayOldSize = displayedDateValues.length;
        mDayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(displayedDateValues.length - 1);
        mDayPicker.setDisplayedValues(displayedDateValues);
        mDayPicker.setValue(setDay-1);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Changing the day does not alter any range, so this listener, like the hour and minute
        // ones, does nothing.
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            }
        });

        final String[] hours = genHourList();
        mHourPicker = (NumberPicker) findViewById(R.id.hourPicker);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(hours.length - 1);
        mHourPicker.setDisplayedValues(hours);
        // Hour labels start at 0, so the default hour is the index itself; minutes work the same
        // way.
        mHourPicker.setValue(defaultHour);
        mHourPicker.setWrapSelectorWheel(false);
        mHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            }
        });

        final String[] minutes = genMinuteList();
        mMinutePicker = (NumberPicker) findViewById(R.id.minPicker);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(minutes.length - 1);
        mMinutePicker.setDisplayedValues(minutes);
        mMinutePicker.setValue(defaultMinute);
        mMinutePicker.setWrapSelectorWheel(false);
        mMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            // The year is reported as an ROC year (index + 1), the month stays 0-based, the day is
            // index + 1, and the hour and minute are the raw indexes.
            case R.id.okIB:
                if(callback != null){
                    callback.onDateSet(
                            FMROCDateTimePickerDialog.this,
                            mYearPicker.getValue() + 1,
                            mMonthPicker.getValue(),
                            mDayPicker.getValue() + 1,
                            mHourPicker.getValue(),
                            mMinutePicker.getValue()
                    );
                }
                dismiss();
                break;
            case R.id.cancelIB:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Builds labels for every day of the given Gregorian year and 0-based month; February of a
     * leap year, for example, gets 29 entries.
     */
    private String[] genDayList(int year,int month){

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        // Day 1 is set before asking for the maximum, so a current day such as 31 cannot roll a
        // 30-day month into the next month and return the wrong length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int total = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String[] days = new String[total];
        for(int i = 0; i< days.length;++i) {
            days[i] = String.valueOf(i+1) + "日";
        }

        return days;
    }

    /**
     * Labels 0點 to 23點, so each index equals its hour.
     */
    private String[] genHourList(){
        final String[] hours = new String[24];
        for(int i = 0; i< hours.length; ++i) {
            hours[i] = String.valueOf(i) + "點";
        }

        return hours;
    }

    /**
     * Labels 0分 to 59分, so each index equals its minute.
     */
    private String[] genMinuteList(){
        final String[] minutes = new String[60];
        for(int i = 0; i< minutes.length; ++i) {
            minutes[i] = String.valueOf(i) + "分";
        }

        return minutes;
    }

    /**
     * Runs after the year or month wheel moves. It reads the selected indexes, recomputes which
     * months and days are allowed relative to today, and rewrites both wheels so the selection
     * stays inside the new ranges.
     */
    private void adjustPicker(){

        Calendar rightNow = Calendar.getInstance(Locale.TAIWAN);
        int currentRocYear = rightNow.get(Calendar.YEAR)-twYearOffset;
        int currentMonth = rightNow.get(Calendar.MONTH);
        int currentDay = rightNow.get(Calendar.DATE);


        int selectedRocYear = mYearPicker.getValue()+1;
        int selectedRocMonth = mMonthPicker.getValue();
        int selectedDay = mDayPicker.getValue()+1;

        // Only the current ROC year has a month limit; every other year falls to the branch that
        // restores all 12 months.
        if(currentRocYear == selectedRocYear){

            // 判斷是否為當月
            int monthSize = currentMonth + 1;
            // A month past the current one is pulled back to the current month.
            if(selectedRocMonth >= currentMonth)
            {
                selectedRocMonth = currentMonth;
            }

            String displayedMonthStringList[] = new String[monthSize];
            for(int i=0; i< displayedMonthStringList.length; i++){
                displayedMonthStringList[i] = String.valueOf(i+1)+"月";
            }



            // When the list grows, the labels are set before the range widens; otherwise the range
            // narrows first. Either way the displayed array is never shorter than the min..max
            // range, which NumberPicker would index past.
            if( displayedMonthStringList.length >  mMonthOldSize){
                mMonthPicker.setDisplayedValues(displayedMonthStringList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(currentMonth);

            }else{
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(currentMonth);
                mMonthPicker.setDisplayedValues(displayedMonthStringList);
            }

            // The value is written back even when unchanged, because the day logic below and the
            // genDayList call read the month picker.
            mMonthPicker.setValue(selectedRocMonth);

            mMonthOldSize = displayedMonthStringList.length;
            // 判斷是否為當月  END

            // 判斷是否為當日
            if(selectedRocMonth >= currentMonth){
                // In the current month the days stop at today: if today is day 15, the wheel holds
                // 15 entries and a selected day past 15 becomes 15.
                String[] displayedDateValues = new String[currentDay];

                for(int i = 0; i< displayedDateValues.length;++i) {
                    displayedDateValues[i] =    String.valueOf(i+1)+"日";

                }

                if(selectedDay > currentDay){
                    selectedDay = currentDay;
                }
                int maxValue = currentDay - 1;

                if(currentDay > mDayOldSize) {
                    mDayPicker.setDisplayedValues(displayedDateValues);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                }else{
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                    mDayPicker.setDisplayedValues(displayedDateValues);
                }

                mDayPicker.setValue(selectedDay - 1);
                mDayOldSize = currentDay;
            }else{

                // 判斷是否為當日 END
                String[] days = genDayList(mYearPicker.getValue()+1+twYearOffset,mMonthPicker.getValue());
                // Earlier months of this year get their full length from genDayList. A day past
                // the new month's end, such as 31 after switching to a 30-day month, moves to the
                // last day.
                int maxValue = days.length - 1;


                if(days.length > mDayOldSize) {
                    mDayPicker.setDisplayedValues(days);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                }else{
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                    mDayPicker.setDisplayedValues(days);
                }

                if(mDayPicker.getValue()>maxValue){
                    mDayPicker.setValue(maxValue);
                }else {
                    mDayPicker.setValue(mDayPicker.getValue());
                }


                mDayOldSize = days.length;


            }

        }else{

            // Past years allow every month, so the month wheel is reset to all 12 entries, using
            // the same setter order rule as above.
            String displayedMonthValues[] = new String[12];

            for(int i = 0; i< displayedMonthValues.length;++i) {
                displayedMonthValues[i] =    String.valueOf(i+1)+"月";
            }

            if(12 > mMonthOldSize){
                mMonthPicker.setDisplayedValues(displayedMonthValues);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(11);

            }else{
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(11);
                mMonthPicker.setDisplayedValues(displayedMonthValues);
            }


            mMonthOldSize = 12;

            // The day list follows the selected year and month, so February changes length between
            // leap and common years.
            String[] days = genDayList(mYearPicker.getValue()+1+twYearOffset,mMonthPicker.getValue());
            int maxValue = days.length - 1;


            if(days.length > mDayOldSize) {
                mDayPicker.setDisplayedValues(days);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
            }else{
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
                mDayPicker.setDisplayedValues(days);
            }

            if(mDayPicker.getValue()>maxValue){
                mDayPicker.setValue(maxValue);
            }else {
                mDayPicker.setValue(mDayPicker.getValue());
            }


            // Recorded so the next call chooses the correct setter order for the day wheel.
            mDayOldSize = days.length;

        }
    }
}
