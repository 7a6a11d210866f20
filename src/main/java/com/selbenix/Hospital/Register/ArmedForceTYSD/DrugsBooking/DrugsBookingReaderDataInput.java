/*
 * Collects a patient's ID number and a three-part birth date (year of up to three digits, month,
 * day), checks them, and starts a drug booking query through a DrugBookingHelper kept on the
 * shared Application object. onCreate asks the helper for memo text behind a progress dialog.
 * getMessageFromSubClass handles results by code: 101 shows the memo and offers to prefill the
 * logged-in user's data, and 102 opens DrugsBookingList when the helper's slowSignList is
 * non-empty. Field buttons open inputDataDialog to edit one value each, and
 * allFunctionkButtonlistener validates, clears or leaves the page. The statusShower dialog field
 * is reused for both the memo load and the query.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.DrugsBooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.DrugBookingHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class DrugsBookingReaderDataInput extends CommonFunctionCallBackActivity implements GetInternetDataCallBack{
    // Context, System
    final Context context = this;

    // UI
    private RelativeLayout base;
    
    // Common
    private CommonFunction cf;
    /**
     * Holds whichever progress dialog is current (memo load or query); onDestroy, ShowAlertDialog
     * and getMessageFromSubClass dismiss it only when it is non-null and showing.
     */
    public ProgressDialog statusShower = null;
    /**
     * Application-wide object; its drugBookingHelper field carries the helper and patient data
     * between this page and DrugsBookingList.
     */
    private ApplicationShare share;
    
    // Parmeter
    private ArrayList<String> inputParamenter;

    // Data
    private UserItem newUserInfo;
    
    // others
    int[] allInput = { 0, 0, 0, 0 };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drugbookingdatainput);
        inputParamenter = new ArrayList<String>();
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2045, 1100);
        base = (RelativeLayout) findViewById(R.id.base);
        share = (ApplicationShare) getApplication();
        
        // Cancelling this dialog by back key or outside touch calls cancel, which dismisses it and
        // closes the page, so the user cannot stay here without the memo load.
        statusShower = ProgressDialog.show(this, "", "注意事項載入中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);

            }
        });
        statusShower.setCanceledOnTouchOutside(true);
        
        // May be null when no one is logged in; the 101 handler checks it before offering the
        // prefill prompt.
        newUserInfo = Databall.Share().memberHelper.getLoginUserItem();
        
        // The helper lives on the Application object, so a helper left from an earlier visit is
        // reused and only re-pointed at this activity instead of being rebuilt.
        if(share.drugBookingHelper == null){
            share.drugBookingHelper = new DrugBookingHelper(this);
        }
        else{
            share.drugBookingHelper.changParent(this);
        }
        // The memo result is handled in getMessageFromSubClass under code 101.
        share.drugBookingHelper.getMemoList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service is stopped here only when the page is being left without going forward;
        // returnSelectPage and the 102 branch set the flag that skips it.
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
        cf.sendMessageToService(CommandPool.stopService);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // BACK falls through to HOME, so both leave the page; the key code is then swapped for
            // KEYCODE_0 before calling super, so the system's default back handling does not run
            // as well.
            case KeyEvent.KEYCODE_BACK:

            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the go-to-next-page flag before finishing, so onStop does not send stopService for this
     * exit.
     */
    public void returnSelectPage() {
        Intent mIntent = new Intent();
        cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child page may have used the shared helper, so this activity is handed back to it
        // through changParent before anything else.
        share.drugBookingHelper.changParent(this);
        // RESULT_OK from DrugsBookingList closes this page too; any other result leaves the form
        // open for another query.
        if (resultCode == Activity.RESULT_OK) {
            this.finish();
        }
    }

  
    
    /**
     * The button's tag picks the action: 1 validates and submits, 2 clears the form, anything else
     * leaves the page. Each break inside case 1 leaves the switch with errorMessage set, so only
     * the first failing field is reported.
     */
    public void allFunctionkButtonlistener(View v) {

        int id = Integer.parseInt(v.getTag().toString());

        String errorMessage = "";
        StringBuilder builder = new StringBuilder();

        switch (id) {
            case 1:
                // check list 若完全正確就送Query
                inputParamenter.clear();
                // The ID must be exactly 10 characters and pass cf.isValidTWPID; it is stored on
                // the helper's patient right away, even if a later birth field fails.
                TextView idView = (TextView) base.findViewWithTag("1001");
                HashMap<String, String> result = new HashMap<String, String>();
                // check id
                if (idView.getText().length() == 10) {
                    if (cf.isValidTWPID(idView.getText().toString())) {
                        // valid id
                        share.drugBookingHelper.patient.setsIdno(idView.getText().toString());
                    }
                    else {
                        // invalid id
                        errorMessage = "身分證驗證不正確，請檢查後再重新試一次";
                        break;
                    }
                }
                else {
                    errorMessage = "身分證長度不正確，請再確認一次";
                    break;
                }

                Button year = (Button) base.findViewWithTag("1002");
                // Stays -1 for an empty field, which fails the 0..200 range check. The year is
                // zero-padded to three digits, so 85 becomes "085"; a four-digit value such as
                // 1996 is over 200 and rejected.
                int yearNum = -1;
                if (year.getText().toString().length() > 0) {
                    yearNum = cf.isNumeric(year.getText().toString());
                }
                if (yearNum <= 200 && yearNum >= 0) {
                    builder.append(String.format("%03d", yearNum));
                }
                else {
                    if (year.getText().length() > 0) {
                        errorMessage = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", year.getText());
                    }
                    else {
                        errorMessage = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                    }
                    break;
                }

                Button month = (Button) base.findViewWithTag("1003");
                // Month must be 1..12 and day below must be 1..31, each padded to two digits; with
                // year 85, month 3 and day 7 the builder holds "0850307". The day is not checked
                // against the month.
                int monthNum = -1;
                if (month.getText().toString().length() > 0) {
                    monthNum = cf.isNumeric(month.getText().toString());
                }
                if (monthNum <= 12 && monthNum >= 1) {
                    builder.append(String.format("%02d", monthNum));
                }
                else {
                    if (month.getText().length() > 0) {
                        errorMessage = String.format("您所輸入的月份為%s,月份輸入不正確", month.getText());
                    }
                    else {
                        errorMessage = "請輸入出生月份";
                    }
                    break;
                }

                Button day = (Button) base.findViewWithTag("1004");
                int dayNum = -1;
                if (day.getText().toString().length() > 0) {
                    dayNum = cf.isNumeric(day.getText().toString());
                }
                if (dayNum <= 31 && dayNum >= 1) {
                    builder.append(String.format("%02d", dayNum));
                }
                else {
                    if (day.getText().length() > 0) {
                        errorMessage = String.format("您所輸入的出生日為%s,日期輸入不正確", day.getText());
                    }
                    else {
                        errorMessage = "請輸入出生日";
                    }
                    break;
                }

                break;
                case 2:
                    ((TextView) findViewById(R.id.idNO)).setText("");
                    allInput[0] = 0;
                    // The loop clears the year, month and day buttons at tags 1002 to 1004; the ID
                    // lives in the idNO text view, cleared just above.
                    for (int ii = 1; ii < 4; ii++) {
                        ((Button)base.findViewWithTag(String.valueOf(1001+ii)) ).setText("");
                        allInput[ii] = 0;
                    }
                    return;

                default:
                    returnSelectPage();
                    return;
                    
        }

        // Reached only from case 1, since cases 2 and default return early; a non-empty message
        // means validation failed and no query is sent.
        if (errorMessage.length() > 0) {
            ShowAlertDialog("驗證錯誤", errorMessage);
        }
        else {
            statusShower = ProgressDialog.show(this, "慢箋掛號", "慢箋資訊查詢進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);

                }
            });
            // Unlike the memo dialog, an outside touch does not cancel the query dialog; only the
            // back key triggers cancel and leaves the page.
            statusShower.setCanceledOnTouchOutside(false);
            // The birth string goes into the patient record before getSlowSignList, whose result
            // arrives as code 102.
            share.drugBookingHelper.patient.setsBirth(builder.toString());
            share.drugBookingHelper.getSlowSignList();
        }

    }

    /**
     * Opens an editor for the field whose tag is v's tag; tags 1001 to 1004 map to indexes 0 to 3,
     * which choose the prompt, the length limit (10, 3, 2, 2) and the numeric keypad for the date
     * fields.
     */
    public void inputDataDialog(final View v) {
        if (v == null)
            return;

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set the input layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);

        final TextView tv = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Parsed from the tag here and used by the OK handler, which runs after this method has
        // returned.
        final int tagIndex = Integer.parseInt(v.getTag().toString()) - 1001;
        // set dialog message
        switch (tagIndex) {
            case 0:
                tv.setText("   請輸入身分證號   ");
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

                break;

            case 1:
                userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
                tv.setText("   請輸入國曆出生年   ");

                break;

            case 2:
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
                userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
                tv.setText("   請輸入出生月份   ");

                break;

            case 3:
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
                userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
                tv.setText("   請輸入出生日   ");
                break;

            default:

                break;
        }

        // Not cancelable, so the dialog closes only through OK or Cancel.
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String tempString = userInput.getText().toString();

                switch (tagIndex) {
                    case 0: // ID
                        ((TextView) findViewById(R.id.idNO)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription("");
                        break;
                    case 1: // Year
                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        // The content description gives the year, month or day with its unit as a
                        // readable phrase for accessibility services.
                        v.setContentDescription("民國" + tempString.toUpperCase() + "年");
                        break;

                    case 2: // Month
                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription(tempString.toUpperCase() + "月");
                        break;

                    case 3: // Day
                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        v.setContentDescription(tempString.toUpperCase() + "日");
                        break;

                    default:
                        ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                        break;
                }
                // A blank or all-space entry still replaces the field text but does not set the
                // field's flag in allInput.
                if (!userInput.getText().toString().trim().equals("")) {
                    allInput[Integer.parseInt(v.getTag().toString()) - 1001] = 1;
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Used by both progress dialogs' cancel listeners; the boolean argument is not read.
     */
    protected void cancel(boolean b) {
        statusShower.dismiss();
        returnSelectPage();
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

    /**
     * Closes any progress dialog first so the alert is not left behind it; the OK button only
     * dismisses the alert.
     */
    private void ShowAlertDialog(String title, String msg) {
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Offered once the memo is shown; OK copies the logged-in user's data into the form, Cancel
     * leaves the form as it is.
     */
    private void askUserName(final String userName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設 " + userName + " 身份查詢掛號?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                initUserInfo();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Fills the fields from the logged-in user's record, turning the numeric birth parts into
     * text, so they pass the same checks as typed values when submitted.
     */
    private void initUserInfo() {
        ((TextView) findViewById(R.id.idNO)).setText(this.newUserInfo.getIdNumber());
        ((Button) findViewById(R.id.birthday_Year)).setText(String.valueOf(this.newUserInfo.getBirthdayYear()));
        ((Button) findViewById(R.id.birthday_Month)).setText(String.valueOf(this.newUserInfo.getBirthdayMonth()));
        ((Button) findViewById(R.id.birthday_Day)).setText(String.valueOf(this.newUserInfo.getBirthdayDay()));
    }
    
    /**
     * Called with a result code: -1 reports a failed network fetch, 101 means the memo text is
     * ready, and 102 means the prescription list query finished. Any open progress dialog is
     * closed first.
     */
    @Override
    public void getMessageFromSubClass(int parserID) {

        if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();

        switch (parserID) {
            case -1:
                cf.ShowAlertDialog("錯誤", "尚未取得資訊，請檢查網路連線是否可以使用並稍候再試!!", 999);

                break;

            case 101:
                cf.nslog(share.drugBookingHelper.memos);

                // The view updates run on the UI thread because this method may be called from
                // another thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        TextView memo = (TextView) findViewById(R.id.memo);
                        memo.setText(share.drugBookingHelper.memos);
                        statusShower.dismiss();
                        if (newUserInfo != null) {
                            askUserName(newUserInfo.getName());
                        }
                    }
                });
                break;
            case 102:

                // An empty list shows a notice and keeps the form; a non-empty one opens
                // DrugsBookingList with request code 2045, whose result returns to
                // onActivityResult.
                if (share.drugBookingHelper.slowSignList.size() > 0) {
                    // Setting this before leaving keeps onStop from sending stopService while the
                    // list page is shown.
                    cf.setGoToNextPage(true);
                    // Go to drugsBookingList
                    Intent mIntent = new Intent();
                    mIntent.setClass(this, DrugsBookingList.class);

                    startActivityForResult(mIntent, 2045);
                }
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            cf.ShowAlertDialog("回覆", "目前查詢的結果沒有您的慢箋資訊，請確認後再試試看。", 0);
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bundle and JSONArray results are part of the callback interface; this page ignores both.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {
        
    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray jSONArray) {
        
    }

}
