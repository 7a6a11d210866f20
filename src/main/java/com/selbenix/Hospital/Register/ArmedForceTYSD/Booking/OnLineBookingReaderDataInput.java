/*
 * Collects a patient's national ID and birth date, checks them, and looks up that patient's online
 * bookings. The four entry buttons are tagged "1001" to "1004", and inputDataDialog fills them one
 * at a time through a pop-up editor; on start, a logged-in user's details can instead be copied in
 * by initUserInfo. allFunctionkButtonlistener checks the four values, turns the Minguo birth year
 * into a Gregorian date, and passes the patient to queryBooking. successFlow either adds the found
 * bookings to the reminder list or opens the booking list page. Every exit goes through
 * returnSelectPage, which sets the next-page flag that onStop reads before stopping the service.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindDataList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key; when true, found bookings are added to reminders instead of shown, and
     * leaving the page reopens RemindDataList.
     */
    public static final String IS_FROM_REMIND = "is from remind";

    private CommonFunction cf;
    private RelativeLayout base;
    /**
     * Read once in onCreate from the launching intent and defaults to false, so a plain launch
     * takes the booking list path.
     */
    private boolean isFromRemind;
    private RemindHelper remindHelper;
    private UserItem newUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderdatainput);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2014, 1100);
        base = findViewById(R.id.base);
        // The reminder token is read from the "RemindPlst" preferences, and the literal string
        // "null" is used when no token is stored.
        SharedPreferences spUser = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
        String token1 = spUser.getString("token", "null");
        remindHelper = new RemindHelper(token1, context, "RemindPlst");
        isFromRemind = getIntent().getBooleanExtra(IS_FROM_REMIND, false);
        newUserInfo = Databall.Share().memberHelper.getLoginUserItem();
        // The prefill offer appears only when a login user exists; otherwise the fields start
        // empty and must be typed in.
        if(newUserInfo != null) {
            askUserName(newUserInfo.getName());
        }
    }

    /**
     * Sets the next-page flag first so the onStop that follows finish() skips stopService; the
     * page always closes, and only reminder launches reopen the list.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        cf.setGoToNextPage(true);

        if (isFromRemind) {
            intent.setClass(this, RemindDataList.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Staying off the service stop when another page of the app is opening lets that page keep
        // using the service.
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
        // Unlike onStop, this sends stopService on every pause without checking the next-page
        // flag.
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
        /* back and home keys leave the page; the key is then passed on as a different key code */
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity that returns RESULT_OK, such as OnLineBookingList started with request
        // 2014, closes this page as well.
        if (resultCode == RESULT_OK)
            returnSelectPage();
    }

    /**
     * Opens a modal editor for the tapped field button; the dialog's title, length limit and
     * keyboard depend on which button was tapped.
     */
    public void inputDataDialog(final View v) {
        //先取得版面配置檔
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(R.layout.datainputdialog, null);
        //建立對話盒
        AlertDialog.Builder dataInputDialog = new AlertDialog.Builder(context);
        dataInputDialog.setView(dialogView);
        //取得訊息顯示區，並放上對應內容
        final TextView title = dialogView.findViewById(R.id.textView1);
        //建立並取得使用者輸入的資料，並放上對應內容
        final EditText userInput = dialogView.findViewById(R.id.editTextDialogUserInput);
        // Button tags "1001" to "1004" map to indexes 0 to 3 (ID, year, month, day); a tag that is
        // not a number makes parseInt throw.
        final int tagIndex = Integer.parseInt(v.getTag().toString()) - 1001;
        switch (tagIndex) {
            case 0:
                title.setText("   請輸入身分證號   ");
                // Ten characters matches the exact ID length that the search check later requires.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 1:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                // Three digits are enough for the 0 to 200 Minguo year range that the search
                // accepts.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                userInput.setContentDescription("數字鍵盤類型用於數字輸入");
                title.setText("   請輸入國曆出生年   ");
                break;
            case 2:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setContentDescription("數字鍵盤類型用於數字輸入");
                title.setText("   請輸入出生月份   ");
                break;
            case 3:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setContentDescription("數字鍵盤類型用於數字輸入");
                title.setText("   請輸入出生日   ");
                break;

        }
        // With cancelling turned off, only the two buttons can close the dialog.
        dataInputDialog.setCancelable(false);
        dataInputDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String clearString;

                // The index was captured when the dialog was built, so the entry goes to the
                // button that opened it.
                switch (tagIndex) {
                    case 0:
                        TextView talk_Tw_Id = findViewById(R.id.idNO);
                        // The ID is written through R.id.idNO, not through v, and is upper-cased
                        // so a lowercase first letter still passes the check.
                        talk_Tw_Id.setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription("");
                        break;
                    case 1:
                        clearString = userInput.getText().toString();

                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        // The spoken label gives the year as a Minguo year, for example "民國80年"
                        // for input 80.
                        v.setContentDescription("民國" + clearString.toUpperCase() + "年");
                        break;
                    case 2:
                        clearString = userInput.getText().toString();

                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription(clearString.toUpperCase() + "月");
                        break;
                    case 3:
                        clearString = userInput.getText().toString();

                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription(clearString.toUpperCase() + "日");
                        break;
                    default:
                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dataInputDialog.create();

        alertDialog.show();
    }

    /**
     * Handles the page's action buttons by tag: 1 runs the search, 2 clears the fields, and any
     * other tag leaves the page.
     */
    public void allFunctionkButtonlistener(View view) {
        switch (Integer.parseInt(view.getTag().toString())) {
            case 1://開始查詢
            /* check user input data */
                String RegPatientItemString;
                String wrongMessage = "";
                StringBuilder temp = new StringBuilder();
                Button buttonTemp;

        /* tw ID */
                if (((Button) base.findViewWithTag("1001")).getText().length() == 10 && cf.isValidTWPID(((Button) base.findViewWithTag("1001")).getText().toString())) {
                    // A valid ID is stored followed by ":", and the date parts are appended after
                    // it; parsing later depends on this "ID:year-MM-dd" form.
                    temp.append(((Button) base.findViewWithTag("1001")).getText().toString()).append(":");
                } else if (((Button) base.findViewWithTag("1001")).getText().length() != 10) {
                    wrongMessage = "身分證長度不正確，請再確認一次";
                } else {
                    wrongMessage = "身分證驗證不正確，請檢查後再重新試一次";
                }

        /* year */
                buttonTemp = base.findViewWithTag("1002");
                // The starting values (-1000, -1, -1) fall outside the accepted ranges, so an
                // empty field is always rejected.
                int year = -1000;
                if (buttonTemp.getText().toString().length() > 0) {
                    year = cf.isNumeric(buttonTemp.getText().toString());
                }
                // Four-digit Gregorian years fall outside 0 to 200 and are rejected, which is why
                // the message asks for the Minguo year.
                if (year <= 200 && year >= 0)
                    temp.append(year);
                else if (wrongMessage.length() == 0) {
                    if (buttonTemp.getText().length() > 0)
                        wrongMessage = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", buttonTemp.getText());
                    else
                        wrongMessage = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                }

        /* month */
                buttonTemp = base.findViewWithTag("1003");
                int month = -1;
                if (buttonTemp.getText().toString().length() > 0) {
                    month = cf.isNumeric(buttonTemp.getText().toString());
                }
                // Months are zero-padded with dashes on both sides: month 3 becomes "-03-".
                if (month <= 12 && month >= 1)
                    temp.append(String.format(Locale.TAIWAN, "-%02d-", month));
                else if (wrongMessage.length() == 0) {
                    if (buttonTemp.getText().length() > 0)
                        wrongMessage = String.format("您所輸入的月份為%s,月份輸入不正確", buttonTemp.getText());
                    else
                        wrongMessage = "請輸入出生月份";
                }

        /* day */
                buttonTemp = base.findViewWithTag("1004");
                int day = -1;
                if (buttonTemp.getText().toString().length() > 0) {
                    day = cf.isNumeric(buttonTemp.getText().toString());
                }
                // The day is checked only against 1 to 31, not against the chosen month, so 31
                // with month 2 passes here.
                if (day <= 31 && day >= 1)
                    temp.append(String.format(Locale.TAIWAN, "%02d", day));
                else if (wrongMessage.length() == 0) {
                    if (buttonTemp.getText().length() > 0)
                        wrongMessage = String.format("您所輸入的出生日為%s,日期輸入不正確", buttonTemp.getText());
                    else
                        wrongMessage = "請輸入出生日";
                }

                if (wrongMessage.length() > 0) {
                    cf.showAlertDialog("驗證錯誤", wrongMessage);
                } else {
                    // The string is parsed only when every check passed, so it always holds the
                    // ":" and both dashes at this point.
                    RegPatientItemString = temp.toString();
                /* query bookings of this patient */
                    RegPatientItem regPatientItem = new RegPatientItem();
                    String[] temp_output1 = RegPatientItemString.split(":");
                    regPatientItem.setIDno(temp_output1[0]);
                    String[] temp_output2 = temp_output1[1].split("-");
                    // The Minguo year plus 1911 gives the Gregorian year: with year 80, month 3
                    // and day 7, temp is "ID:80-03-07" and the birth date becomes "1991-03-07".
                    regPatientItem.setBirth(String.format(Locale.TAIWAN, "%d-%s-%s", Integer.parseInt(temp_output2[0]) + 1911, temp_output2[1], temp_output2[2]));
                    queryBooking(regPatientItem);
                }

                break;
            case 2://清除
                // Clears the text of the buttons tagged 1001 to 1004; their content descriptions
                // are not reset.
                for (int i = 0; i < 4; i++)
                    ((Button) base.findViewWithTag(String.valueOf(i + 1001))).setText("");
                break;
            default:
                returnSelectPage();
                break;
        }
    }

    /**
     * Shows a waiting cover before the asynchronous query and hides it in the callback, whether
     * the query succeeded or failed.
     */
    private void queryBooking(final RegPatientItem regPatientItem) {
        showCover("查詢掛號", "掛號查詢進行中，請稍候。");
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean success, List<RegQueryBookingItem> bookingItems) {
                if (success) {
                    successFlow(regPatientItem, bookingItems);
                } else {
                    cf.showAlertDialog("", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    /**
     * Bookings whose status is "error" in any letter case are dropped; the rest are wrapped as
     * BookingItem.
     */
    private void successFlow(RegPatientItem regPatientItem, List<RegQueryBookingItem> bookingList) {
        List<BookingItem> _bookingList = new ArrayList<>();
        for (RegQueryBookingItem b : bookingList) {
            if(!b.getdStatus().equalsIgnoreCase("error")) {
                _bookingList.add(new BookingItem(b));
            }
        }
        // An empty result, including one where every booking had an error status, shows a notice
        // that only online bookings are listed.
        if (_bookingList.size() == 0) {
            cf.showAlertDialog("查詢掛號回覆", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        } else {
            if (isFromRemind) {
                // In reminder mode the bookings are handed to the reminder helper, and the page
                // closes straight away without showing a list.
                remindHelper.addToRemindList(_bookingList);
                returnSelectPage();
            } else {
                Intent intent = new Intent();
                Gson gson = new Gson();
                intent.setClass(context, OnLineBookingList.class);
                // Both objects travel to OnLineBookingList as Gson JSON strings under these exact
                // keys, so that page must use the same key names.
                intent.putExtra("reg patient item", gson.toJson(regPatientItem));
                intent.putExtra("booking list", gson.toJson(_bookingList));
                // Set before starting the next page so the resulting onStop does not stop the
                // service; request 2014 is the result that onActivityResult reacts to.
                cf.setGoToNextPage(true);
                startActivityForResult(intent, 2014);
            }
        }
    }

    private void askForPassword() {
    }

    /**
     * Offers to fill the form from the logged-in user; choosing cancel leaves the fields empty for
     * manual entry.
     */
    private void askUserName(String userName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(OnLineBookingReaderDataInput.this);
        dialog.setTitle("訊息提示");
        dialog.setMessage("請問是否以預設 "+userName + " 身份查詢掛號?");

        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initUserInfo();
            }
        });
        dialog.setNegativeButton("取消",null);
        dialog.show();
    }

    /**
     * Copies the ID and the birth year, month and day from the login user into the four buttons
     * and sets their text to black; these values are checked again only when the search runs.
     */
    private void initUserInfo(){
        Button userId = findViewById(R.id.idNO);
        userId.setContentDescription("");
        userId.setText(newUserInfo.getIdNumber());
        userId.setTextColor(Color.BLACK);

        Button userBirthYear = findViewById(R.id.birthday_Year);
        userBirthYear.setContentDescription("");
        // The stored year is written as it is, so the search accepts it only if it falls in the 0
        // to 200 Minguo range.
        userBirthYear.setText(String.valueOf(newUserInfo.getBirthdayYear()));
        userBirthYear.setTextColor(Color.BLACK);

        Button userBirthMonth = findViewById(R.id.birthday_Month);
        userBirthMonth.setContentDescription("");
        userBirthMonth.setText(String.valueOf(newUserInfo.getBirthdayMonth()));
        userBirthMonth.setTextColor(Color.BLACK);
        userBirthMonth.setContentDescription("");

        Button userBirthDay = findViewById(R.id.birthday_Day);
        userBirthDay.setText(String.valueOf(newUserInfo.getBirthdayDay()));
        userBirthDay.setTextColor(Color.BLACK);
    }

}
