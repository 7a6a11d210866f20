/*
 * Takes over the DrugBookingHelper that step 1 left in share and handles its reply codes in
 * getMessageFromSubClass: 102 means the prescription list is ready, 104 and 105 answer a booking
 * and a cancel, and -1 and -2 are failures. A request starts from a row's button through
 * selectDate or confirmCancel, which record the prescription in nowSelectSign and show a blocking
 * progress dialog. The matching reply closes the dialog, updates reminders from
 * helper.resMedDataBack and asks for the list again, and the 102 that follows redraws the rows.
 * Every exit goes through returnSelectPage.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.DrugsBooking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.drugs.DrugsDateItem;
import com.dradetor.mobile.register.common.libary.data.drugs.ResMedData;
import com.dradetor.mobile.register.common.libary.data.drugs.ResMedDataBack;
import com.dradetor.mobile.register.common.libary.data.drugs.SlowSign;
import com.dradetor.mobile.register.common.libary.subfunction.DrugBookingHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Step 2 of the chronic-prescription refill: lists the prescriptions the shared DrugBookingHelper
 * fetched for the patient of step 1. A prescription not yet booked offers the allowed days (its
 * refill period from the earliest bookable day on, without holidays); a booked one can be
 * cancelled. A booking sets the helper's refill reminders, a cancel removes them, and after either
 * the list is fetched again so it shows what the server stored. Leaving returns RESULT_OK, which
 * closes step 1 too.
 */
public class DrugsBookingList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {

    // UI
    private ListView base;

    // Common
    private CommonFunction cf;
    /**
     * Progress dialog of the request in progress; it is null until the first request and is
     * dismissed by getMessageFromSubClass on any reply.
     */
    public ProgressDialog statusShower = null;

    // Data
    private DrugBookingHelper helper;
    // The prescription of the booking or cancel in progress.
    private SlowSign nowSelectSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drugbookinglist);
        // The lifecycle and key handlers below all use cf, so it is made before anything else
        // here.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2046, 1100);
        base = (ListView) findViewById(R.id.base);

        // The helper was made by step 1; its answers come here until step 1 takes it back.
        helper = share.drugBookingHelper;
        // From here on, the helper's reply codes reach getMessageFromSubClass; showData then draws
        // the list the helper already holds, without a new request.
        helper.changParent(this);
        showData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only returnSelectPage sets this flag, so the service is stopped here when the page is
        // left any other way, such as by switching apps.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // Sent on every pause whatever the flag; onResume runs checkService when the page comes
        // back.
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
        switch (keyCode) {
            // Back and Home both leave through returnSelectPage; KEYCODE_0 is then passed to the
            // superclass so that it does not also act on the original key.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void returnSelectPage() {
        // Set first so that onStop, which runs after finish, leaves the service running.
        cf.setGoToNextPage(true);
        setResult(RESULT_OK);
        finish();
    }

    public void allFunctionkButtonlistener(View v) {
        // Only the back button (tag 0) is on this page.
        returnSelectPage();
    }

    public void showData() {
        // A copy: the helper refills its list from a worker thread on the next query.
        base.setAdapter(new SlowSignAdapter(new ArrayList<SlowSign>(helper.slowSignList)));
    }

    /**
     * Turns yyyyMMdd into yyyy/MM/dd, e.g. "20250522" into "2025/05/22"; a null string or one
     * shorter than eight characters throws.
     */
    private static String showDate(String date) {
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    private void selectDate(final SlowSign sign) {
        // The holiday days, as yyyyMMdd strings, are the days left out of the offered list.
        String[] exceptDates = new String[helper.natHolidayList.size()];
        for (int i = 0; i < exceptDates.length; i++) {
            exceptDates[i] = helper.natHolidayList.get(i).getsDate();
        }
        final ArrayList<DrugsDateItem> dates;
        String[] names;
        try {
            // The helper lists the days between start and end; each item's value is yyyyMMdd and
            // keeps the same index in names.
            dates = helper.getAllDateBetween2Date(sign.getsStartDate(), sign.getsEndDate(), exceptDates);
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            SimpleDateFormat weekDay = new SimpleDateFormat("EEEE", Locale.TAIWAN);
            names = new String[dates.size()];
            for (int i = 0; i < names.length; i++) {
                String value = dates.get(i).getDateValue();
                // Each label reads like "2025/05/22 星期四": the day is parsed back into a Date to
                // get its full weekday name in the Taiwan locale.
                names[i] = showDate(value) + " " + weekDay.format(in.parse(value));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇領藥日期");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in names, and dates is in the same order, so the
                // day on the tapped label is the one booked.
                startResMed(sign, dates.get(which).getDateValue());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void startResMed(SlowSign sign, String date) {
        // Kept for the 104 reply, which needs this prescription's sn as the reminder id.
        nowSelectSign = sign;
        // The dialog is indeterminate and not cancelable, so the user waits for the reply that
        // dismisses it.
        statusShower = ProgressDialog.show(this, "慢箋掛號", "預約作業進行中，請稍候", true, false);
        helper.startResMed(new ResMedData(helper.patient, sign, date, ResMedData.TYPE_BOOK));
    }

    private void confirmCancel(final SlowSign sign) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消預約");
        // Only booked rows call this, so sResDate holds the booked day; the same value is sent as
        // the date of the cancel request.
        builder.setMessage(String.format("確定要取消 %s 的慢箋領藥預約?", showDate(sign.getsResDate())));
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set only once the user confirms, so closing the dialog with 取消 leaves the
                // earlier selection as it was.
                nowSelectSign = sign;
                statusShower = ProgressDialog.show(DrugsBookingList.this, "慢箋掛號", "取消作業進行中，請稍候", true, false);
                helper.cancelResMed(new ResMedData(helper.patient, sign, sign.getsResDate(), ResMedData.TYPE_CANCEL));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /** The reminders of a booked day: on the day, and the day before. */
    private void setRemind(int remindID, String date) {
        // The reply's date, e.g. "20250522", gives month 5 and day 22; parseInt drops the leading
        // zero, so the text reads (5/22).
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        try {
            // remindID is the prescription's sn, the same id that localNotificationCancel gets on
            // a cancel; a ParseException is only printed, and no reminder is set.
            helper.localNotificationCreate(remindID, date,
                    String.format(Locale.TAIWAN, "提醒您今日(%d/%d)為慢箋預約領藥日，請攜帶健保卡至藥局領藥", month, day),
                    String.format(Locale.TAIWAN, "提醒您明日(%d/%d)為慢箋預約領藥日，請記得前往藥局領藥", month, day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    @Override
    public void getMessageFromSubClass(int parserID) {
        // Every reply passes here, including the 102 that follows a booking or cancel, so the
        // dialog is closed however the request ends.
        if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();

        switch (parserID) {
            case -1:
                cf.ShowAlertDialog("錯誤", "尚未取得資訊，請檢查網路連線是否可以使用並稍候再試!!", 0);
                break;
            case -2:
                cf.ShowAlertDialog("回覆", "預約作業未完成，請稍候再試。", 0);
                break;
            case 102:
                // 102 answers getSlowSignList, including the call sent after each booking or
                // cancel; the rows are rebuilt from a fresh copy of the list.
                showData();
                break;
            case 104:
            case 105:
                // 104 is the booking reply and 105 the cancel reply; both read the same result
                // object, and nowSelectSign is the prescription whose request led here.
                ResMedDataBack back = helper.resMedDataBack;
                if (back.isSuccess()) {
                    if (parserID == 104) {
                        // The reminder uses the day the server returned, not the one picked in the
                        // dialog.
                        setRemind(nowSelectSign.getSn(), back.getsResDate());
                    } else {
                        // Reminders are removed only when the server confirms the cancel; a cancel
                        // that fails keeps them.
                        helper.localNotificationCancel(nowSelectSign.getSn());
                    }
                }
                // The server's message is shown whether or not the request succeeded.
                cf.ShowAlertDialog(parserID == 104 ? "預約領藥" : "取消預約", back.getsMsg(), 0);
                // The list is read again so it shows the server's state.
                helper.getSlowSignList();
                break;
            default:
                break;
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray jSONArray) {

    }

    /**
     * Rows are recycled through cv, so each text, visibility, background and click listener is set
     * again in both branches below; without that, a reused row would keep another prescription's
     * button action.
     */
    private class SlowSignAdapter extends ArrayAdapter<SlowSign> {

        SlowSignAdapter(ArrayList<SlowSign> objects) {
            super(DrugsBookingList.this, R.layout.drugbookinglistitem, objects);
        }

        @Override
        public View getView(int pos, View cv, ViewGroup parent) {
            if (cv == null) {
                cv = getLayoutInflater().inflate(R.layout.drugbookinglistitem, parent, false);
            }
            // Final so that the click listeners below act on this row's prescription.
            final SlowSign sign = getItem(pos);
            ((TextView) cv.findViewById(R.id.deptName)).setText(
                    String.format("%s　%s 醫師", sign.getsDeptName(), sign.getsDocName()));
            ((TextView) cv.findViewById(R.id.visitInfo)).setText(String.format(Locale.TAIWAN,
                    "開立日期 %s　第%d次領藥（共%d次）", showDate(sign.getsVisitDate()), sign.getiTimes(), sign.getiTotal()));
            ((TextView) cv.findViewById(R.id.dateRange)).setText(String.format("可預約期間 %s ~ %s",
                    showDate(sign.getsStartDate()), showDate(sign.getsEndDate())));
            TextView resDate = (TextView) cv.findViewById(R.id.resDate);
            TextView remindState = (TextView) cv.findViewById(R.id.remindState);
            Button action = (Button) cv.findViewById(R.id.actionButton);
            if (sign.isBooked()) {
                resDate.setText("預約領藥日 " + showDate(sign.getsResDate()));
                remindState.setText("已設定領藥提醒");
                // The reminder line shows only when the helper reports a notification for this sn,
                // which a successful booking sets up through setRemind.
                remindState.setVisibility(helper.isNotificationVisible(sign.getSn()) ? View.VISIBLE : View.GONE);
                action.setText("取消預約");
                action.setBackgroundResource(R.drawable.btn_secondary);
                action.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmCancel(sign);
                    }
                });
            } else {
                resDate.setText("尚未預約");
                remindState.setVisibility(View.GONE);
                action.setText("預約領藥");
                action.setBackgroundResource(R.drawable.btn_action);
                action.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectDate(sign);
                    }
                });
            }
            return cv;
        }
    }
}
