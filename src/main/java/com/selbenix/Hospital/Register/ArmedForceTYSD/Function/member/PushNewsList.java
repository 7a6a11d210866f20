/*
 * Shows the logged-in member's name and a list of pushed news items taken from Databall's
 * memberHelper, and rebuilds that list when the screen is created and again each time the local
 * broadcast "com.dradetor.afty.UPDATE_UI" arrives. The same screen offers logout, opening Account
 * in edit mode, and a password change. The password change first checks identity, by biometrics
 * when isHaveBio is set or otherwise by the old password. It then asks for the new password twice
 * and lets startChangePwd send the request and show the server's message. The receiver is
 * registered in onCreate and unregistered in onDestroy, both through the application context's
 * LocalBroadcastManager.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.InputHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;
import com.dradetor.mobile.register.common.libary.v2.data.UserItemNews;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsList extends FMActivate {

    /**
     * ListView R.id.baseAccount; reloadDate gives it a fresh adapter on every refresh.
     */
    private ListView base;
    /**
     * Kept as a field because both password dialogs in InputHelper take it as their ImageButton
     * argument.
     */
    private ImageButton changePwdButton;

    /**
     * Current rows; MyCustomAdapter.getView reads from this field rather than from its own items,
     * so reloadDate assigns it together with the adapter to keep the two the same list.
     */
    private ArrayList<UserItemNews> showDataList;
    private MyCustomAdapter myCustomAdapter;

    // region 生物辨識區
    private BiometricManager manager;
    /**
     * Built by initBioCheck on each change-password click; both biometric fields stay null until
     * the first click.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo prompt;
    // endregion

    private boolean isHaveBio = false;

    /**
     * Refreshes the list whenever a local broadcast with the action "com.dradetor.afty.UPDATE_UI"
     * arrives. The "data" extra is only logged; the list itself is always reloaded from
     * memberHelper.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FunctionsSelecter", "收到推播更新: " + intent.getStringExtra("data"));
            reloadDate();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_list);
        setFunctionTheme();
        // cf must exist before showFunction, which uses it to place calls.
        cf = new CommonFunction(this.getClass().getSimpleName(), context, false, 2047, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        //region BroadcastReceiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                updateReceiver, new IntentFilter("com.dradetor.afty.UPDATE_UI"));
        //endregion


        //region init UIView

        base = findViewById(R.id.baseAccount);
        // Row taps only log the position; a row's action runs through its showFunction button
        // instead.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NSLog(String.valueOf(position));
            }
        });

        TextView memberNameTextView = findViewById(R.id.memberNameTextView);
        // getLoginUserItem() is dereferenced directly, so this screen expects a member to be
        // logged in when it opens.
        memberNameTextView.setText(Databall.Share().memberHelper.getLoginUserItem().getName());

        // Read once here; later clicks use this cached answer to choose biometrics or the
        // old-password dialog.
        isHaveBio = Databall.Share().memberHelper.isHaveBio(PushNewsList.this);

        ImageButton logout = findViewById(R.id.logoutButton);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Databall.Share().memberHelper.logout();
                // The logout call comes first; if memberLoginLock is "1", Login is opened with "IS
                // for DefaultLogin" set before this screen closes.
                if (Databall.Share().getMemoList.getMemoItem().getMemberLoginLock().equals("1")) {
                    // 是默認登入的會員
                    Intent it = new Intent();
                    it.setClass(context, Login.class);
                    it.putExtra("IS for DefaultLogin", true);
                    startActivity(it);
                }
                // Returned to the caller on every logout path, whether or not Login was started.
                PushNewsList.this.setResult(CommandPool.Resule_Finish);
                PushNewsList.this.finish();
            }
        });

        ImageButton updateButton = findViewById(R.id.updateAccountButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(context, Account.class);
                // false opens Account for updating the existing member rather than creating one.
                it.putExtra("is Create Account", false);
                startFMActivityForResult.launch(it);
            }
        });

        changePwdButton = findViewById(R.id.changePwdButton);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHaveBio) {
                    // Must run before authenticate, because it creates the prompt and PromptInfo
                    // that the next line uses.
                    initBioCheck();
                    biometricPrompt.authenticate(prompt);
                } else {
                    inputOldPassword();
                }
            }
        });

        //endregion

        reloadDate();


    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Replaces the adapter instead of notifying the old one, so a changed list from getNews is
     * shown even if it is a new object.
     */
    public void reloadDate() {
        showDataList = Databall.Share().memberHelper.getNews();
        myCustomAdapter = new MyCustomAdapter(this, R.layout.member_news_cell, showDataList);
        base.setAdapter(myCustomAdapter);
    }

    private void inputOldPassword() {
        // The typed text is compared with the stored plain password; only an exact match moves on
        // to inputNewPassword.
        InputHelper.inputPasswordText(context, changePwdButton, "請輸入原登入密碼", 20, new InputHelper.ImageButtonCallback() {
            @Override
            public void inputCompletion(ImageButton b, String input) {
                if (input.equals(Databall.Share().memberHelper.getLoginUserItem().getPwd())) {
                    inputNewPassword();
                } else {
                    // On mismatch the flow stops after the popup; the user has to press the
                    // change-password button again.
                    popupMessage("輸入錯誤", "原密碼輸入錯誤。", "確定", null, new Callback() {
                        @Override
                        public void userSelect(boolean mainButton) {

                        }
                    });
                }
            }
        });
    }

    private void inputNewPassword() {
        // One filter, applied to each field, caps input at 20 characters.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(20);
        InputHelper.inputTwdDataDialog(context, changePwdButton, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, filter, "新密碼", "再次輸入新密碼", new InputHelper.ImageButtonTwoInputCallback() {
            @Override
            public void inputCompletion(ImageButton b, String input, String input2) {
                // Equality of the two entries is the only check made here before startChangePwd.
                if (input.equals(input2)) {
                    startChangePwd(input2);
                } else {
                    showAlertDialog("輸入錯誤", "兩次輸入密碼不相同。");
                }
            }
        });
    }

    /**
     * Callbacks run on the main executor, so they can open dialogs and toasts directly.
     */
    public void initBioCheck() {
        prompt = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("指紋辨識")
                .setSubtitle("請使用掃描器進行認證")
                .setNegativeButtonText("取消認證")
                .build();
        biometricPrompt = new BiometricPrompt(PushNewsList.this, ContextCompat.getMainExecutor(context), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                NSLog(errorCode + " " + errString);
                // 無法使用生物辨識或使用者取消時，改以原密碼驗證
                switch (errorCode) {
                    // These four codes fall through to the same old-password fallback; any other
                    // code, such as a lockout, only shows a toast.
                    case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NO_BIOMETRICS: {
                        inputOldPassword();
                    }
                    break;
                    default: {
                        Toast.makeText(getApplicationContext(), "驗證失敗: Code=" + errorCode + ", " + errString, Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Biometric success skips the old-password step and goes straight to entering the
                // new one.
                inputNewPassword();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for a rejected attempt while the prompt stays open, so there is no
                // fallback here, only a toast.
                Toast.makeText(getApplicationContext(), "驗證失敗", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void startChangePwd(String newPassword) {

        // The cover stays up until the changePassword callback hides it on the UI thread.
        showCover();

        try {
            JSONObject input = new JSONObject();
            input.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
            input.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
            // "password" is the stored current password, not a typed value, so the biometric path
            // can still send it.
            input.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
            input.put("newpassword", newPassword);
            // isPass is not examined; the returned message is shown in an alert for success and
            // failure alike.
            Databall.Share().memberHelper.changePassword(input, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean isPass, String errormessage) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideCover();
                            showAlertDialog("", errormessage);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The tag is the row's action string set in getView; it is parsed as a JSON object, and only a
     * "callPhone" key triggers anything, a call labelled 諮詢專線.
     */
    public void showFunction(View showView){
        String toList = showView.getTag().toString();
        if (toList != null){
            JsonObject jsonObject = JsonParser.parseString(toList).getAsJsonObject();
            if (jsonObject.has("callPhone")) {
                cf.callThePhone(jsonObject.get("callPhone").getAsString(), "諮詢專線");
            }
        }
    }


    /**
     * Inflates member_news_cell for every row and fills the message, date and optional action
     * button.
     */
    public class MyCustomAdapter extends ArrayAdapter<UserItemNews> {
        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<UserItemNews> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater cellInflater = getLayoutInflater();
            UserItemNews dia = showDataList.get(position);
            // A new view is inflated on each call and convertView is never reused.
            View customView = cellInflater.inflate(R.layout.member_news_cell, parent, false);
            TextView message = customView.findViewById(R.id.memoTextView);
            message.setText(dia.getMessage());
            TextView date = customView.findViewById(R.id.dateTextView);
            date.setText(dia.getDate());

            ImageButton imageButton = customView.findViewById(R.id.showFunction);

            // The button appears only for an action longer than 10 characters; an 8-character
            // action leaves it invisible, unclickable and with a null tag. INVISIBLE keeps the
            // cell's layout space.
            if (dia.getAction() != null && dia.getAction().length() > 10) {
                imageButton.setTag(dia.getAction());
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setClickable(true);
            }else {
                imageButton.setTag(null);
                imageButton.setVisibility(View.INVISIBLE);
                imageButton.setClickable(false);
            }

            return customView;
        }
    }


}
