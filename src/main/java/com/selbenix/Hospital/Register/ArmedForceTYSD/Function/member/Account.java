/*
 * Shows a member form in a ListView that either registers a new account or edits the logged-in
 * member's details, then sends it through the shared Databall memberHelper. onCreate picks the
 * mode from intent extras and builds the row list with createData or updateData. The adapter
 * callbacks write edits back into that same list. The submit listener copies visible EditText text
 * into the list, checks required rows, then calls createNewAccount or updateAccount. Those methods
 * read rows by fixed index (0 name, 1 ID, 2 birthday, 3 mobile, 4 email, 6 password, 7
 * confirmation), so the row order in createData and updateData must stay in step with them.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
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

public class Account extends FMActivate {
    /**
     * Intent extra keys a caller uses to prefill the ID and birthday, override the
     * remember-password label and choose create or edit mode.
     */
    public static final String InputUserID = "PreInputUserID";
    public static final String InputUserBirthday = "PreInputUserBirthday";
    public static final String RememberPWD = "Remember Password Message";
    public static final String IsCreate = "is Create Account";

    /**
     * True for registration, false for editing; when the activity starts without extras it keeps
     * its default false, so clearData checks the extras separately.
     */
    private boolean isCreate;
    /**
     * Shared by the adapter and every listener here; clearData replaces it, and the new list has
     * to be handed to the adapter again.
     */
    private ArrayList<InputFieldElement> inputFieldElements;
    private InputAdapter myCustomAdapter;

    private ListView base;

    /**
     * Must be set before createData runs, because createData uses it as the title of the row at
     * index 9.
     */
    private String remberPwdMessage;

    private UserItem saveUserItem;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.member_create);
        Bundle bundle = getIntent().getExtras();

        setFunctionTheme();
        cf = new CommonFunction(getClass().getSimpleName(), context, false, 2047, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // check bio function
        if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            // Only a BIOMETRIC_SUCCESS result for strong biometrics or device credential picks
            // this longer label.
            remberPwdMessage = "記住我的密碼並開啟生物辨識(指紋/臉部辨識)功能";
        } else {
            remberPwdMessage = "記住我的密碼";
        }

        if (bundle != null) {
            // When extras exist, the caller's label replaces the one chosen above, and
            // getStringExtra yields null if that extra was not supplied.
            remberPwdMessage = getIntent().getStringExtra(RememberPWD);
            // A missing IsCreate extra defaults to true, so an intent that carries only the
            // prefill extras opens in registration mode.
            isCreate = getIntent().getBooleanExtra(IsCreate, true);
            if (isCreate) {
                inputFieldElements = createData(getIntent().getStringExtra(InputUserID), getIntent().getStringExtra(InputUserBirthday));
            } else {
                inputFieldElements = updateData();
            }

        } else {
            inputFieldElements = createData("", "");
        }


        // create an instance of the Adapter class
        base = (ListView) findViewById(R.id.baseAccount);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell,
                inputFieldElements);
        myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01,
                        R.mipmap.join_20_02,
                        R.mipmap.join_20_03,
                        R.drawable.clear},
                new InputAdapter.ValueCallback() {

                    @Override
                    public void inputValueDidFinish(int position, String value) {
                        // Keeps the model in step with what the user typed so that later
                        // index-based reads see the new value.
                        inputFieldElements.get(position).setValue(value);
                        if (position == 1) {
                            // the default password follows the last four characters of the ID number
                            InputFieldElement i = inputFieldElements.get(6);
                            // Worked example: an ID "A123456789" gives "6789", while an ID of four
                            // characters or fewer, such as "A12", is copied whole.
                            if (value.length() <= 4) {
                                i.setValue(value);
                            } else {
                                i.setValue(value.substring(value.length() - 4));
                            }

                            // Finds the password row by its "Position-6" tag and sets its EditText
                            // directly, because changing the model alone does not refresh a field
                            // already on screen. A row that is not currently shown is found as
                            // null and skipped.
                            View changeView = base.findViewWithTag("Position-6");
                            if (changeView != null) {
                                TextView tv = (TextView) changeView
                                        .findViewById(R.id.titleTextView);
                                NSLog(tv.getText().toString());
                                EditText et = (EditText) changeView
                                        .findViewById(R.id.inputEditText);
                                et.setText(i.getValue());
                            }
                        }

                    }

                },
                new InputAdapter.EventCallback() {

                    @Override
                    public void buttonClick(int position) {
                        // The row's button opens the birthday picker for that position.
                        afterGetButtonEventBack(position);
                    }

                });
        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long row) {

            }
        });

        ImageButton createAccountButton = (ImageButton) findViewById(R.id.createAccountButton);
        createAccountButton.setOnClickListener(createAccount);

        ImageButton clearButton = (ImageButton) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(clearData);

    }


    /**
     * Builds the registration rows, prefilled with the given ID and birthday. The no-argument
     * entries sit at indices 5, 8 and 10, which is why the password and confirmation rows are at 6
     * and 7.
     */
    private ArrayList<InputFieldElement> createData(String userid, String birthday) {
        ArrayList<InputFieldElement> list = new ArrayList<InputFieldElement>();
        list.add(new InputFieldElement("*姓名", "", "", 0, 0, 0, 10,
                6, 0));
        list.add(new InputFieldElement("*身分證字號", userid, "", 0, 0, 1,
                10, 5, 0));
        list.add(new InputFieldElement("*出生日期", birthday, "", 1, 0, 1,
                10, 1, 0));
        list.add(new InputFieldElement("行動電話", "", "", 0, 1, 1, 10,
                1, 0));
        list.add(new InputFieldElement("*E-MAIL", "",
                "當您忘記密碼時，我們將透過郵件將密碼傳送給您", 0, 0, 2, 30,
                3, 0));
        list.add(new InputFieldElement());

        // Derives the starting password with the same last-four rule as the live callback, so an
        // empty ID gives an empty password.
        if (userid.length() <= 4) {

            list.add(new InputFieldElement("密碼", userid,
                    "系統預設密碼為您的身分證字號後四碼", 4, 0, 0, 10, 0, 0));
        } else {
            list.add(new InputFieldElement("密碼",
                    userid.substring(userid.length() - 4),
                    "系統預設密碼為您的身分證字號後四碼", 4, 0, 0, 10, 0, 0));
        }

        list.add(new InputFieldElement("確認密碼", "", "", 4, 0, 2, 10, 0,
                0));
        list.add(new InputFieldElement());
        // The remember-password row starts with the value "true".
        list.add(new InputFieldElement(remberPwdMessage, "true", "", 3,
                0, 3, 10, 0, 0));
        list.add(new InputFieldElement());
        return list;
    }

    /**
     * Builds the edit rows from the logged-in user: only indices 0–5, with no password,
     * confirmation or remember rows.
     */
    private ArrayList<InputFieldElement> updateData() {
        ArrayList<InputFieldElement> list = new ArrayList<InputFieldElement>();
        list.add(new InputFieldElement("*姓名", Databall.Share().memberHelper.getLoginUserItem().getName(), "", 0, 0, 0, 10,
                6, 0));
        list.add(new InputFieldElement("*身分證字號", Databall.Share().memberHelper.getLoginUserItem().getIdNumber(), "", 0, 0, 1,
                10, 5, 1));
        list.add(new InputFieldElement("*出生日期", Databall.Share().memberHelper.getLoginUserItem().getBirthday(2), "", 1, 0, 1,
                10, 1, 1));
        list.add(new InputFieldElement("行動電話", Databall.Share().memberHelper.getLoginUserItem().getPhone(), "", 0, 1, 1, 10,
                1, 0));
        list.add(new InputFieldElement("*E-MAIL", Databall.Share().memberHelper.getLoginUserItem().getEmail(),
                "當您忘記密碼時，我們將透過郵件將密碼傳送給您", 0, 0, 2, 30,
                3, 0));
        list.add(new InputFieldElement());
        return list;
    }


    private final View.OnClickListener createAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // check all value
            boolean isAllInput = true;
            // Copies text from on-screen EditTexts for rows of type 0 or 4 into the model, because
            // typed text may not have reached it through inputValueDidFinish yet. Rows not
            // currently shown keep their model value.
            for (int indexPath = 0; indexPath < inputFieldElements.size(); indexPath++) {
                if (inputFieldElements.get(indexPath).getType() == 0
                        || inputFieldElements.get(indexPath).getType() == 4) {
                    NSLog(inputFieldElements.get(indexPath).getTitle());
                    View changeView = base.findViewWithTag("Position-" + indexPath);
                    if (changeView != null) {
                        EditText et = (EditText) changeView.findViewById(R.id.inputEditText);
                        inputFieldElements.get(indexPath).setValue(et.getText().toString());
                    }
                }
            }

            for (InputFieldElement i : inputFieldElements) {
                // Stops at the first required row that is empty, so the user sees one dialog
                // naming that single field.
                if (i.getMust() == 0 && i.getValue().length() == 0) {
                    String errorMessage = i.getTitle() + "是必填項目，請不要空白";
                    isAllInput = false;
                    showAlertDialog("會員資訊", errorMessage);
                    break;
                }
            }
            if (isCreate) {
                if (isAllInput) {
                    InputFieldElement psInputFieldElement = inputFieldElements.get(6);
                    InputFieldElement psCheckInputFieldElement = inputFieldElements.get(7);
                    // The account is created only when the password and confirmation strings match
                    // exactly.
                    if (!psInputFieldElement.getValue().equals(psCheckInputFieldElement.getValue())) {
                        showAlertDialog("", "密碼與驗證密碼不相同");
                    } else {
                        createNewAccount();
                    }
                }
            } else {
                if (isAllInput) {
                    updateAccount();
                }
            }
        }
    };


    private final View.OnClickListener clearData = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Create mode resets to empty rows, which also drops any ID and birthday prefilled
            // from extras. Edit mode reloads the logged-in user's stored values.
            if (isCreate || getIntent().getExtras() == null) {
                inputFieldElements = createData("", "");
            } else {
                inputFieldElements = updateData();
            }
            myCustomAdapter.setInputFieldElements(inputFieldElements);
            myCustomAdapter.notifyDataSetChanged();
        }

    };


    private void afterGetButtonEventBack(int position) {
        InputFieldElement i = inputFieldElements.get(position);
        // Seeds the picker with the row's current value; the completion writes back the formatted
        // value and redraws the list so the row shows it.
        InputHelper.getBirthdayTW(context, i.getValue(),
                new InputHelper.BirthdayTWCallback() {
                    @Override
                    public void inputCompletion(
                            String year,
                            String month,
                            String day,
                            String value) {
                        i.setValue(value);
                        myCustomAdapter.notifyDataSetChanged();
                    }
                });
    }


    public void createNewAccount() {
        // The cover is shown before the request and hidden inside the completion on the UI thread.
        showCover();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", inputFieldElements.get(0).getValue());
            // The ID is upper-cased using the default locale before it is sent.
            jsonObject.put("userid", inputFieldElements.get(1).getValue().toUpperCase(Locale.getDefault()));
            // Converted by DateHelper from the shown birthday string into the form the request
            // carries.
            jsonObject.put("birthdate", DateHelper.fromRODShowStringToRocString(inputFieldElements.get(2).getValue()));
            jsonObject.put("mobile", inputFieldElements.get(3).getValue());
            jsonObject.put("email", inputFieldElements.get(4).getValue());
            jsonObject.put("password", inputFieldElements.get(6).getValue());
            jsonObject.put("token", Databall.Share().getTokenString());
            jsonObject.put("type", 3);
            Databall.Share().memberHelper.create(jsonObject, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean isSuccessful, String message) {
                    // The completion is posted to the UI thread because it hides the cover and
                    // opens dialogs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            if (isSuccessful) {
                                popupMessage("會員資訊",
                                        message + "，請重新登入",
                                        "好的",
                                        null, new Callback() {
                                            @Override
                                            public void userSelect(boolean isOK) {
                                                // Reports success to the caller only after the user
                                                // acknowledges the message, then leaves the screen.
                                                setResult(RESULT_OK);
                                                backToMenu();
                                            }
                                        });
                            } else {
                                // On failure the form stays open with its values, so the user can
                                // correct them and submit again.
                                showAlertDialog("會員資訊失敗", message);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateAccount() {
        showCover();
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("name", inputFieldElements.get(0).getValue());
            jsonObject.put("userid", inputFieldElements.get(1).getValue().toUpperCase(Locale.getDefault()));
            jsonObject.put("birthdate", DateHelper.fromRODShowStringToRocString(inputFieldElements.get(2).getValue()));
            jsonObject.put("mobile", inputFieldElements.get(3).getValue());
            jsonObject.put("email", inputFieldElements.get(4).getValue());
            // The edit form has no password rows, so the stored password, certification flag and
            // record number come from the logged-in user instead of the form.
            jsonObject.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());

            jsonObject.put("certification", Databall.Share().memberHelper.getLoginUserItem().isCertification());
            jsonObject.put("no", Databall.Share().memberHelper.getLoginUserItem().getNo());
            jsonObject.put("token", Databall.Share().getTokenString());
            jsonObject.put("type", 3);

            Databall.Share().memberHelper.edit(jsonObject, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean isSuccessful, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            // Success and failure both show the returned message, and the screen
                            // stays open either way.
                            showAlertDialog("會員資訊", message);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
