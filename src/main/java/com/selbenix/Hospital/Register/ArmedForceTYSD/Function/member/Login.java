/*
 * Runs the member login screen: a list of input rows for ID number, birth date, password and a
 * remember-password option, plus buttons to log in, create an account or reset a forgotten
 * password. Row values live in inputFieldElements and are read by fixed index, so indexes 0 to 3
 * must keep their order. Saved users in Databall can prefill the form after the user confirms a
 * dialog. When the member helper reports biometrics, a remembered password is filled only after a
 * successful biometric check. Login and reset requests go through Databall's member helper as
 * JSON, and the replies are handled back on the UI thread.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.InputHelper;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputAdapter;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputFieldElement;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends FMActivate {
    /**
     * Intent extra key; when this boolean extra is true, onCreate calls changeReturnBtn.
     */
    public static final String IsDefaultLogin = "IS for DefaultLogin";
    private final Context context = this;
    private ArrayList<InputFieldElement> inputFieldElements;
    private InputAdapter myCustomAdapter;
    private ListView base;
    /**
     * Title of the remember-password row. It is chosen in onCreate and must be set before
     * createData runs, because row 3 copies it at creation time.
     */
    private String remberPwdMessage;

    private BiometricManager manager;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo prompt;
    /**
     * Saved user picked in askUserName or selectUserInfo; initUserInfo and the biometric success
     * callback both read its ID, birthday and password.
     */
    private UserItem saveUserItem;
    /**
     * Set only in onCreate, together with initBio, so biometricPrompt and prompt exist whenever
     * this is true.
     */
    private boolean isHaveBio = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_login);
        setFunctionTheme();
        cf = new CommonFunction(this.getClass().getSimpleName(), context,
                false, 2047, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // The extras null check comes before the boolean lookup, and the return-button change
        // applies only when IsDefaultLogin is true.
        if (getIntent().getExtras() != null)
            if (getIntent().getBooleanExtra(IsDefaultLogin, false))
                changeReturnBtn();

        manager = BiometricManager.from(context);

        // Without a member helper, biometrics are never offered and the plain remember-password
        // text is used.
        if (Databall.Share().memberHelper != null) {
            if (Databall.Share().memberHelper.isHaveBio(this)) {
                remberPwdMessage = "記住我的密碼並開啟生物辨識(指紋/臉部辨識)功能";
                isHaveBio = true;
                initBio();
            } else {
                remberPwdMessage = "記住我的密碼";
            }
        } else
            remberPwdMessage = "記住我的密碼";


        // Runs after remberPwdMessage is chosen above, so the remember row gets the right title.
        inputFieldElements = createData();
        base = findViewById(R.id.baseAccount);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell,
                inputFieldElements);
        // Passes four icon resources to the adapter. Typed values are stored into the element at
        // the reported row index, and row button taps go to afterGetButtonEventBack.
        myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01,
                        R.mipmap.join_20_02, R.mipmap.join_20_03, R.drawable.clear},
                new InputAdapter.ValueCallback() {
                    @Override
                    public void inputValueDidFinish(int whichOne, String inputer) {
                        inputFieldElements.get(whichOne).setValue(inputer);
                    }
                }, new InputAdapter.EventCallback() {
                    @Override
                    public void buttonClick(int whichOne) {
                        afterGetButtonEventBack(whichOne);
                    }
                });

        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

            }
        });

        final ImageButton loginButton = this.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(login);

        final ImageButton createAccount = this
                .findViewById(R.id.createMemberButton);
        createAccount.setOnClickListener(this.createAccount);

        final ImageButton forgetPwdButton = this
                .findViewById(R.id.forgetPwdButton);
        forgetPwdButton.setOnClickListener(forgetPwd);

        // Offers saved-user prefill right away when at least one saved user exists.
        if (Databall.Share().setupItem.getUserItems().size() > 0)
            askUserName();
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. The two result checks are independent: a finish code returns to the
     * menu, and RESULT_OK offers saved-user prefill again when saved users exist.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == CommandPool.Resule_Finish)
                        backToMenu();

                    if (result.getResultCode() == Activity.RESULT_OK)
                        if (Databall.Share().setupItem.getUserItems().size() > 0)
                            askUserName();
                }
            }
    );

    /**
     * Builds the six rows in a fixed order: ID number (index 0), birth date (1), password (2),
     * remember-password with default value "true" (3), a default-constructed row (4), and a memo
     * row whose title comes from Databall's memo item (5). Other methods read rows 0 to 3 by these
     * indexes.
     */
    private ArrayList<InputFieldElement> createData() {
        final ArrayList<InputFieldElement> elements = new ArrayList<>();
        elements.add(new InputFieldElement("身分證字號", "", "",
                0, 0, 0, 10, 5, 0));
        elements.add(new InputFieldElement("出生日期", "", "",
                1, 0, 1, 10, 0, 0));
        elements.add(new InputFieldElement("密碼", "", "",
                4, 0, 2, 20, 0, 0));
        elements.add(new InputFieldElement(
                remberPwdMessage, "true", "",
                3, 0, 3, 10, 1, 0));
        elements.add(new InputFieldElement());
        elements.add(new InputFieldElement(Databall.Share().getMemoList.getMemoItem().getMember_logingmemo(), "", "",
                2, 1, 3, 10, 1, 0));

        return elements;
    }

    /**
     * Hides the return button with GONE and gives it a handler that opens MainMenu and finishes
     * this activity.
     */
    private void changeReturnBtn() {
        final ImageButton myBtn = this.findViewById(R.id.retBtn);
        myBtn.setVisibility(View.GONE);
        myBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(Login.this, MainMenu.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // #############################按下左右兩邊按鈕回傳的結果###################
    private void afterGetButtonEventBack(int whereToFill) {
        final InputFieldElement item = inputFieldElements.get(whereToFill);
        InputHelper.getBirthdayTW(context, item.getValue(), new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String y, String m, String d, String result) {
                item.setValue(result);
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Validates and submits the login form. Values are first copied from the on-screen EditTexts,
     * then every element is checked for emptiness before startLogin runs.
     */
    private final View.OnClickListener login = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ListView rows carry the tag "Position-i". Rows that are not currently laid out
            // return null and keep their stored value, which the adapter's ValueCallback keeps
            // current.
            final int max = inputFieldElements.size();
            for (int i = 0; i < max; i++) {

                if ((inputFieldElements.get(i).getType() == 0)
                        || (inputFieldElements.get(i).getType() == 4)) // 是預設的文字輸入欄位
                {
                    NSLog(inputFieldElements.get(i).getTitle());
                    final View itemLayout = base.findViewWithTag("Position-"
                            + i);
                    if (itemLayout != null) {
                        final EditText edit = itemLayout
                                .findViewById(R.id.inputEditText);
                        inputFieldElements.get(i).setValue(
                                edit.getText().toString());
                    }
                }

            }

            // Only elements with must == 0 are required. The first empty one, in list order, shows
            // an alert and stops the login; for example, an empty ID row is reported before an
            // empty password row.
            for (InputFieldElement element : inputFieldElements)
                if (element.getMust() == 0)
                    if (element.getValue().length() == 0) {
                        final String s = element.getTitle()
                                + "是必填項目，請不要空白";
                        showAlertDialog("登入會員", s);
                        return;
                    }

            startLogin();
        }
    };

    /**
     * Opens account creation with the ID and birthday entered so far as prefill. The launcher is
     * used so the result callback can react when that screen closes.
     */
    private final View.OnClickListener createAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            intent.setClass(context, Account.class);
            intent.putExtra("PreInputUserID", inputFieldElements.get(0)
                    .getValue());
            intent.putExtra("PreInputUserBirthday", inputFieldElements.get(1)
                    .getValue());
            intent.putExtra("Remember Password Message", remberPwdMessage);
            intent.putExtra("is Create Account", true);

            startFMActivityForResult.launch(intent);

        }
    };

    /**
     * Same copy-and-validate steps as login, but only rows 0 and 1 (ID and birth date), since a
     * reset needs no password.
     */
    private final View.OnClickListener forgetPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int max = 2;
            for (int i = 0; i < max; i++) {

                if ((inputFieldElements.get(i).getType() == 0)
                        || (inputFieldElements.get(i).getType() == 4)) // 是預設的文字輸入欄位
                {
                    NSLog(inputFieldElements.get(i).getTitle());
                    final View itemLayout = base.findViewWithTag("Position-"
                            + i);
                    if (itemLayout != null) {
                        final EditText edit = itemLayout
                                .findViewById(R.id.inputEditText);
                        inputFieldElements.get(i).setValue(
                                edit.getText().toString());
                    }
                }

            }

            for (int i = 0; i < max; i++) {
                final InputFieldElement element = inputFieldElements.get(i);
                if (element.getMust() == 0)
                    if (element.getValue().length() == 0) {
                        final String s = element.getTitle()
                                + "是必填項目，請不要空白";
                        showAlertDialog("忘記密碼", s);
                        return;
                    }
            }

            final JSONObject json = new JSONObject();
            try {

                // The cover shown here is hidden only in the reset callback.
                showCover();
                // The ID is upper-cased with the default locale, and the displayed birth date is
                // converted by DateHelper before sending.
                json.put("userid", inputFieldElements.get(0).getValue()
                        .toUpperCase(Locale.getDefault()));
                json.put("birthdate", DateHelper
                        .fromRODShowStringToRocString(inputFieldElements.get(1)
                                .getValue()));
                Databall.Share().memberHelper.forgetPassword(json, new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean isSuccessful,
                                          final String message) {
                        // The helper's callback is posted to the UI thread so the cover and dialog
                        // are touched from the main thread; the reply message is shown whether or
                        // not the reset succeeded.
                        Login.this.runOnUiThread(new Runnable() {
                            public void run() {
                                hideCover();
                                showAlertDialog("忘記密碼", message);
                            }
                        });
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Sends ID, converted birth date, password, the Databall token and type 3 to the member
     * helper. The remember flag is true only when row 3 holds exactly the string "true".
     */
    private void startLogin() {
        try {
            showCover();
            final JSONObject json = new JSONObject();

            json.put("userid", inputFieldElements.get(0).getValue()
                    .toUpperCase(Locale.getDefault()));
            json.put("birthdate", DateHelper
                    .fromRODShowStringToRocString(inputFieldElements.get(1)
                            .getValue()));
            json.put("password", inputFieldElements.get(2).getValue());
            json.put("token", Databall.Share().getTokenString());
            json.put("type", 3);

            Databall.Share().memberHelper.verification(json,
                    inputFieldElements.get(3).getValue().equals("true"),
                    new MemberHelper.MemberCallback() {
                        @Override
                        public void DidFinish(boolean isSuccessful,
                                              final String message) {
                            // On success, MainMenu opens and this screen finishes. On failure, the
                            // server message appears in a one-button popup whose callback does
                            // nothing.
                            Login.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideCover();
                                    if (isSuccessful) {
                                        final Intent intent = new Intent();
                                        intent.setClass(context, MainMenu.class);
                                        startActivity(intent);
                                        finish();
                                    } else

                                        popupMessage("登入失敗", message, "確定",
                                                null, new FMActivate.Callback() {
                                                    @Override
                                                    public void userSelect(
                                                            boolean isCancel) {
                                                    }
                                                });

                                }
                            });

                        }
                    });

        } catch (JSONException e) {
            // A JSON failure is only logged here, so no request is sent.
            NSLog("失敗了 " + e);
        }

    }

    /**
     * Non-cancellable question about logging in as a saved user. Cancel leaves the form empty;
     * confirm fills directly when exactly one user is saved and otherwise opens the picker.
     */
    private void askUserName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AlertDialogStyle);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設使用者身份登入會員?");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Databall.Share().setupItem.getUserItems().size() == 1) {
                    saveUserItem = Databall.Share().setupItem.getUserItems().get(0);
                    initUserInfo();
                } else
                    selectUserInfo();
            }
        });

        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fills ID and birthday from saveUserItem, then decides how the password arrives.
     */
    private void initUserInfo() {
        inputFieldElements.get(0).setValue(saveUserItem.getIdNumber());
        inputFieldElements.get(1).setValue(saveUserItem.getBirthdayCH());

        if (saveUserItem.isRememberPwd()) {
            // With biometrics, the password is not filled here; the authenticate call is
            // asynchronous, and only onAuthenticationSucceeded fills rows 2 and 3.
            if (isHaveBio)
                biometricPrompt.authenticate(prompt);
            else {
                inputFieldElements.get(2).setValue(saveUserItem.getPwd());
                inputFieldElements.get(3).setValue("true");
            }
        } else {
            // A saved user without a remembered password clears the remember option; the password
            // row keeps its current value.
            inputFieldElements.get(3).setValue("false");
        }
        // Redraws the rows so the new values appear in their EditTexts.
        myCustomAdapter.notifyDataSetChanged();
    }

    private void initBio() {
        // BiometricPrompt requires a negative button text when device-credential fallback is not
        // enabled; tapping it ends in onAuthenticationError.
        prompt = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("指紋辨識")
                .setSubtitle("請使用掃描器進行認證")
                .setNegativeButtonText("取消認證")
                .build();
        // Callbacks run on the main executor, so they can update the list and show toasts
        // directly.
        biometricPrompt = new BiometricPrompt(this,
                ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Called for terminal errors, including the user cancelling; the form
                        // stays without a password.
                        Toast.makeText(getApplicationContext(),
                                "驗證失敗:" + errString, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Toast.makeText(getApplicationContext(),
                                "驗證成功!", Toast.LENGTH_SHORT).show();
                        // Uses saveUserItem, which initUserInfo set before starting
                        // authentication.
                        inputFieldElements.get(2).setValue(saveUserItem.getPwd());
                        inputFieldElements.get(3).setValue("true");
                        myCustomAdapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Toast.makeText(getApplicationContext(),
                                "驗證失敗", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds one entry per saved user (masked ID plus masked birthday) and a final manual-entry
     * choice. With 2 saved users, the array has 3 entries and index 2 means manual entry.
     */
    private void selectUserInfo() {
        final String[] list = new String[Databall.Share().setupItem.getUserItems().size() + 1];
        for (int i = 0; i < Databall.Share().setupItem.getUserItems().size(); i++) {
            final UserItem user = Databall.Share().setupItem.getUserItems().get(i);
            list[i] = user.toHideUserIDString() + " "
                    + user.toHideBirthdayString();
        }
        list[Databall.Share().setupItem.getUserItems().size()] = "我要自行填入";
        showItemsDialog(context, "請選擇預設使用者資訊", list,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only indexes below the user count pick a user; choosing the manual-entry
                        // item leaves the form unchanged.
                        if (which < Databall.Share().setupItem.getUserItems().size()) {
                            saveUserItem = Databall.Share().setupItem.getUserItems().get(which);
                            initUserInfo();
                        }
                    }
                });
    }
}
