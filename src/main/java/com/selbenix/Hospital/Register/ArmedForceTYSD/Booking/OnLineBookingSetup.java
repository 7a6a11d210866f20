/*
 * Runs the online clinic-booking screen, where the user fills two steps in one of two orders: mode
 * 0 picks a date and then a clinic slot with its doctor, while mode 1 picks a doctor and then one
 * of that doctor's slots. onCreate covers the screen until the clinic-hour table and then the
 * information notices have loaded, which fills bookingList and doctorList. Button taps are routed
 * by numeric view tag through functionButton, and each step's dialog narrows clinicHourLists, sets
 * targetBookingItem and raises an isReady flag. Submitting needs both flags; it asks for
 * confirmation, queries a registration number, and on acceptance passes both items as JSON to the
 * data-input activity.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Booking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.his.request.GetInformation;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps all booking state in fields shared by the dialog callbacks, so every step reads what an
 * earlier step stored. changeFunctionArea is the one place that clears the step state.
 */
public class OnLineBookingSetup extends CommonFunctionCallBackActivity {

    /**
     * Candidates for the second step: in mode 0 the slots on the chosen date, in mode 1 every slot
     * of the chosen doctor. It is rebuilt by the first-step handlers and indexed directly by the
     * second-step dialogs.
     */
    private List<BookingItem> clinicHourLists;

    /**
     * Full online booking table from GetClinicHourTable; it stays null if that load fails.
     */
    private List<BookingItem> bookingList;
    /**
     * Slot chosen in the second step. It is read only after isReady[1] is 1, and both second-step
     * dialogs set it before raising that flag.
     */
    private BookingItem targetBookingItem;
    private RegNoItem targetRegNoItem;

    /**
     * Doctor entries of the form "department doctor"; getDoctorType2 splits them on a space and
     * matches both parts against bookingList.
     */
    private List<String> doctorList;

    private CommonFunction cf;
    /**
     * Booking order: 0 means date first, 1 means doctor first. It selects the handler for each
     * step button and the background images.
     */
    private int nowType;

    private String[] items;
    /**
     * Chosen date in mode 0 as year, zero-based month, day of month and a weekday index where
     * Sunday is 0. A year of 0 means no date yet, so the picker opens on tomorrow instead.
     */
    private final int[] step1 = {0,0,0,0};
    private final int[] step2 = {0,0,0};
    /**
     * Completion flags for step one and step two. Submission sums them and needs the sum to equal
     * the array length, meaning both are 1.
     */
    private final int[] isReady = {0,0};

    private TextView bookingMemo;
    private String bookingMemoString;

    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.onlinebookingsetup);
		int index;

        // The same CommonFunction instance handles dialogs, logging, service messages and the
        // go-to-next-page flag for the whole activity.
        cf = new CommonFunction(this.getClass().getSimpleName(),this, true, 2013, 1100);
        nowType = 0;
        clinicHourLists = new ArrayList<>();

		// 設定按鈕
		ImageButton btn[] = new ImageButton[7];
		// All seven buttons share one listener, which tells them apart by their numeric view tags,
		// not by these ids.
		int[] btn_id = new int[] { R.id.sure, R.id.cancel, R.id.about01, R.id.about02, R.id.ret, R.id.step1, R.id.step2 };
		for (index = 0; index < btn.length; index++) {
			btn[index] = (ImageButton) findViewById(btn_id[index]);
			btn[index].setOnClickListener(functionButton);
			// about01 starts selected, matching the initial nowType of 0, which changeFunctionArea
			// also shows by selecting the first of the two toggles.
			if(index==2)
				btn[index].setSelected(true); // 預值為選到第一項
		}

        bookingMemo = findViewById(R.id.memoArea);
        Drawable step1Background = ResourcesCompat.getDrawable(getResources(), R.mipmap.booking030001, null);
        if(step1Background != null) {
            // Makes the memo area as wide as the step-one background image so the text lines up
            // with the step buttons; the cast assumes that resource decodes to a bitmap.
            int width = ((BitmapDrawable) step1Background).getIntrinsicWidth();
            bookingMemo.setWidth(width);
        }
        bookingMemoString = "";
        bookingMemo.setText(bookingMemoString);

        // The cover stays up until loadInformation's callback runs, or until the table load fails,
        // so no step can start before bookingList and doctorList are set.
        showCover("", this.getString(R.string.data_loading_msg));
        GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
        getClinicHourTable.getData(new GetClinicHourTable.Callback() {
            @Override
            public void getClinicHourTable(boolean result) {
                // Information is fetched only after the clinic table has loaded, so on success
                // bookingList and doctorList are set by the time the cover is lifted.
                if(result){
                    bookingList = getClinicHourTable.getBookingItemListForOnlineBooking();
                    doctorList = getClinicHourTable.getDoctorList();
                    loadInformation();
                }else{
                    hideCover();
                    cf.showAlertDialog("", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
            }
        });
	}

    private void loadInformation(){
        GetInformation.getData(new GetInformation.Callback(){
            @Override
            public void result(boolean isSuccess, HashMap<String, InformationItem> informationItemHashMap) {
                // Puts back the initial memo text before the notices are applied, so a failed or
                // disabled Cinfo leaves the memo unchanged.
                bookingMemo.setText(bookingMemoString);
                if(isSuccess) {
                    InformationItem informationItem;

                    informationItem = informationItemHashMap.get("Creg");
                    // A notice is used only when it exists in the map and its API status is
                    // exactly "Y"; Creg becomes a blocking dialog and Cinfo becomes the memo text,
                    // rendered from HTML.
                    if(informationItem != null && informationItem.getApiStatus().equals("Y")) {
                        showBookingMemo(informationItem);
                    }

                    informationItem = informationItemHashMap.get("Cinfo");
                    if(informationItem != null && informationItem.getApiStatus().equals("Y")) {
                        String iContent = informationItem.getiContent();
                        bookingMemo.setText(Html.fromHtml(iContent, Html.FROM_HTML_MODE_COMPACT));
                    }
                }
                // Runs whether or not the information request succeeded, so a failed notice load
                // still frees the booking screen.
                hideCover();
            }
        });
    }

    private void showBookingMemo(InformationItem informationItem){
        String msg = informationItem.getiContent();
        // Not cancelable, so the user has to press the button to dismiss the notice.
        new AlertDialog.Builder(context).setTitle("").setMessage(Html.fromHtml(msg)).setNegativeButton("確定", null).setCancelable(false).show();
    }

    private void returnSelectPage(){
        finish();
    }

    /**
     * After the base restart handling, leaves this screen the same way the other exits do.
     */
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        returnSelectPage();
    }

	// 按鈕 Listener
	private final View.OnClickListener functionButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Every button needs a numeric tag, because parsing a missing or non-numeric tag
			// throws here.
			int b = Integer.parseInt(v.getTag().toString());
            int j;

			switch (b) {
                case 4:
                    // Submission: the flags sum to 2 only when both steps are done, so a single
                    // missing step gives the blank-field alert.
                    int isNextStepReady = 0;
                    for (j = 0; j < isReady.length; j++) {
                        isNextStepReady += isReady[j];
                    }
                    if (isNextStepReady == isReady.length) {
                        askForBooking(targetBookingItem);
                    } else {
                        cf.showAlertDialog("輸入錯誤", "各選項都不可空白，不便之處還請見諒，謝謝");
                    }
                    break;
                case 6:
                    // Tags 6 and 7 switch the booking order, and tag 5 keeps the order. All three
                    // go through changeFunctionArea, which wipes the current selections.
                    nowType = 0;
                    changeFunctionArea();
                    break;
                case 7:
                    nowType = 1;
                    changeFunctionArea();
                    break;
                case 5:
                    changeFunctionArea();
                    break;
                case 0:
                    // The first step button opens the date picker in mode 0 and the doctor list in
                    // mode 1.
                    if (nowType == 0) {
                        getDate((ImageButton) v);
                    } else {
                        getDoctorType2((ImageButton) v);
                    }
                    break;
                case 1:
                    // The second step depends on clinicHourLists, which only the first step fills,
                    // so it is refused until isReady[0] is set.
                    if (isReady[0] == 1) {
                        if (nowType == 0) {
                            getDoctorType1((ImageButton) v);
                        } else {
                            getDateType2((ImageButton) v);
                        }
                    } else {
                        cf.showAlertDialog("順序錯誤", "請先選擇看診日期");
                    }
                    break;
                default:
                    returnSelectPage();
                    break;
			}

		}
	};

    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    protected void onStop() {
        super.onStop();
        if(!cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    // 返回鍵 Listener
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back and home both close the screen. The key code is replaced before it reaches the
        // superclass so the superclass does not also act on a back key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, msg);
    }

    private void getDate(final ImageButton v) {
        Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
        final Calendar presentMoment = Calendar.getInstance(Locale.TAIWAN);
        Date now = new Date();
        presentMoment.setTime(now);
        // Reopens the picker on the previously chosen date. The month is stored zero-based, so an
        // index of 2 is written as "3" before the string is parsed.
        if (step1[0] > 0) {
            String dateString = step1[0] + "-";
            dateString += (step1[1] + 1) + "-";
            dateString += step1[2];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            try {
                Date date = dateFormat.parse(dateString);
                if (date != null) {
                    mCalendar.setTime(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            mCalendar.setTime(now);
            // With no earlier choice the picker starts on tomorrow, because same-day booking is
            // refused below.
            mCalendar.add(Calendar.DATE, 1);
        }
        int syear = mCalendar.get(Calendar.YEAR);
        int smonth = mCalendar.get(Calendar.MONTH);
        int sday = mCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final Calendar c = Calendar.getInstance();
                // c keeps the current time of day, so picking today puts c a few milliseconds
                // after presentMoment and it passes the past-date check. It then fails the
                // same-day check, because the difference divided by one day's milliseconds is 0. A
                // day before today fails the past-date check, and tomorrow gives a difference of
                // 1.
                c.set(year, monthOfYear, dayOfMonth);
                if(presentMoment.after(c)){
                    cf.showAlertDialog("日期錯誤", "選擇時間已過，請重新選擇");
                }else {

                    Date d1 = new Date(presentMoment.getTimeInMillis());
                    Date d2 = new Date(c.getTimeInMillis());
                    long diff = d2.getTime() - d1.getTime();
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    if (diffDays == 0) {
                        cf.showAlertDialog("日期錯誤", "不接受當日門診掛號，請重新選擇");
                    } else {
                        // **開放選取的日期
                        v.setBackgroundResource(R.drawable.booking0302);

                        TextView t = (TextView) findViewById(R.id.step1Text);
                        t.setTextColor(Color.WHITE);
                        int tmonth = monthOfYear + 1;
                        // The weekday label is looked up by Calendar's DAY_OF_WEEK, which runs
                        // from 1 for Sunday to 7 for Saturday.
                        t.setText(year + "年" + tmonth + "月" + dayOfMonth + "日" + CommandPool.weekday[c.get(Calendar.DAY_OF_WEEK)]);

                        step1[0] = year;
                        step1[1] = monthOfYear;
                        step1[2] = dayOfMonth;
                        // Stored zero-based from Sunday, so Sunday is 0 and Saturday is 6.
                        step1[3] = c.get(Calendar.DAY_OF_WEEK) - 1;
                        if (step1[3] < 0) {
                            step1[3] = 7;
                        }
                        v.setContentDescription(t.getText());
                        // Step one is marked done before the clinic lookup; getDayClinicHour sets
                        // it back to 0 when the date has no slots.
                        isReady[0] = 1;

                        c.get(Calendar.DAY_OF_WEEK);
                        if(bookingList.isEmpty()){
                            cf.showAlertDialog("請稍候", "目前尚未取得門診表，請稍候再試");
                        }else{
                            // Passes the one-based month, which is what getDayClinicHour compares
                            // against BookingItem months.
                            getDayClinicHour(year, tmonth, dayOfMonth);
                        }
                    }
                }
            }
        }, syear, smonth, sday);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", dialog);
        dialog.show();
    }

    private void getDayClinicHour(int year, int month, int day){
        clinicHourLists.clear();
        boolean success = false;
        for(int i=0; i < bookingList.size(); i++){
            BookingItem tmpItem = bookingList.get(i);
            // An item's year plus 1911 has to equal the picker's year, and its month is compared
            // one-based, for example month index 2 from the picker arrives here as 3.
            if(tmpItem.getYear() + 1911 == year && tmpItem.getMonth() == month && tmpItem.getDay() == day){
                clinicHourLists.add(tmpItem);
                success=true;
            }
        }

        if(success) {
            Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                @Override
                public int compare(BookingItem o1, BookingItem o2) {
                    // Sorts by one string made from department, time index and doctor, so slots
                    // group by department and then by time. For example department "A", time 2 and
                    // doctor "X" give the key "A2X".
                    String s1 = String.format(Locale.TAIWAN, "%s%d%s", o1.getDeptName(), o1.getTime(), o1.getDocName());
                    String s2 = String.format(Locale.TAIWAN, "%s%d%s", o2.getDeptName(), o2.getTime(), o2.getDocName());
                    return s1.compareTo(s2);
                }
            });

            ImageButton v2 = findViewById(R.id.step2);
            if (nowType == 0) {
                v2.setBackgroundResource(R.drawable.abooking0400);
            } else {
                v2.setBackgroundResource(R.drawable.bbooking0400);
            }

            TextView t2 = (TextView) findViewById(R.id.step2Text);
            t2.setTextColor(Color.WHITE);
            t2.setText("");

            // A new date makes any earlier second-step choice invalid, so the second step button
            // and text are reset and that step must be picked again.
            isReady[1] = 0;
        }else{
            isReady[0] = 0;
            cf.showAlertDialog("門診時間錯誤", "該時段無醫生門診資訊，請重新填寫");
        }
    }


    // 掛號選擇 Type 1
    private void getDoctorType1(final ImageButton v) {
        // Labels follow clinicHourLists order, so the index the dialog returns selects the same
        // item below.
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            BookingItem tmpItem = clinicHourLists.get(i);
            // The item's time value is used directly as an index into the shared time-label array.
            String tmpTime = CommandPool.timeList[tmpItem.getTime()];
            items[i] = String.format("%s %s %s %s 醫師", tmpItem.getDeptName(), tmpTime, tmpItem.getMemo(), tmpItem.getDocName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診科別、時段與醫生");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                targetBookingItem = clinicHourLists.get(item);
                TextView t = (TextView) findViewById(R.id.step2Text);
                t.setText(String.format("%s %s 醫師", CommandPool.timeList[targetBookingItem.getTime()], targetBookingItem.getDocName()));
                t.setTextSize(18);

                ImageButton v2 = findViewById(R.id.step2);
                v2.setBackgroundResource(R.drawable.booking0402);
                v2.setContentDescription(t.getText());
                // Both steps are now complete, so the submit button will accept the booking.
                isReady[1] = 1;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 掛號選擇 Type 2
    protected void getDoctorType2(final ImageButton v) {
        items = new String[doctorList.size()];
        for (int i = 0; i < doctorList.size(); i++) {
            items[i] = doctorList.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診醫師");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Splits on a single space: the first part must match the department and the
                // second the doctor name. A name that contains a space would not match.
                String dAry[] = doctorList.get(item).split(" ");
                clinicHourLists.clear();
                for(int i = 0; i < bookingList.size(); i++){
                    BookingItem tmpItem = bookingList.get(i);
                    if(tmpItem.getDeptName().equals(dAry[0]) && tmpItem.getDocName().equals(dAry[1])){
                        clinicHourLists.add(tmpItem);
                    }
                }

                if(clinicHourLists.size()>0) {
                    Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                        @Override
                        public int compare(BookingItem o1, BookingItem o2) {
                            // Orders by year, then month, then day, then time, using the key
                            // year*100000 + month*1000 + day*10 + time. For example month 3, day
                            // 15 and time 2 add 3000 + 150 + 2. The order is correct while time is
                            // below 10 and day and month are below 100.
                            return ((o1.getYear() * 100000) + (o1.getMonth() * 1000) + (o1.getDay() * 10) + o1.getTime()) -
                                    ((o2.getYear() * 100000) + (o2.getMonth() * 1000) + (o2.getDay() * 10) + o2.getTime());
                        }
                    });

                    TextView t1 = (TextView) findViewById(R.id.step1Text);
                    t1.setText(doctorList.get(item));
                    t1.setTextColor(Color.WHITE);

                    ImageButton v1 = findViewById(R.id.step1);
                    v1.setBackgroundResource(R.drawable.booking0302);
                    v1.setContentDescription(t1.getText());
                    isReady[0] = 1;
                } else{
                    // When the doctor has no slots, step one stays incomplete, so the second step
                    // button keeps refusing.
                    isReady[0] = 0;
                    cf.showAlertDialog("門診時間錯誤", "該時段無醫生門診資訊，請重新填寫");
                }

                // Whatever doctor is picked, the old second-step choice is dropped and must be
                // made again.
                ImageButton v2 = findViewById(R.id.step2);
                v2.setBackgroundResource(R.drawable.bbooking0400);
                TextView t2 = (TextView) findViewById(R.id.step2Text);
                t2.setTextColor(Color.WHITE);
                t2.setText("");
                isReady[1] = 0;
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getDateType2(final ImageButton v){
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            BookingItem tmpItem = clinicHourLists.get(i);
            String tmpTime = CommandPool.timeList[tmpItem.getTime()];
            // Lists each of the chosen doctor's slots with the date fields as stored in the item,
            // so the year appears without the 1911 offset used in getDayClinicHour.
            items[i] = String.format(Locale.TAIWAN, "%d/%d/%d %s %s %s", tmpItem.getYear(), tmpItem.getMonth(), tmpItem.getDay(), tmpItem.getWeekDayName(), tmpTime, tmpItem.getMemo());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診時間與時段");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                targetBookingItem = clinicHourLists.get(item);
                TextView t = (TextView) findViewById(R.id.step2Text);
                t.setText(String.format(Locale.TAIWAN,"%d年%d月%d日 %s %s診", targetBookingItem.getYear(),targetBookingItem.getMonth(),targetBookingItem.getDay() , targetBookingItem.getWeekDayName(), CommandPool.timeList[targetBookingItem.getTime()]));
                t.setTextSize(16);

                ImageButton v2 = findViewById(R.id.step2);
                v2.setBackgroundResource(R.drawable.booking0402);
                v2.setContentDescription(t.getText());
                // Marks step two done, which unlocks submission together with the doctor chosen in
                // step one.
                isReady[1] = 1;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //** 變更功能
    private void changeFunctionArea() {

        // ** 取得項目
        ImageButton b[] = new ImageButton[4];
        // Fetches the two order toggles and the two step buttons, in that order, so b[0] and b[1]
        // are the toggles and b[2] and b[3] are the steps.
        int btn_id[] = { R.id.about01, R.id.about02, R.id.step1, R.id.step2 };
        for (int i = 0; i < b.length; i++) {
            b[i] = (ImageButton) findViewById(btn_id[i]);
        }
        TextView t1 = (TextView) findViewById(R.id.step1Text);
        TextView t2 = (TextView) findViewById(R.id.step2Text);

        // ** 條件判斷
        if (nowType == 0) {
            b[0].setSelected(true);
            b[1].setSelected(false);
            // *** 掛號判斷
            b[2].setBackgroundResource(R.drawable.abooking0300);
            b[2].setContentDescription("選擇看診日期");
            b[3].setBackgroundResource(R.drawable.abooking0400);
            b[3].setContentDescription("選擇看診時段與醫師");

        } else {
            b[0].setSelected(false);
            b[1].setSelected(true);
            // *** 掛號判斷
            b[2].setBackgroundResource(R.drawable.bbooking0300);
            b[2].setContentDescription("選擇看診醫師");
            b[3].setBackgroundResource(R.drawable.bbooking0400);
            b[3].setContentDescription("選擇看診日期與時段");

        }

        // ** 清空相關參數值
        t1.setText("");
        t2.setText("");
        Arrays.fill(step1, 0);
        Arrays.fill(step2, 0);
        Arrays.fill(isReady, 0);
    }

    /**
     * Shows the item's own summary and waits for a second confirmation before any network request.
     */
    private void askForBooking(BookingItem bookingItem){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號確認");
        builder.setMessage(bookingItem.toAskBookingString());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkBooking();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void checkBooking() {
        // The cover is hidden at the end of the callback on every branch.
        showCover("讀取中", "等待該門診掛號資訊");
        ScheduleItem scheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean isSuccess, RegNoItem regNoItem) {
                if(isSuccess){
                    // A message id of "0" means a registration number was granted. Any other id
                    // shows the server's message and the booking goes no further.
                    if(regNoItem.getMsgId().equals("0")){
                        targetRegNoItem = regNoItem;
                        // Builds the reply text from the app name and the granted number, then
                        // shows it to the user for final acceptance.
                        String showBookingStringMsg= scheduleItem.getBookingMsg(getResources().getString(R.string.app_name), regNoItem.getdNo());
                        confirmBooking(showBookingStringMsg);

                    }else{
                        cf.showAlertDialog("", regNoItem.getCmsg());
                    }
                }else{
                    cf.showAlertDialog("", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    private void confirmBooking(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號回覆");
        builder.setMessage(msg);
        // Only the neutral button goes on to the data-input page; the negative button just closes
        // the dialog.
        builder.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoDataInputPage();
            }
        });
        builder.setNegativeButton("放棄掛號", null);
        builder.show();
    }

    private void gotoDataInputPage(){
        Intent it = new Intent();
        Gson gson = new Gson();
        it.setClass(context, OnLineBookingSetupDataInput.class);
        // Sends both selected items as JSON under fixed keys, so the receiving activity has to
        // read them with the same key strings.
        it.putExtra("booking item", gson.toJson(targetBookingItem));
        it.putExtra("reg no item", gson.toJson(targetRegNoItem));
        // Raising this flag before leaving makes onStop skip its service stop while the next page
        // is open.
        cf.setGoToNextPage(true);
        startActivityForResult(it, 2013);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen too when the data-input page reports success, whatever the request
        // code. Any other result returns to the current selections.
        if(resultCode== Activity.RESULT_OK){
            returnSelectPage();
        }
    }
}
