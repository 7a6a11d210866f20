/*
 * Activity that shows one tracked person's daily blood sugar, blood pressure and BMI records by
 * swapping list, chart and edit fragments into R.id.replaceFragment. currentDailyType records
 * which kind and which view is showing, and drives the tab buttons, the toggle buttons and the
 * back key. On create and on each change of person, reloadTarger shows a progress dialog and asks
 * the shared ThreeHypersHelper for that person's data. A JSON reply reaching
 * getMessageFromSubClassByBundle is parsed by initTargetData and then shown through showNextPage
 * and callBackFunction, which map the kind to mode codes 8013, 8016 and 8019.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BMI.DailyListBMIFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BMI.DailyListBMIUpdateOrInsertFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BP.DailyListBPFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BP.DailyListBPUpdateOrInsertFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BS.DailyListBSFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BS.DailyListBSUpdateOrInsertFragment;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.ThreeHypersHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyList extends CommonFunctionCallBackFragmentActivity implements GetInternetDataCallBack {

    /**
     * Kind of record plus view mode. The numeric order differs between kinds (BS insert is 1, but
     * BP insert is 5), so code compares constants, not offsets from the base value.
     */
    public enum DailyType {
        dailytypebs(0),
        dailytypebsinsert(1),
        dailytypebsupdate(2),

        dailytypebp(3),
        dailytypebpupdate(4),
        dailytypebpinsert(5),

        dailytypebmi(6),
        dailytypebmiupdate(7),
        dailytypebmiinsert(8),

        dailytypebsweb(9),
        dailytypebpweb(10),
        dailytypebmiweb(11);

        private final int value;

        DailyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private CommonFunction commonFunction;
    private ApplicationShare share;
    /**
     * Tab button most recently pressed; reloadTarger resets it to the BS tab.
     */
    private View currentPressButton;
    /**
     * Tab currently highlighted, cleared before another tab is highlighted so that only one tab
     * stays selected.
     */
    private View lastPressView;

    /**
     * Single shared progress dialog; each show call replaces the reference, and every dismiss path
     * goes through this field.
     */
    private ProgressDialog progressDialog;

    /**
     * Reset to 0 on every tab change and person reload; only read and written through the public
     * accessors.
     */
    private int currentListViewPosition;

    /**
     * Set to the BS list type by reloadTarger during onCreate, so the switches in goBack and
     * showNextPage always receive a value.
     */
    private DailyType currentDailyType;

    // 目前選擇的記錄對象
    private TargetInfo nowSelectTarget;

    /**
     * Set to this activity in onCreate and used as the owner of the progress dialogs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments look their views up through this activity, so a replaced fragment's view
        // has to leave R.id.replaceFragment before the next one starts, as the legacy state manager
        // (a process-wide setting) does.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailylist);

        context = this;

        // The helper sits on the Application object, so it outlives this activity and is rebuilt
        // here only when it is missing, for example after logout clears it.
        share = (ApplicationShare) getApplication();
        if (share.threeHypersHelper == null) {
            share.threeHypersHelper = new ThreeHypersHelper(this);
        }

        // Points the shared helper back at this activity, so that callbacks reach the current
        // screen.
        share.threeHypersHelper.changParentFunction(this);

        share.setCurrentFragmentActivity(this);

        commonFunction = new CommonFunction(getClass().getSimpleName(),this,true, 2035, 1100);

        // With no stored default the first person is taken; the search below then finds no match,
        // so the first person remains the choice.
        if (share.threeHypersHelper.getNowUserInfo().getDefault_target()==null){
            nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
        }

        // Picks the person whose getNo equals the stored default target, stopping at the first
        // match.
        boolean findTarget = false;
        if (share.threeHypersHelper.getNowUserInfo().getTargets() != null) {
            for (TargetInfo tmp:share.threeHypersHelper.getNowUserInfo().getTargets()) {
                if (tmp.getNo().equals(share.threeHypersHelper.getNowUserInfo().getDefault_target())){
                    nowSelectTarget = tmp;
                    findTarget = true;
                    break;
                }
            }
        }

        //如果找不到特定對象 給第一個當default
        if (!findTarget){
            nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
        }


        // BS is the starting tab, so its button is highlighted and remembered as the last pressed
        // tab before any data loads.
        ImageButton btm = (ImageButton) findViewById(R.id.ib_BS);
        btm.setSelected(true);

        lastPressView = btm;

        // Starts loading the chosen person's records; the screen fills in once the reply is
        // handled.
        reloadTarger();
    }

    /**
     * 切換列表或網頁圖表顯示
     */
    public void dailyListShowWebChart(View view) {
        // The three checks run in turn, but only the block matching the current kind can apply,
        // and it does nothing when the person has no records of that kind. A selected button means
        // the chart is showing, so pressing it again returns to the list; for example, dailytypebs
        // with an unselected button becomes dailytypebsweb and shows ShowWebChatFragment.
        if (getCurrentDailyType() == DailyType.dailytypebs || getCurrentDailyType() == DailyType.dailytypebsweb) {
            if (nowSelectTarget.getBs() != null && nowSelectTarget.getBs().size() > 0) {
                if (view.isSelected()) {
                    currentDailyType = DailyType.dailytypebs;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new DailyListBSFragment());
                    transaction.commit();
                } else {
                    currentDailyType = DailyType.dailytypebsweb;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new ShowWebChatFragment());
                    transaction.commit();
                }

                // The button's selected flag is the only memory of whether the chart is showing;
                // callBackFunction clears it whenever a list is reloaded.
                view.setSelected(!view.isSelected());
            }
        }

        if (getCurrentDailyType() == DailyType.dailytypebp || getCurrentDailyType() == DailyType.dailytypebpweb) {
            if (nowSelectTarget.getBP() != null && nowSelectTarget.getBP().size() > 0) {
                if (view.isSelected()) {
                    currentDailyType = DailyType.dailytypebp;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new DailyListBPFragment());
                    transaction.commit();
                } else {
                    currentDailyType = DailyType.dailytypebpweb;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new ShowWebChatFragment());
                    transaction.commit();
                }

                view.setSelected(!view.isSelected());
            }
        }

        if (getCurrentDailyType() == DailyType.dailytypebmi || getCurrentDailyType() == DailyType.dailytypebmiweb) {
            if (nowSelectTarget.getBmi() != null && nowSelectTarget.getBmi().size() > 0) {
                if (view.isSelected()) {
                    currentDailyType = DailyType.dailytypebmi;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new DailyListBMIFragment());
                    transaction.commit();
                } else {
                    currentDailyType = DailyType.dailytypebmiweb;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.replaceFragment, new ShowWebChatFragment());
                    transaction.commit();
                }

                view.setSelected(!view.isSelected());
            }
        }
    }

    // 修改記錄對象
    public void changeTarget(View view){
        // One slot per person plus a final extra slot; with 3 people the array has 4 entries, and
        // index 3 is the add-new entry.
        String[] items = new String[share.threeHypersHelper.getNowUserInfo().getTargets().size()+1];
        for (int i=0;i<share.threeHypersHelper.getNowUserInfo().getTargets().size();++i){
            items[i] = share.threeHypersHelper.getNowUserInfo().getTargets().get(i).getName();
        }

        items[share.threeHypersHelper.getNowUserInfo().getTargets().size()] = "新增紀錄對象";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇紀錄對象");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A person's index stores that person as the default through writeUserInfo, so the
                // choice survives restarts, and then reloads the data.
                if (which<share.threeHypersHelper.getNowUserInfo().getTargets().size()){
                    nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(which);
                    share.threeHypersHelper.getNowUserInfo().setDefault_target(nowSelectTarget.getNo());
                    commonFunction.writeUserInfo(share.threeHypersHelper.getNowUserInfo());

                    reloadTarger();
                } else {
                    // Request code 1; the result is handled by onActivityResult, which does not
                    // check the code.
                    startActivityForResult(new Intent(DailyList.this, ThreeHyperCreateNewTarget.class), 1);
                }
            }
        });
        builder.create().show();
    }

    // 登出
    public void logout(View view){

        AlertDialog.Builder alert = new AlertDialog.Builder(DailyList.this);
        alert.setTitle("確認");
        alert.setMessage("請問是否確定要登出?登出後需要再次輸入帳號、密碼才可再次使用本功能。");
        alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) { // 確定
                    // Clears the stored login and drops the shared helper, so the next onCreate
                    // builds a fresh one.
                    commonFunction.cleanThreeHyperUserInfo();
                    share.threeHypersHelper = null;
                    finish();
                }
            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    /**
     * Toggles between the list and the insert/update fragment of the current kind, using the
     * button's selected flag as the state. currentDailyType is left unchanged, so opening the
     * editor from the chart (dailytypebsweb) still counts as the chart for goBack.
     */
    public void dailyListInsertOrUpdateClick(View view) {
        if (getCurrentDailyType() == DailyType.dailytypebs || getCurrentDailyType() == DailyType.dailytypebsupdate || getCurrentDailyType() == DailyType.dailytypebsinsert || getCurrentDailyType() == DailyType.dailytypebsweb) {

            if (view.isSelected()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBSFragment());
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBSUpdateOrInsertFragment());
                transaction.commit();
            }

            view.setSelected(!view.isSelected());
        }

        if (getCurrentDailyType() == DailyType.dailytypebp || getCurrentDailyType() == DailyType.dailytypebpupdate || getCurrentDailyType() == DailyType.dailytypebpinsert || getCurrentDailyType() == DailyType.dailytypebpweb) {

            if (view.isSelected()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBPFragment());
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBPUpdateOrInsertFragment());
                transaction.commit();
            }

            view.setSelected(!view.isSelected());
        }

        if (getCurrentDailyType() == DailyType.dailytypebmi || getCurrentDailyType() == DailyType.dailytypebmiupdate || getCurrentDailyType() == DailyType.dailytypebmiinsert || getCurrentDailyType() == DailyType.dailytypebmiweb) {
            if (view.isSelected()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBMIFragment());
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.replaceFragment, new DailyListBMIUpdateOrInsertFragment());
                transaction.commit();
            }

            view.setSelected(!view.isSelected());
        }
    }

    /**
     * Accepts null and dialogs that are already hidden, so it can be called from any path.
     */
    void dismissProgressDialog(ProgressDialog pd){
        if(pd != null){
            if(pd.isShowing()){
                pd.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        // Logging starts before the framework's onStart runs.
        commonFunction.startLog(CommandList.FlurryID);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The stop message is skipped when commonFunction reports a move to the next page.
        super.onStop();

        // 未前往下一頁時通知 Service
        if (!commonFunction.isGoToNextPage())
            commonFunction.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume(){
        super.onResume();

        commonFunction.checkService();
    }

    @Override
    protected void onPause(){
        // Sent on every pause, before the framework's onPause runs; onResume calls checkService
        // again.
        commonFunction.sendMessageToService(CommandPool.stopService);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides any progress dialog still shown so that its window is not left attached to the
        // finished activity.
        dismissProgressDialog(progressDialog);

        commonFunction.stopIntent();
    }

    /**
     * Used as the cancel listener of every progress dialog; the flag is not read.
     */
    protected void cancel(boolean canceled) {
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a progress dialog is showing only closes the dialog; otherwise Back or Home
        // goes through goBack.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                goBack();
                // Swapping in KEYCODE_0 stops the framework from treating the key as Back, so
                // goBack alone decides whether the activity finishes.
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is shared, so it is pointed at this activity again after the other screen
        // returns.
        share.threeHypersHelper.changParentFunction(this);

        // Only a successful result reloads; the new default is looked up the same way as in
        // onCreate, falling back to the first person.
        if (resultCode == RESULT_OK) {
            boolean findTarget = false;
            if (share.threeHypersHelper.getNowUserInfo().getTargets() != null) {
                for (TargetInfo tmp:share.threeHypersHelper.getNowUserInfo().getTargets()) {
                    if (tmp.getNo().equals(share.threeHypersHelper.getNowUserInfo().getDefault_target())){
                        nowSelectTarget = tmp;
                        findTarget = true;
                        break;
                    }
                }
            }

            //如果找不到特定對象 給第一個當default
            if (!findTarget){
                nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
            }

            reloadTarger();
        }
    }

    private void goBack() {
        // List and chart views finish the activity; the cases for the chart types in the switch
        // below are therefore never reached.
        if (currentDailyType == DailyType.dailytypebs || currentDailyType == DailyType.dailytypebmi || currentDailyType == DailyType.dailytypebp || currentDailyType == DailyType.dailytypebsweb || currentDailyType == DailyType.dailytypebmiweb || currentDailyType == DailyType.dailytypebpweb) {
            finish();
        } else {
            // Insert and update views fall back to the base list of the same kind and reload its
            // fragment.
            switch (currentDailyType) {
                case dailytypebsinsert:
                case dailytypebsupdate:
                case dailytypebsweb:
                    currentDailyType = DailyType.dailytypebs;
                    callBackFunction(8013);
                    break;
                case dailytypebpinsert:
                case dailytypebpupdate:
                case dailytypebpweb:
                    currentDailyType = DailyType.dailytypebp;
                    callBackFunction(8016);
                    break;
                case dailytypebmiinsert:
                case dailytypebmiupdate:
                case dailytypebmiweb:
                    currentDailyType = DailyType.dailytypebmi;
                    callBackFunction(8019);
                    break;
            }

        }
    }

    /**
     * Click handler for the on-screen back button; it follows the same rules as the Back key.
     */
    public void goBackClick(View view) {
        goBack();
    }

    public void onClick(View v) {
        // Handles the BS, BP and BMI tab buttons, storing the pressed view for the posted
        // highlight change below.
        currentPressButton = v;

        // The worker thread only posts the highlight swap to the UI thread, so the swap runs after
        // this click handler returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lastPressView != null) {
                            lastPressView.setSelected(false);
                        }

                        currentPressButton.setSelected(true);
                        lastPressView = currentPressButton;
                    }
                });
            }
        });
        thread.start();

        // The dialog is cancelable by Back but not by touches outside it; callBackFunction below
        // dismisses it again.
        progressDialog = ProgressDialog.show(context, "", "載入中", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

        setCurrentListViewPosition(0);

        // Each tab resets the view mode to its list and uses the mode code that callBackFunction
        // understands; other view ids change nothing here.
        switch (v.getId()) {
            case R.id.ib_BS:
                currentDailyType = DailyType.dailytypebs;
                callBackFunction(8013);
                break;

            case R.id.ib_BP:
                currentDailyType = DailyType.dailytypebp;
                callBackFunction(8016);
                break;

            case R.id.ib_BMI:
                currentDailyType = DailyType.dailytypebmi;
                callBackFunction(8019);
                break;
        }
    }

    @Override
    public void callBackFunction(int mode) {
        // Any pending progress dialog is dismissed first, whatever the mode.
        dismissProgressDialog(progressDialog);

        // Both toggle buttons are cleared because a list is shown next, so their next press opens
        // the editor or the chart.
        ImageButton insertOrUpdateBtm = (ImageButton) findViewById(R.id.bt_dailyListInsertOrUpdate);
        insertOrUpdateBtm.setSelected(false);

        ImageButton showWebBtm = (ImageButton) findViewById(R.id.showWebChartBtm);
        showWebBtm.setSelected(false);

        // 8013 loads the BS list, 8016 the BP list and 8019 the BMI list; any other code only
        // resets the buttons.
        switch (mode) {
            case 8013:
                FragmentTransaction transactionBS = getSupportFragmentManager().beginTransaction();
                transactionBS.replace(R.id.replaceFragment, new DailyListBSFragment());
                transactionBS.commit();
                break;
            case 8016:
                FragmentTransaction transactionBP = getSupportFragmentManager().beginTransaction();
                transactionBP.replace(R.id.replaceFragment, new DailyListBPFragment());
                transactionBP.commit();
                break;
            case 8019:
                FragmentTransaction transactionBMI = getSupportFragmentManager().beginTransaction();
                transactionBMI.replace(R.id.replaceFragment, new DailyListBMIFragment());
                transactionBMI.commit();
                break;
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray arrayObj) {
        dismissProgressDialog(progressDialog);
        try {
            // Each entry's "fu" names the action: "saveData" just refreshes the page, and
            // "getData" stores the record arrays first; other values are ignored. A missing key or
            // bad entry throws, which ends the loop and leaves the remaining entries unprocessed.
            for (int i = 0; i < arrayObj.length(); i++) {
                JSONObject jObject = arrayObj.getJSONObject(i);

                String function = jObject.getString("fu");
                switch (function) {
                    case "saveData":
                        // 儲存完下一個動作
                        showNextPage();
                        break;

                    case "getData":
                        initTargetData(jObject);

                        showNextPage();
                        break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle replies are ignored by this screen.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

    public int getCurrentListViewPosition() {
        return currentListViewPosition;
    }

    public void setCurrentListViewPosition(int currentListViewPosition) {
        this.currentListViewPosition = currentListViewPosition;
    }

    public DailyType getCurrentDailyType() {
        return currentDailyType;
    }

    public void setCurrentDailyType(DailyType currentDailyType) {
        this.currentDailyType = currentDailyType;
    }

    public void initTargetData(JSONObject responseObj) throws JSONException {

        // Without a "status" key nothing is parsed, but the current person is still published to
        // the helper below.
        if (responseObj.has("status")) {
            int status = responseObj.getInt("status");

            // Any nonzero status only shows an error alert and keeps the records already held.
            if (status != 0) {
                commonFunction.ShowAlertDialog("健康紀錄", "發生不明錯誤，請重新再試，謝謝。", 0);
            } else {
                JSONArray descriptionArray = responseObj.getJSONArray("answerList");
                // Each answer may carry any of the bmi, bs and bp arrays; a later answer with the
                // same key replaces the earlier array.
                for (int i = 0; i < descriptionArray.length(); i++) {
                    JSONObject answerObject = descriptionArray.getJSONObject(i);

                    if (answerObject.has("bmi"))
                        nowSelectTarget.setBMI(answerObject.getJSONArray("bmi"));

                    if (answerObject.has("bs"))
                        nowSelectTarget.setBS(answerObject.getJSONArray("bs"));

                    if (answerObject.has("bp"))
                        nowSelectTarget.setBP(answerObject.getJSONArray("bp"));
                }
            }
        }

        // Publishes the person, with any updated arrays, on the shared helper.
        share.threeHypersHelper.setNowSelectTarget(nowSelectTarget);
    }

    private void reloadTarger() {
        // The dialog title names the person being loaded, and it stays up until a reply is handled
        // or the user cancels.
        progressDialog = ProgressDialog.show(context, "", String.format("載入 %s 的每日記錄資訊中", nowSelectTarget.getName()), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        Button btm = (Button) findViewById(R.id.targetNameBtm);
        btm.setText(nowSelectTarget.getName());
        btm.setTextSize(20);
        // Long names use a smaller font: a name of 11 characters gets size 12, and one of 10 or
        // fewer keeps size 20.
        if (nowSelectTarget.getName().length() > 10) {
            btm.setTextSize(12);
        }

        // Every reload starts on the BS list with its tab highlighted, whatever tab was showing
        // before.
        currentDailyType = DailyType.dailytypebs;

        if (lastPressView != null) {
            lastPressView.setSelected(false);
        }
        currentPressButton = findViewById(R.id.ib_BS);
        currentPressButton.setSelected(true);
        lastPressView = currentPressButton;

        progressDialog.setCanceledOnTouchOutside(false);
        setCurrentListViewPosition(0);
        // Requests the person's data by number through the helper, which has this activity as its
        // parent; a getData reply is then handled by getMessageFromSubClassByBundle.
        share.threeHypersHelper.getTargets(nowSelectTarget.getNo());
    }

    public void showNextPage() {
        // Any view mode collapses to the base list of its kind; for example, dailytypebpupdate
        // becomes dailytypebp and shows the BP list through mode 8016.
        switch (currentDailyType) {
            case dailytypebs:
            case dailytypebsinsert:
            case dailytypebsupdate:
            case dailytypebsweb:
                currentDailyType = DailyType.dailytypebs;
                callBackFunction(8013);
                break;
            case dailytypebp:
            case dailytypebpinsert:
            case dailytypebpupdate:
            case dailytypebpweb:
                currentDailyType = DailyType.dailytypebp;
                callBackFunction(8016);
                break;
            case dailytypebmi:
            case dailytypebmiinsert:
            case dailytypebmiupdate:
            case dailytypebmiweb:
                currentDailyType = DailyType.dailytypebmi;
                callBackFunction(8019);
                break;
        }

        // Hides a dialog that may have been opened by showLoading after callBackFunction ran.
        dismissLoading();
    }

    /**
     * Replaces the shared dialog reference, so a dialog shown earlier and still open is no longer
     * reachable by the dismiss paths.
     */
    public void showLoading(String titleString, String messageString) {
        progressDialog = ProgressDialog.show(context, titleString, messageString, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Null-safe and does nothing when no dialog is showing.
     */
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
