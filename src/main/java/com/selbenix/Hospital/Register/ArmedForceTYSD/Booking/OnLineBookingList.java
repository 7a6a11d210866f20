/*
 * Shows the patient's online outpatient bookings and lets the user cancel one that is not for
 * today. The patient and the starting list arrive as JSON intent extras. Tapping a row, or the
 * cancel button once a row is selected, leads to a confirmation dialog. A cancel request then goes
 * through BookingTool, and on success the reminder is removed and the list is re-queried and
 * redrawn. If the re-query finds no bookings, the page closes back to the caller with RESULT_OK.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegCancelBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingList extends CommonFunctionCallBackActivity {

    public final static String REG_PATIENT_ITEM = "reg patient item";
    public final static String BOOKING_LIST = "booking list";
    private CommonFunction cf;
    private ListView base;

    /**
     * Rows are drawn straight from this list, so it is replaced as a whole after each successful
     * re-query and showData is called again.
     */
    private List<BookingItem> bookingList;
    private RegPatientItem regPatientItem;
    /**
     * Index of the last tapped row; showData resets it to -1 so the cancel button does nothing
     * until a row is tapped again.
     */
    private int nowSelectIndex;
    private RemindHelper remindHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderlist);

        // The CommonFunction helper is shared by every lifecycle method below, so it must exist
        // before onStart runs.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false,2011, 1100);
        cf.sendMessageToService(CommandPool.keepAlive);

        Gson gson = new Gson();
        regPatientItem = gson.fromJson(getIntent().getStringExtra(REG_PATIENT_ITEM), RegPatientItem.class);
        bookingList = gson.fromJson(getIntent().getStringExtra(BOOKING_LIST), new TypeToken<List<BookingItem>>() {}.getType());
        String tokenPlist = "RemindPlst";
        // The push token is read from the "RemindPlst" preferences, falling back to the text
        // "null". RemindHelper uses that same store to keep reminders that are dropped after a
        // cancellation.
        SharedPreferences remindPlstKey = context.getSharedPreferences(tokenPlist, MODE_PRIVATE);
        String token = remindPlstKey.getString("token", "null");
        remindHelper = new RemindHelper(token, context, "RemindPlst");
        base = (ListView ) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is stored before the confirmation so that the cancel button (tag 1014)
                // can act on the same row later.
                nowSelectIndex = i;
                view.setSelected(true);

                BookingItem item =bookingList.get(i);
                makeSureCancelBooking(item);
            }
        });

        showData();
    }

    /**
     * Both the back/home keys and the empty-result dialog end here, so the caller always sees
     * RESULT_OK.
     */
    private void returnSelectPage() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        if(cf!=null) {
            // Marking go-to-next-page makes onStop send stopService as this activity finishes.
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent on stop only when leaving for another page; onPause sends it
        // regardless.
        if(cf.isGoToNextPage()){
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
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( (keyCode == KeyEvent.KEYCODE_BACK)
                ||(keyCode == KeyEvent.KEYCODE_HOME))
        {
            returnSelectPage();
            // After finishing, the key code is swapped for a plain digit so the superclass sees
            // neither Back nor Home.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void allFunctionkButtonlistener(View v) {
        // The clicked view's tag must be an integer string, or parseInt throws. 1014 cancels the
        // selected row, and any other tag leaves the page.
        int k = Integer.parseInt(v.getTag().toString());
        switch(k)
        {
            default:
                returnSelectPage();
                break;
            case 1014:  //cancel the selected booking
                // The guard skips the action when no row is selected (-1) or the list is empty.
                if((nowSelectIndex>-1)&&(bookingList.size()!=0)){
                    BookingItem item =bookingList.get(nowSelectIndex);
                    makeSureCancelBooking(item);
                }

                break;
        }

    }

    private void makeSureCancelBooking(BookingItem item) {
        // Same-day bookings only get an explanatory alert; every other date goes on to the
        // confirmation dialog.
        if(AboutTimeClass.isToday(item.getYear(), item.getMonth(), item.getDay())){//當日掛號
            cf.showAlertDialog("取消掛號確認", "當日掛號不可取消。");
        }else{
            confirmCancelBooking(item);
        }
    }

    private void confirmCancelBooking(final BookingItem bookingItem) {
        // For example, month 5, day 3, department A and doctor B give a question about cancelling
        // the 5/3 booking with doctor B of department A.
        String Message = String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?", bookingItem.getMonth(), bookingItem.getDay(), bookingItem.getDeptName(), bookingItem.getDocName());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("取消掛號確認");    //settitle
        builder.setMessage(Message);    //setmessage

        // Only the neutral button sends the cancel request. The positive button just dismisses,
        // and setCancelable(false) stops back or outside taps from closing the dialog.
        builder.setNeutralButton("確定取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBooking(bookingItem);
            }
        });
        builder.setPositiveButton("離開", null);
        builder.setCancelable(false);
        builder.show();
    }

    private void cancelBooking(final BookingItem bookingItem) {
        // The loading cover stays up until the callback, which hides it on every branch.
        showCover("", getString(R.string.data_loading_msg));
        BookingTool.cancelBooking(regPatientItem, bookingItem.getRegQueryBookingItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void cancelBookingResult(boolean isSuccess, RegCancelBookingItem regCancelBookingItem) {
                if(isSuccess) {
                    // isSuccess covers only the transport. A reply whose msgId is "0" means the
                    // cancel was accepted, and any other msgId shows the server's message text.
                    if (regCancelBookingItem.getMsgId().equals("0")) {//取消掛號成功
                        cancelBookingSuccessFlow(bookingItem);
                    }
                    else {
                        cf.showAlertDialog("",regCancelBookingItem.getCmsg());
                    }
                }
                else {
                    cf.showAlertDialog("","發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    private void cancelBookingSuccessFlow(BookingItem bookingItem){
        // The local reminder is removed before the dialog, so it is gone even if the user never
        // presses OK.
        remindHelper.remindListRemove(bookingItem); //移除此筆提醒
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("您〔成功〕的取消了本次的網路預約掛號")
                .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-querying after OK refreshes the list from the server rather than
                        // deleting the row locally.
                        queryBooking();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void queryBooking() {
        showCover("", getString(R.string.data_loading_msg));
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isSuccess, List<RegQueryBookingItem> regQueryBookingItemList) {
                if(isSuccess) {
                    queryBookingSuccessFlow(regQueryBookingItemList);
                }
                else {
                    cf.showAlertDialog("","發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    private void queryBookingSuccessFlow(List<RegQueryBookingItem> regQueryBookingItemList){
        // Each server item is wrapped as a BookingItem. A non-empty result replaces the list and
        // redraws it, while an empty one shows a dialog whose only button leaves the page.
        if(regQueryBookingItemList.size() != 0) {//有查到東西
            List<BookingItem> regQueryBookingList = new ArrayList<>();
            for(RegQueryBookingItem item: regQueryBookingItemList) {
                BookingItem bookingItem = new BookingItem(item);
                regQueryBookingList.add(bookingItem);
            }
            bookingList = regQueryBookingList;
            showData();
        }
        else {//沒有掛號資訊
            showAlertDialogReturn("","查無掛號資訊\n" +
                    "這裡僅會列出經由網路掛號處理的資料，\n" +
                    "您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        }
    }

    private void showAlertDialogReturn(String title, String Message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);    //settitle
        builder.setMessage(Message);    //setmessage

        builder.setNeutralButton("確定", new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                returnSelectPage();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showData() {
        nowSelectIndex = -1;
        // The array holds only nulls; it gives the adapter its row count. For example, 3 bookings
        // produce 3 rows, and getView reads the real data from bookingList.
        String[]tmpList = new String[bookingList.size()];
        MyCustomAdapter unitAdapter = new MyCustomAdapter(this,R.layout.bookingreaderitem,tmpList);

        base.setAdapter(unitAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[]objects){
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView(int position,View convertView, ViewGroup parent){
            // A fresh row is inflated on every call, and convertView is not reused. Fields are
            // found by the tags "2001" to "2006".
            View result = getLayoutInflater().inflate(R.layout.bookingreaderitem, parent,false);
            TextView txtView;
            BookingItem item =bookingList.get(position);
            txtView = (TextView)result.findViewWithTag("2001");
            txtView.setText(String.format(Locale.TAIWAN, "%d", item.getRegisterNo()));
            txtView = (TextView)result.findViewWithTag("2002");
            txtView.setText(String.format(Locale.TAIWAN, "%d年%d月%d日", item.getYear(), item.getMonth(), item.getDay()));
            txtView = (TextView)result.findViewWithTag("2003");
            // getTime() is used as an index into CommandPool.timeList, so it must fall within that
            // array's bounds.
            txtView.setText(CommandPool.timeList[item.getTime()]);
            txtView = (TextView)result.findViewWithTag("2004");
            txtView.setText(item.getDeptName());
            txtView = (TextView)result.findViewWithTag("2005");
            txtView.setText(item.getRoomID());
            txtView = (TextView)result.findViewWithTag("2006");
            txtView.setText(item.getDocName());

            return result;
        }
    }

}
