/*
 * Activity form for creating a new record target, with a name, a birthday and a sex each shown on
 * a button and edited through dialogs. creatNewTarget checks that the name is non-empty and not
 * used by the current user's targets. It then shows a progress dialog and hands a JSON request to
 * threeHypersHelper, which got this activity through changParentFunction in onCreate. The reply
 * arrives in getMessageFromSubClassByBundle: an "addTarget" entry with status 0 replaces the
 * user's target list, saves it and finishes with RESULT_OK and the new target number. The other
 * exits go through returnSelectPage, which finishes with RESULT_CANCELED.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.ThreeHyperUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeHyperCreateNewTarget extends CommonFunctionCallBackActivity implements GetInternetDataCallBack{
    private static final String TAG = "ThreeHyperCreateNewTarget";
    /**
     * Progress dialog shown while a create request is pending. It is dismissed when a reply
     * arrives or when the user cancels it.
     */
    public ProgressDialog statusShower=null;
    private CommonFunction cf;
    private ApplicationShare share;
    private ThreeHyperUserInfo userInfo;
    /**
     * Year, then a 1-based month, then day of month.
     */
    private int[] birthday;
    private String sexType;
    private final Context context = this;
    private Button nameBtn;

    @Override
    protected void onCreate(Bundle saveInsatnceState){
        super.onCreate(saveInsatnceState);

        cf = new CommonFunction(this.getClass().getSimpleName(),this,false,2035,1100);
        setContentView(R.layout.three_hyper_createnew);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        share = ((ApplicationShare)getApplication());
        share.threeHypersHelper.changParentFunction(this);
        birthday = new int[]{0,0,0};
        sexType = "男";

        Calendar cal = Calendar.getInstance();
        // Defaults to the date 40 years ago. Calendar.MONTH is zero-based, so March (2) is stored
        // as 3.
        birthday[0] = cal.get(Calendar.YEAR)-40;
        birthday[1] = cal.get(Calendar.MONTH)+1;
        birthday[2] = cal.get(Calendar.DAY_OF_MONTH);

        nameBtn = (Button) findViewById(R.id.createNew_name);

        Button bitrhBtn = (Button)findViewById(R.id.createNew_birthday);
        bitrhBtn.setText(birthday[0]+"/"+birthday[1]+"/"+birthday[2]);

        Button sexBtn = (Button)findViewById(R.id.createNew_sex);
        sexBtn.setText(sexType);
    }

    /**
     * The argument is not read. The dialog is dismissed and the activity leaves with the cancelled
     * result.
     */
    protected void cancel(boolean cancel){
        if(statusShower!=null){
            statusShower.dismiss();
        }
        returnSelectPage();
    }

    @Override
    protected void onResume(){
        cf.checkService();
        super.onResume();
    }

    /**
     * The tapped view must be a Button. DatePickerDialog wants a zero-based month, hence
     * birthday[1]-1, and setMaxDate stops the user from picking a future birthday.
     */
    public void getBirthday(View v){
        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthday[0] = year;
                        birthday[1] = monthOfYear+1;
                        birthday[2] = dayOfMonth;
                        Button b = (Button) v;
                        b.setText(year + "/" + birthday[1] + "/" + dayOfMonth);
                        // Clears the content description once a value has been chosen.
                        b.setContentDescription("");
                    }
                }, birthday[0], birthday[1]-1,birthday[2]);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * The chosen item's text is stored as is and later sent unchanged as the "sex" field.
     */
    public void getSex(View v){
        final String[] items = {"男","女","無"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇性別");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sexType = items[which];
                Button b = (Button)v;
                b.setText(sexType);
                b.setContentDescription("");
            }
        });
        builder.create().show();
    }

    public void creatNewTarget(View v){
        JSONObject json;
        // The button is found again so its current text is read, since inputDataDialog updates
        // that text.
        nameBtn = (Button) findViewById(R.id.createNew_name);
        if(nameBtn.getText()==null || nameBtn.getText().length()<=0){
            cf.ShowAlertDialog("","暱稱/姓名不可空白。",0);
            return;
        }
        boolean targetConflict = false;
        ArrayList<TargetInfo> now_targets = share.threeHypersHelper.getNowUserInfo().getTargets();
        // Exact, case-sensitive comparison; the flag is set if any existing target has the same
        // name.
        for(TargetInfo info:now_targets){
            if(info.getName().equals(nameBtn.getText().toString()))
                targetConflict = true;
        }
        if(targetConflict){
            cf.ShowAlertDialog("",String.format("暱稱/姓名 %s 不可重複。",nameBtn.getText().toString()),0);
            return;
        }

        // The dialog is indeterminate and cancelable. Cancelling it runs cancel(true), which
        // closes this screen with the cancelled result.
        statusShower = ProgressDialog.show(this, "健康紀錄","紀錄對象建立進行中，請稍候",true,true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Only the back key cancels the dialog; touches outside it don't.
        statusShower.setCanceledOnTouchOutside(false);
        statusShower.show();
        try {
            json = new JSONObject();
            json.put("name",nameBtn.getText());
            // Sent without zero padding, for example 1984/3/7.
            json.put("birthday",birthday[0]+"/"+birthday[1]+"/"+birthday[2]);
            json.put("sex",sexType);
            // The call only starts the request; the outcome comes back through the
            // getMessageFromSubClass callbacks.
            share.threeHypersHelper.createTarget(json);
        } catch (JSONException e) {
            cf.ShowAlertDialog("健康紀錄","系統錯誤，錯誤訊息:" + e.getMessage(),0);
        }
    }

    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        if(cf!=null)
            cf.setGoToNextPage(true);
        finish();
    }

    @Override
    public void callBackFunctionReturn(){
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    /**
     * The cancelled result carries result -1 and the literal string "null" as target_no, so the
     * caller can tell it from a real number.
     */
    private void returnSelectPage(){
        Intent lpIntent = new Intent();
        lpIntent.putExtra("result",-1);
        lpIntent.putExtra("target_no","null");
        setResult(RESULT_CANCELED, lpIntent);
        finish();
        return;
    }

    public void returnSelectPage(View v){
        this.returnSelectPage();
    }

    @Override
    protected void onPause(){
        // The service is stopped only when the flag is set, that is after callBackFunctionRestart.
        if(cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // After handling back or home itself, the method passes KEYCODE_0 to super, so the default
        // back handling does not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared text-input dialog for whichever button was tapped. It starts with that button's text
     * and accepts at most 10 characters. The checks that apply depend on the button's id.
     */
    public void inputDataDialog(View v){
        LayoutInflater li = LayoutInflater.from(context);
        View userIDView = li.inflate(R.layout.datainputdialog, null);

        android.app.AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setView(userIDView);

        TextView textView = (TextView)userIDView.findViewById(R.id.textView1);
        final EditText contentEdit = (EditText)userIDView.findViewById(R.id.editTextDialogUserInput);

        textView.setText("請輸入記錄目標暱稱或是姓名");
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        contentEdit.setText(((Button)v).getText());

        ab.setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                boolean passed = true;
                                final Button b = (Button) v;
                                if (b.getId() == R.id.createNew_mail) {
                                        // An invalid address sets passed to false, so the button
                                        // keeps its old text.
                                        if(!CommonFunction.isValidEmail(contentEdit.getText().toString())){
                                            cf.ShowAlertDialog("健康紀錄","郵件格式有誤，請再次檢查",1);
                                            passed = false;
                                        }
                                        if(contentEdit.getText().length()>10){
                                            b.setTextSize(16.f);
                                            b.setContentDescription("");
                                        }else if(contentEdit.getText().length()>20){
                                            b.setTextSize(14.f);
                                            b.setContentDescription("");
                                        }else if(contentEdit.getText().length()>20){
                                            b.setTextSize(12.f);
                                            b.setContentDescription("");
                                        }
                                }

                                // Phone and ID buttons accept only text for which cf.isNumeric
                                // does not return -1.
                                if((b.getId()==R.id.createNew_tel || b.getId()==R.id.idNO) && cf.isNumeric(contentEdit.getText().toString())==-1){
                                    cf.ShowAlertDialog("健康紀錄","電話格式有誤，不可輸入非數字，請再次檢查",1);
                                    passed = false;
                                }

                                // The button is updated only when every check that applies has
                                // passed.
                                if(passed){
                                    b.setText(contentEdit.getText().toString());
                                    b.setContentDescription("");
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog userIDDialog = ab.create();
        userIDDialog.show();
    }

    @Override
    public void callBackFunction(int from_which) {
        super.callBackFunction(from_which);
    }

    /**
     * Every result first closes the progress dialog; only result 0 then shows the network error.
     */
    @Override
    public void getMessageFromSubClass(int result) {
        super.getMessageFromSubClass(result);
        if(statusShower!=null && statusShower.isShowing()){
            statusShower.dismiss();
        }
        switch(result){
            case 0:
                // The error is shown from a new thread. Looper.prepare gives that thread a message
                // loop for the dialog code, and Looper.loop keeps it running.
                Thread timer = new Thread(){
                    @Override
                    public void run() {
                        Looper.prepare();
                        //顯示網路故障訊息
                        cf.ShowAlertDialog("傳輸錯誤", "目前無法完成讀取程序，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                        Looper.loop();
                    }
                };
                timer.start();
                break;
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray bundle) {
        // Each array entry is routed by its "fu" field; only "addTarget" is handled, and other
        // values are skipped.
        cf.nslog(bundle.toString());
        if(statusShower!=null && statusShower.isShowing()){
            statusShower.dismiss();
        }
        try {
            for(int s=0;s<bundle.length();s++){
                JSONObject inner = bundle.getJSONObject(s);
                String fu = inner.getString("fu");
                switch (fu){
                    case "addTarget":
                        int status = inner.getInt("status");
                        if(status==0){
                            JSONArray answerList = inner.getJSONArray("answerList");
                            ArrayList<TargetInfo> targets = new ArrayList<>();
                            String target_NO = null;
                            // The reply's answerList is the full target list. The number of the
                            // last entry whose name matches the field becomes target_NO, which
                            // stays null if none match.
                            for(int ss=0;ss<answerList.length();ss++){
                                TargetInfo temp = new TargetInfo(answerList.getJSONObject(ss));
                                targets.add(temp);
                                if(temp.getName().equals(nameBtn.getText())){
                                    target_NO = temp.getNo();
                                }
                            }
                            // The reply list replaces the user's local target list, the new target
                            // becomes the default, and the user info is written out before the
                            // activity finishes.
                            share.threeHypersHelper.getNowUserInfo().setTargets(targets);
                            share.threeHypersHelper.getNowUserInfo().setDefault_target(target_NO);
                            cf.writeUserInfo(share.threeHypersHelper.getNowUserInfo());
                            Intent lpIntent = new Intent();
                            lpIntent.putExtra("result",-1);
                            lpIntent.putExtra("target_no",target_NO);
                            setResult(RESULT_OK, lpIntent);
                            finish();
                        }else{
                            // A non-zero status shows an error and leaves the form open so the
                            // user can try again.
                            cf.ShowAlertDialog("傳輸錯誤", "目前無法完成建立目標程序，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
