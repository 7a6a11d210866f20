/*
 * Screen where the user builds one clinic reminder in three steps: pick a date, pick a department,
 * time slot and doctor from that day's clinic hours, then pick the registration and reminder
 * numbers. onCreate loads the clinic-hour table in the background into bookingList and wires the
 * six buttons to one listener that dispatches on each view's tag. Each step stores its result in
 * step1, nowSelectItem or step3 and sets its slot in isReady; a new date clears the doctor slot,
 * and choosing a doctor is refused until a date is set. On confirm, when all three flags are set,
 * the chosen item gets the numbers and goes to RemindHelper, which stores and schedules it, and
 * the screen returns to RemindDataList.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemindDataSetup extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    /**
     * Set to 0 in onCreate and only read by getDayClinicHour to choose the step-2 button
     * background.
     */
    private int nowType;
    /**
     * Booking chosen in step 2; confirm writes the step-3 numbers into it, which is only reached
     * after isReady[1] is 1, i.e. after this is assigned.
     */
    private BookingItem nowSelectItem;
    /**
     * The chosen day's entries, sorted; the doctor dialog's row indexes map straight back into
     * this list.
     */
    private List<BookingItem> clinicHourLists;
    /**
     * Whole clinic-hour table; stays empty until the request in onCreate returns with data.
     */
    private List<BookingItem> bookingList;
    private RemindHelper remindHelper;
    //取得 0 日期 1 看診時間 2 No
    private final int[] step1 = new int[]{0, 0, 0, 0};
    private final int[] step2 = new int[]{0, 0, 0};
    /**
     * [register number, reminder number] from SelectNoDialog, also passed back to it as the
     * starting values.
     */
    private final int[] step3 = new int[]{0, 0};
    /**
     * Each slot is only ever 0 or 1, so confirm can test the sum against 3.
     */
    private final int[] isReady = new int[]{0, 0, 0};// 0=日期 	1 = 看診時間  2 = No
    private  final  View.OnClickListener functionButton = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The tag must be an integer string; any other tag makes parseInt throw.
            int type = Integer.parseInt(arg0.getTag().toString());
            //type :: 0=選日期 1=選看診 2=選No 4=完成並回選單 其他=回選單
            switch (type) {
                case 0://日期
                    getDate((ImageButton) arg0);
                    break;
                case 1://看診
                    // clinicHourLists is only filled after a date is picked, so the doctor list
                    // would otherwise be empty or stale.
                    if (isReady[0] == 1)
                        getDoctorType1((ImageButton) arg0);
                    else
                        cf.showAlertDialog("順序錯誤", "請先選擇看診日期");
                    break;
                case 2://No
                    getNO((ImageButton) arg0);
                    break;
                case 4://確定送出 回首頁
                    int total = 0;
                    // Example: date and doctor chosen but no numbers gives total 2, so the alert
                    // is shown and nothing is saved.
                    for (int i = 0; i < isReady.length; i++) {
                        total += isReady[i];
                    }

                    if (total == 3) {
                        // Numbers are copied in first because remindListAdd stores and schedules
                        // the item as it is at that moment.
                        nowSelectItem.setRegisterNo(step3[0]);
                        nowSelectItem.setRemindNo(step3[1]);
                        remindHelper.remindListAdd(nowSelectItem);
                        RemindDataSetup.this.returnSelectPage();
                    } else
                        cf.showAlertDialog("輸入錯誤", "各選項都不可空白，不便之處還請見諒，謝謝");

                    break;
                default://cancel
                    RemindDataSetup.this.returnSelectPage();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remindsetup);
        cf = new CommonFunction(getClass()
                .getSimpleName(), this, false, 2017, 1100);
        this.nowType = 0;
        clinicHourLists = new ArrayList<>();
        bookingList = new ArrayList<>();


        // RemindHelper opens the same preferences file again and, in its constructor, loads,
        // prunes and reschedules stored reminders.
        SharedPreferences plst = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
        String token = plst.getString("token", "null");
        remindHelper = new RemindHelper(token,context,"RemindPlst");

        // All six views share one listener; their tags, not these ids, decide the action.
        int[] button = {R.id.sure, R.id.cancel, R.id.step1, R.id.step2,
                R.id.step3, R.id.ret};

        for (int i = 0; i < button.length; i++) {
            findViewById(button[i])
                    .setOnClickListener(functionButton);
        }
        // The cover is hidden once the request returns; on failure bookingList stays empty and
        // picking a date shows the please-wait alert.
        showCover("", getString(R.string.data_loading_msg));
        final GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
        getClinicHourTable.getData(new GetClinicHourTable.Callback() {
            @Override
            public void getClinicHourTable(boolean dataBack) {
                if (dataBack) {
                    bookingList = getClinicHourTable.getBookingItemListForRemind();
                }
                hideCover();
            }
        });
    }

    //回資料呈現的地方
    private void returnSelectPage() {
        // Marking the move as intentional before finish lets onStop skip sending stopService.
        Intent intent = new Intent();
        intent.setClass(RemindDataSetup.this, RemindDataList.class);
        startActivity(intent);
        cf.setGoToNextPage(true);
        finish();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        this.returnSelectPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop not caused by returnSelectPage sends stopService.
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home both go to the list screen; the key code is swapped for KEYCODE_0 so the
        // superclass does not also treat it as Back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            this.returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a date picker starting on the previous pick if there is one, otherwise today, and
     * validates the picked date before loading that day's clinic hours.
     */
    private void getDate(ImageButton button) {
        final Calendar mealCal = Calendar.getInstance(Locale.TAIWAN);
        final Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        today.setTime(date);
        // step1[0] holds a positive year only after a pick has been accepted.
        if (step1[0] > 0) {//這表示上一次有選擇
            final StringBuilder dateBuilder = new StringBuilder();
            dateBuilder.append(step1[0]).append("-");
            // step1[1] stores Calendar's 0-based month, so a stored 2 becomes 3 (March) in the
            // parsed string.
            dateBuilder.append(step1[1] + 1).append("-");
            dateBuilder.append(step1[2]);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            try {
                Date chdate = dateStringFormat.parse(dateBuilder.toString());
                if (chdate != null)
                    mealCal.setTime(chdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else
            mealCal.setTime(date);

        final int mYear = mealCal.get(Calendar.YEAR);
        final int mMonth = mealCal.get(Calendar.MONTH);
        final int mDay = mealCal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mdatePickerDialog = new DatePickerDialog(RemindDataSetup.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // cal keeps the current time of day, so picking today yields a moment just after
                // `today` and is accepted, while yesterday is rejected.
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth);
                long betweenTime = (cal.getTimeInMillis() - today.getTimeInMillis());
                if (today.after(cal))
                    cf.showAlertDialog("日期錯誤", "選擇時間已過，請重新選擇");
                else if (betweenTime / 1000 / 86400 > 60)
                    cf.showAlertDialog("日期錯誤", "選擇提示時間過久，請重新選擇");
                else {
                    button.setBackgroundResource(R.drawable.booking0302);
                    button.setContentDescription(null);
                    TextView step1Text = findViewById(R.id.step1Text);
                    step1Text.setTextColor(Color.WHITE);

                    // The weekday array is indexed directly by DAY_OF_WEEK (1 = Sunday to 7 =
                    // Saturday).
                    step1Text.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日" + CommandPool.weekday[cal.get(Calendar.DAY_OF_WEEK)]);
                    RemindDataSetup.this.step1[0] = year;
                    RemindDataSetup.this.step1[1] = monthOfYear;
                    RemindDataSetup.this.step1[2] = dayOfMonth;
                    // Converts DAY_OF_WEEK to 0 = Sunday through 6 = Saturday.
                    RemindDataSetup.this.step1[3] = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    if (RemindDataSetup.this.step1[3]<0) {
                        RemindDataSetup.this.step1[3]=7;
                    }
                    button.setContentDescription(step1Text.getText());
                    // Set before the table check; getDayClinicHour sets it back to 0 when the day
                    // has no usable entries.
                    isReady[0] = 1;
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                    if (bookingList.isEmpty())
                        cf.showAlertDialog("請稍候","目前尚未取得門診表，請稍候再試");
                    else
                        getDayClinicHour(year,monthOfYear + 1,dayOfMonth);

                }
            }
        }, mYear, mMonth, mDay);
        mdatePickerDialog.show();
    }

    /**
     * Filters bookingList to entries on the given Gregorian date whose time slot is at least the
     * value AboutTimeClass returns for that day, then sorts them and resets the doctor step.
     */
    private void getDayClinicHour(int year,int month,int day) {
        int remindTime = AboutTimeClass.getRemindNowDayTime(year,month,day);
        clinicHourLists.clear();
        int count = 0;
        for (int i = 0; i < bookingList.size(); i++) {
            BookingItem item = bookingList.get(i);
            // The stored year plus 1911 must equal the Gregorian year passed in.
            if ((item.getYear()+1911) == year && item.getMonth() == month && item.getDay() == day
                    && item.getTime() >= remindTime){
                clinicHourLists.add(item);
                count++;
            }
        }

        if (count>0) {
            // Lexical order of department name, time index and doctor name joined, so rows group
            // by department, then slot, then doctor.
            Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                @Override
                public int compare(BookingItem o1, BookingItem o2) {
                    String dname1 = String.format(Locale.TAIWAN,"%s%d%s",o1.getDeptName(),o1.getTime(),o1.getDocName());
                    String dname2 = String.format(Locale.TAIWAN,"%s%d%s",o2.getDeptName(),o2.getTime(),o2.getDocName());

                    return dname1.compareTo(dname2);
                }
            });
            ImageButton button = findViewById(R.id.step2);
            if (nowType == 0) {
                button.setBackgroundResource(R.drawable.abooking0400);
            } else
                button.setBackgroundResource(R.drawable.bbooking0400);
            TextView nowStepTimeText = findViewById(R.id.step2Text);
            nowStepTimeText.setTextColor(Color.WHITE);
            nowStepTimeText.setText("");
            // A new day invalidates any earlier doctor choice, so the doctor step must be repeated
            // before confirm.
            isReady[1] = 0;
        }
        else{
            // Clearing the date flag blocks the doctor step until another date with entries is
            // picked.
            isReady[0] = 0;
            cf.showAlertDialog("門診時間錯誤", "該日期已經沒有可以設定提醒的門診資訊，請重新填寫");
        }
    }

    /**
     * Builds one row per clinicHourLists entry in list order so `which` indexes back into the same
     * list; an empty list gives a dialog with no rows.
     */
    private void getDoctorType1(ImageButton button) {
        String itemList[] = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            BookingItem dci = clinicHourLists.get(i);
            // The time slot is used as an index, the same index RemindHelper maps to an alarm
            // hour.
            String timeType = CommandPool.timeList[dci.getTime()];
            itemList[i] = String.format("%s %s %s 醫師",
                    dci.getDeptName(), timeType, dci.getDocName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("請選擇看診科別、時段與醫生");
        DialogInterface.OnClickListener itemselect = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                nowSelectItem = clinicHourLists.get(which);

                TextView step2Text = findViewById(R.id.step2Text);
                step2Text.setText(String.format("%s %s 醫師",
                        CommandPool.timeList[nowSelectItem.getTime()], nowSelectItem.getDocName()));
                step2Text.setTextSize(18);
                ImageButton setp2Button = findViewById(R.id.step2);
                setp2Button.setBackgroundResource(R.drawable.booking0402);
                setp2Button.setContentDescription(step2Text.getText());
                isReady[1] = 1;
            }
        };

        builder.setItems(itemList, itemselect);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens SelectNoDialog seeded with the last numbers; the callback stores both in step3, shows
     * them in the two text views in register-then-remind order and marks step 3 ready.
     */
    private void getNO(final ImageButton button) {
        SelectNoDialog.OnSelectNoDialogListener callback = new SelectNoDialog.OnSelectNoDialogListener() {
            @Override
            public void backValue(int registerNo, int remindNo) {
                button.setBackgroundResource(R.drawable.set040200);
                button.setContentDescription("12gsfoisjfoi");
                TextView step3Text = null;
                int[] id = {R.id.step3regist,
                        R.id.step3remind};
                step3[0] = registerNo;
                step3[1] = remindNo;
                String registerNos[] = new String[2];
                for (int i = 0; i < id.length; i++) {
                    step3Text = findViewById(id[i]);
                    step3Text.setTextColor(Color.WHITE);
                    step3Text.setText(String.valueOf(step3[i]));
                    registerNos[i] = step3Text.getText().toString();
                }
                isReady[2] = 1;
                // The spoken description is built from the texts just shown.
                String call="看診號碼為" + registerNos[0] + "號，提醒好碼為" + registerNos[1];
                button.setContentDescription(call);
            }
        };
        new SelectNoDialog(RemindDataSetup.this, callback, step3[0], step3[1]).show();
    }
}
