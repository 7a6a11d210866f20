/*
 * Collects a health-check booking through buttons that open date pickers, a plan chooser and
 * text-input dialogs, then sends it as a JSON object through the CheckupInformationHelper kept on
 * the ApplicationShare application object. onCreate has to run first: it creates or reuses that
 * helper and hands it this activity, seeds both date arrays and their button labels, and passes
 * the plan button to getHealthPlan. sendBookingMessage checks the fields in a fixed order, asks
 * the user to confirm, and opens a progress dialog just before calling sendData. The replies land
 * in getMessageFromSubClass and getMessageFromSubClassByBundle, which close that dialog and report
 * failure or success. Leaving by the back key, a cancelled upload or the return callback ends the
 * activity with RESULT_CANCELED.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.PlanItem;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.ThreeHyperUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.CheckupInformationHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheckBooking extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {

    /**
     * Progress dialog shown while the booking uploads. It stays non-null after it is dismissed, so
     * the reply handlers check isShowing before dismissing it.
     */
    public ProgressDialog statusShower = null;
    private static final String TAG = "HealthCheckBooking";
    /**
     * Alias for the activity, used inside anonymous listeners where `this` would mean the listener
     * object.
     */
    private final android.content.Context context = this;
    private ListView base;
    /**
     * Holds {year, month 1-12, day}. DatePickerDialog counts months from 0, so the picker code
     * adds or subtracts 1 whenever it converts.
     */
    private int[] birthday ;
    /**
     * Same {year, month 1-12, day} layout as birthday, but for the requested check-up day.
     */
    private int[] bookingDate;
    private CommonFunction cf;
    /**
     * Screen width in pixels, read once in onCreate. afterGetPlan stretches the plan button to
     * this width.
     */
    private int viewWidth;
    private ApplicationShare share;
    private ThreeHyperUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The numeric arguments are passed through as given. The class's simple name identifies
        // this screen to CommonFunction.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2035, 1100);
        setContentView(R.layout.healthcheck_booking);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        viewWidth = displaymetrics.widthPixels;
        cf.startLog(CommandList.FlurryID);
        // Called here and again in onResume, so the service check runs each time the screen
        // returns to the foreground.
        cf.checkService();
        share = (ApplicationShare) getApplication();

        // The helper lives on the application object, so it can outlast this activity. It is
        // created only when missing, and is pointed at this activity on every onCreate so a helper
        // made by another screen serves this one.
        if (share.checkupInformationHelper == null) {
            share.checkupInformationHelper = new CheckupInformationHelper(this);
        }
        share.checkupInformationHelper.changParentFunction(this);
        birthday = new int[]{0, 0, 0};
        bookingDate = new int[]{0, 0, 0};


        // Birthday starts exactly 40 years before today. If today is day 7 of month 3 in year Y,
        // it starts as Y-40/3/7. Calendar.MONTH is 0-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        birthday[0] = calendar.get(Calendar.YEAR) - 40;
        birthday[1] = calendar.get(Calendar.MONTH) + 1;
        birthday[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // The booking date starts as today, and the button shows that value until the user picks
        // another day.
        bookingDate[0] = calendar.get(Calendar.YEAR) ;
        bookingDate[1] = calendar.get(Calendar.MONTH) + 1;
        bookingDate[2] = calendar.get(Calendar.DAY_OF_MONTH);

        ((android.widget.Button) findViewById(R.id.booking_birthday)).setText(birthday[0] + "/" + birthday[1] + "/" + birthday[2]);
        ((android.widget.Button) findViewById(R.id.booking_date)).setText(bookingDate[0] + "/" + bookingDate[1] + "/" + bookingDate[2]);

        // The list view that getHealthPlan hides the first time it receives an unselected plan
        // button.
        base = (ListView) findViewById(R.id.selectBase);
        // Runs the plan-button logic once at start-up. An unselected button is switched to
        // selected, so later taps open the plan dialog.
        getHealthPlan((android.widget.Button) findViewById(R.id.idInputArea_booking_title));

    }

    /**
     * Used as the progress dialog's cancel handler. It dismisses the dialog, then leaves through
     * returnSelectPage with RESULT_CANCELED.
     */
    protected void cancel(boolean currentStatus) {
        if (statusShower != null)
            statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // The service check runs before super.onResume.
        cf.checkService();
        super.onResume();
    }

    /**
     * The picker opens on the stored birthday. A stored month of 3 is passed as 2, because
     * DatePickerDialog counts months from 0.
     */
    public void getBirthday(final android.view.View v) {
        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(v.getContext(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int dayOfMonth) {
                birthday[0] = year;
                birthday[1] = month + 1;
                birthday[2] = dayOfMonth ;
                // The label uses year/month/day with no zero padding, e.g. Y/3/7.
                // sendBookingMessage sends this label text as it is.
                String dateString = year + "/" + birthday[1] + "/" + dayOfMonth;
                ((android.widget.Button) v).setContentDescription("");
                ((android.widget.Button) v).setText(dateString);
            }
        }, birthday[0], birthday[1] - 1, birthday[2]);
        // Caps the picker at the current moment, so no future birthday can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Works like getBirthday, but reads and writes bookingDate and limits the picker to days from
     * tomorrow on.
     */
    public void getBookingDate(final android.view.View v) {
        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(v.getContext(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int dayOfMonth) {
                bookingDate[0] = year;
                bookingDate[1] = month + 1;
                bookingDate[2] = dayOfMonth ;
                String dateString = year + "/" + bookingDate[1] + "/" + dayOfMonth;
                ((android.widget.Button) v).setContentDescription("");
                ((android.widget.Button) v).setText(dateString);
            }
        }, bookingDate[0], bookingDate[1] - 1, bookingDate[2]);
        // Adds one day through Calendar, so month and year roll over. From the last day of a
        // month, the minimum becomes the first day of the next month.
        Date tommorrowdate = new java.util.Date();
        Calendar c = Calendar.getInstance();
        c.setTime(tommorrowdate);
        c.add(Calendar.DATE, 1);
        tommorrowdate = c.getTime();
        datePickerDialog.getDatePicker().setMinDate(tommorrowdate.getTime());
        datePickerDialog.show();
    }

    /**
     * A selected button opens the plan list dialog on every tap. An unselected one only hides the
     * list view and becomes selected.
     */
    public void getHealthPlan(final android.view.View view) {
        // The same button is captured by the dialog listener, which later changes its text and
        // background.
        final android.widget.Button button = (android.widget.Button) view;
        if (view.isSelected() == true) {
            // Reads the plan array from the shared application object. Item order here matches the
            // index `which` passed to the choice listener.
            final PlanItem[] planItems = share.getHealthCheckList.getPlanItems();
            String[] listTittle = new String[planItems.length];
            for (int i = 0; i < planItems.length; i++) {
                listTittle[i] = planItems[i].getName();
            }
            // A checked index of -1 means no plan is pre-ticked when the dialog opens.
            AlertDialog.Builder planSelectDialog = new AlertDialog.Builder(context);
            planSelectDialog.setTitle("請選擇健檢組合")
                    .setSingleChoiceItems(listTittle, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen plan's name becomes the button text. sendBookingMessage
                            // reads that text to tell whether a plan was picked.
                            button.setText(planItems[which].getName());
                            String fileName = planItems[which].getImage_highlight();

                            // The highlight image is looked up under files/healthcheck. If the
                            // file does not exist, the button keeps its current background.
                            String filePath = context.getFilesDir() + "/healthcheck/" + fileName;
                            File paths = new File(filePath);
                            if (paths.exists()) {
                                Bitmap bitmap = decodeFile(filePath);
                                button.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = planSelectDialog.create();
            alertDialog.show();
        } else {
            // Only the first call for an unselected button lands here. It hides the list and marks
            // the button selected, so the next tap goes to the dialog branch.
            base.setVisibility(View.GONE);
            button.setSelected(true);
        }
    }

    /**
     * bookingStatus gates the checks. The name sets it to 1; a missing plan or missing contact
     * resets it to 0. Each later check runs only while it is non-zero, so at most one error alert
     * appears per tap. Nothing is sent unless all checks pass and the user confirms.
     */
    public void sendBookingMessage(final android.view.View view) {
        try {
            StringBuilder mailContant = new StringBuilder();
            mailContant.append("請確認下方個人資訊是否有誤，若是正確，請按下確認，我們將請專人與您聯繫。\n");
            final JSONObject bookingData = new JSONObject();
            int bookingStatus = 0;
            // The name is stored as the text of a Button, filled in through inputDataDialog. Both
            // an empty text and a null text leave bookingStatus at 0.
            if (((android.widget.Button) findViewById(R.id.booking_name)).getText() != null) {
                if (((android.widget.Button) findViewById(R.id.booking_name)).getText().length() > 0) {
                    bookingData.put("受檢者姓名", ((android.widget.Button) findViewById(R.id.booking_name)).getText().toString());
                    mailContant.append("受檢者姓名:").append(((android.widget.Button) findViewById(R.id.booking_name)).getText().toString());
                    bookingStatus += 1;
                } else {
                    cf.ShowAlertDialog("", "請輸入受檢人姓名", 0);
                }
            } else {
                cf.ShowAlertDialog("", "請輸入受檢人姓名", 0);
            }

            if (bookingStatus != 0) {
                // The plan counts as chosen once the button text differs from the prompt string it
                // is compared with.
                if (!((android.widget.Button) findViewById(R.id.idInputArea_booking_title)).getText().equals("請選擇健檢組合")) {
                    bookingData.put("希望詢問類型", ((android.widget.Button) findViewById(R.id.idInputArea_booking_title)).getText().toString());
                    mailContant.append("\n希望詢問類型:").append(((android.widget.Button) findViewById(R.id.idInputArea_booking_title)).getText().toString());
                } else {
                    cf.ShowAlertDialog("", "請選擇希望詢問的健檢組合", 0);
                    bookingStatus = 0;
                }
            }

            // Both dates are added even after a failed check, since onCreate always fills their
            // labels. They only reach the server if every check passes.
            bookingData.put("檢驗日期", ((android.widget.Button) findViewById(R.id.booking_date)).getText().toString());
            mailContant.append("\n檢驗日期:").append(((android.widget.Button) findViewById(R.id.booking_date)).getText().toString());

            bookingData.put("生日", ((android.widget.Button) findViewById(R.id.booking_birthday)).getText().toString());
            mailContant.append("\n生日:").append(((android.widget.Button) findViewById(R.id.booking_birthday)).getText().toString());
            if (bookingStatus != 0) {
                // Counts the filled contact fields. With only the mobile filled, the count is 1
                // and the check passes. With all three empty, the count stays 0 and the booking is
                // blocked.
                int contactwaystatus = 0;
                if (((android.widget.Button) findViewById(R.id.booking_telphone)).getText() != null) {
                    if (((android.widget.Button) findViewById(R.id.booking_telphone)).getText().length() > 0) {
                        bookingData.put("聯絡電話", ((android.widget.Button) findViewById(R.id.booking_telphone)).getText().toString());
                        mailContant.append("\n聯絡電話:").append(((android.widget.Button) findViewById(R.id.booking_telphone)).getText().toString());
                        contactwaystatus += 1;
                    }
                }
                if (((android.widget.Button) findViewById(R.id.booking_mobile)).getText() != null) {
                    if (((android.widget.Button) findViewById(R.id.booking_mobile)).getText().length() > 0) {
                        bookingData.put("手機", ((android.widget.Button) findViewById(R.id.booking_mobile)).getText().toString());
                        mailContant.append("\n手機:").append(((android.widget.Button) findViewById(R.id.booking_mobile)).getText().toString()).append("\n");
                        contactwaystatus += 1;
                    }
                }
                if (((android.widget.Button) findViewById(R.id.booking_mail)).getText() != null) {
                    if (((android.widget.Button) findViewById(R.id.booking_mail)).getText().length() > 0) {
                        bookingData.put("e-mail", ((android.widget.Button) findViewById(R.id.booking_mail)).getText().toString());
                        mailContant.append("\ne-mail:").append(((android.widget.Button) findViewById(R.id.booking_mail)).getText().toString()).append("\n");
                        contactwaystatus += 1;
                    }
                }
                if (contactwaystatus == 0) {
                    cf.ShowAlertDialog("", "聯絡電話、手機、e-mail必須要輸入一個項目", 0);
                    bookingStatus = 0;
                }
            }
            if (bookingStatus != 0) {
                // The confirmation dialog shows the summary built in mailContant. Only its neutral
                // button sends; the negative button just closes it so the user can edit.
                AlertDialog.Builder beforeSendAlert = new AlertDialog.Builder(context);
                beforeSendAlert.setTitle(null);
                beforeSendAlert.setMessage(mailContant.toString());
                beforeSendAlert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opens before sendData, so the reply handlers always
                        // have a dialog to close. It can be cancelled with the back key, which
                        // calls cancel(true) and ends the activity; touching outside it is
                        // disabled just below.
                        statusShower = android.app.ProgressDialog.show(context, "", "優質健檢方案資訊上載中...", true, true, new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                        statusShower.setCanceledOnTouchOutside(false);
                        // Hands the collected fields to the shared helper. The outcome arrives
                        // later through the getMessageFromSubClass methods.
                        share.checkupInformationHelper.sendData(bookingData);
                    }
                });
                beforeSendAlert.setNegativeButton("我要更正資訊", null);
                beforeSendAlert.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        android.content.Intent mainIntent = new android.content.Intent();
        mainIntent.setClass(this, com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu.class);
        startActivity(mainIntent);
        if (cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    /**
     * Every exit path that is not a successful booking ends here. It returns RESULT_CANCELED with
     * result -1 and the literal string "null" as target_no.
     */
    private void returnSelectPage() {
        android.content.Intent result = new android.content.Intent();
        result.putExtra("result", -1);
        result.putExtra("target_no", "null");
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * Takes a View parameter so a layout onClick attribute can call it.
     */
    public void returnSelectPage(android.view.View view) {
        returnSelectPage();
    }


    @Override
    protected void onPause() {
        // The service is told to stop only when cf says another page is being opened. onStop
        // repeats the same check.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, on every destroy.
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity has already been finished by returnSelectPage at this point.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // pass a harmless key code on so the default back handling does not run
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    /**
     * One dialog layout serves four buttons. The switch on the button id sets the prompt text,
     * length limit and keyboard type, and prefills the button's current text so an edit starts
     * from the stored value. Limits are 30 characters for mail and 10 for mobile, telephone and
     * name.
     */
    public void inputDataDialog(final android.view.View v) {
        final android.widget.Button buttonClicked = (android.widget.Button) v;
        final android.widget.EditText userInput;
        android.view.LayoutInflater promptsView = android.view.LayoutInflater.from(context);
        android.view.View view = promptsView.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
        dialogAlert.setView(view);
        TextView message = (TextView) view.findViewById(R.id.textView1);
        userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        DigitsKeyListener keyListener = new DigitsKeyListener(false, true);
        int id = v.getId();
        switch (id) {
            case R.id.booking_mail:
                message.setText("請輸入郵件位置，請注意，我們將用這個郵件位置與您聯繫");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                userInput.setText(buttonClicked.getText());
                buttonClicked.setContentDescription("");
                break;
            case R.id.booking_mobile:
                userInput.setContentDescription("");
                // Phone class input brings up the phone keypad for the mobile field. The telephone
                // case below does the same.
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setInputType(InputType.TYPE_CLASS_PHONE);
                message.setText("請輸入行動電話，請注意，我們將用這支行動電話與您聯繫");
                message.setKeyListener(keyListener);
                userInput.setText(buttonClicked.getText());
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                buttonClicked.setContentDescription("");
                break;
            case R.id.booking_name:
                message.setText("請輸入受檢者姓名");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                userInput.setText(buttonClicked.getText());
                buttonClicked.setContentDescription("");
                break;
            case R.id.booking_telphone:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setInputType(InputType.TYPE_CLASS_PHONE);
                message.setText("請輸入聯絡電話，請注意，我們將用這支電話與您聯繫");
                message.setKeyListener(keyListener);
                userInput.setText(buttonClicked.getText());
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                buttonClicked.setContentDescription("");
                break;
            default:
                break;
        }

        // setCancelable(false) means only the two buttons can close the dialog. The positive
        // button checks the input before copying it onto the button.
        dialogAlert.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int which) {
                android.widget.Button button = (android.widget.Button) v;
                boolean status = true;
                switch (button.getId()) {

                    case R.id.booking_mail:
                        // An invalid address shows an alert and sets status to false, so the
                        // button keeps its previous text.
                        if (!CommonFunction.isValidEmail(userInput.getText().toString())) {
                            status = false;
                            cf.ShowAlertDialog("健康紀錄", "郵件格式有誤，請再次檢查", 1);
                        }
                        // Any address longer than 10 characters switches the button text to 16
                        // (setTextSize(float) uses sp units).
                        if (userInput.getText().length() > 10) {
                            button.setTextSize(16f);
                            button.setContentDescription("");
                        } else if (userInput.getText().length() > 20) {
                            button.setTextSize(14f);
                            button.setContentDescription("");
                        } else if (userInput.getText().length() > 20) {
                            button.setTextSize(12f);
                            button.setContentDescription("");
                        }
                        break;
                }
                // Telephone and mobile values are rejected when cf.isNumeric returns -1. The name
                // field has no check, so even an empty name is stored here and caught later by
                // sendBookingMessage.
                if (button.getId() == R.id.booking_telphone || button.getId() == R.id.booking_mobile) {
                    if (cf.isNumeric(userInput.getText().toString()) == -1) {
                        status = false;
                        cf.ShowAlertDialog("健康紀錄", "電話格式有誤，不可輸入非數字，請再次檢查", 1);
                    }
                }
                // The button text is the only place an accepted value is kept; sendBookingMessage
                // reads it from there.
                if (status)
                    button.setText(userInput.getText().toString());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogAlert.create();
        alertDialog.show();
    }

    @Override
    public void callBackFunction(int fu) {
        super.callBackFunction(fu);
    }


    @Override
    public void getMessageFromSubClass(int _status) {
        super.getMessageFromSubClass(_status);
        if (statusShower != null)
            if (statusShower.isShowing())
                statusShower.dismiss();
        switch (_status) {
            case 0:
                // The alert is raised from a new thread. Looper.prepare gives that thread a
                // Looper, so code that needs one on the calling thread can run there, and
                // Looper.loop keeps the thread handling its messages.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        cf.ShowAlertDialog("傳輸錯誤",
                                "目前無法完成讀取程序，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                        Looper.loop();
                    }
                }.start();
                break;
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray characters) {
        cf.nslog(characters.toString());
        if (statusShower != null)
            if (statusShower.isShowing())
                statusShower.dismiss();
        try {
            for (int ii = 0; ii < characters.length(); ii++) {
                JSONObject jsonObject = characters.getJSONObject(ii);
                // getString throws JSONException when "fu" is absent. That stops the loop and ends
                // up in the catch block below, so later entries are skipped.
                switch (jsonObject.getString("fu")) {
                    case "sendCheckupMail":
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            AlertDialog.Builder sendingMailSeccessAlert = new AlertDialog.Builder(context);
                            sendingMailSeccessAlert.setTitle(null);
                            sendingMailSeccessAlert.setMessage("我們已經收到您的健檢預約資料，請您耐心等好，我們將有專人與您聯絡。");
                            sendingMailSeccessAlert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(android.app.Activity.RESULT_OK);
                                    finish();
                                }
                            });
                            sendingMailSeccessAlert.show();
                        } else {
                            cf.ShowAlertDialog("傳輸錯誤",
                                    "目前無法完成預約諮詢程序，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(android.os.Bundle data) {

    }


    /**
     * Stretches the plan button to the screen width and keeps its proportions. With viewWidth 1080
     * and a button 540 wide and 200 high, the height becomes 200 × 2 = 400. getWidth still returns
     * the width from the last layout pass, because setWidth takes effect only at the next layout.
     */
    private void afterGetPlan(int postion , Bitmap bitmap) {
        android.widget.Button button = (android.widget.Button) findViewById(R.id.idInputArea_booking_title);
        button.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
        button.setWidth(viewWidth);
        int btHeight = (int) (button.getHeight() * ((float) viewWidth / (float) button.getWidth()));
        button.setHeight(btHeight);
        button.setText(share.getHealthCheckList.getPlanItems()[postion].getName());
        // Passes the button on, so a button that is already selected opens the plan dialog right
        // away.
        getHealthPlan(button);
    }

    /**
     * Decodes an image with purgeable options. It returns null for a null path, and BitmapFactory
     * also returns null when the file cannot be decoded.
     */
    public Bitmap decodeFile(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // the field only exists on some platform versions; failures are ignored
        try {
            // Looks up the field by reflection, so this code still loads and runs where the field
            // does not exist.
            Field inNativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
            inNativeAlloc.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        if (filePath != null) {
            return BitmapFactory.decodeFile(filePath, options);
        } else {
            return null;
        }
    }

    /**
     * Builds one button per plan, using the plan's normal image as background. Tapping a row
     * switches to the highlight image and sends the row position and bitmap to afterGetPlan.
     */
    public class PlanSelectAdapter extends BaseAdapter {

        private final PlanItem[] list;
        private final Context context;

        public PlanSelectAdapter(Context _context, PlanItem[] planItemses) {
            list = planItemses;
            context = _context;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int i) {
            return list[i];
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position in the array.
            return i;
        }

        @Override
        public android.view.View getView(final int position, android.view.View view, android.view.ViewGroup viewGroup) {


            // The row's plan comes from the shared plan list at this position.
            final PlanItem planItem = share.getHealthCheckList.getPlanItems()[position];
            android.view.View convertView;
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.health_check_plan_item, null);


            final Button _button = (Button) convertView.findViewById(R.id.plan_Info);
            _button.setText(planItem.getName());
            // Names longer than 9 characters may wrap onto two lines and end with an ellipsis, so
            // long plan names stay readable.
            if (planItem.getName().length() > 9) {
                _button.setSingleLine(false);
                _button.setMaxLines(2);
                _button.setEllipsize(TextUtils.TruncateAt.END);
            }

            String filePath = context.getFilesDir() + "/healthcheck/" + planItem.getImage_normal();
            File paths = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = decodeFile(filePath);
            // The normal image replaces the background only when its file exists; otherwise the
            // layout's background stays.
            if (paths.exists()) {
                _button.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
            }


            _button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    android.widget.Button button = (android.widget.Button) view;
                    String filePath = context.getFilesDir() + "/healthcheck/" + planItem.getImage_highlight();
                    File paths = new File(filePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = decodeFile(filePath);
                    if (paths.exists()) {
                        button.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
                    }
                    // The bitmap is passed on even when the highlight file is missing, in which
                    // case decodeFile has returned null.
                    afterGetPlan(position , bitmap);
                }
            });

            // Runs after the row has been laid out and fixes its layout height to the height
            // measured then.
            _button.post(new Runnable() {
                @Override
                public void run() {
                    int imageHeight = _button.getHeight();
                    android.view.ViewGroup.LayoutParams params = _button.getLayoutParams();
                    params.height = imageHeight;
                    _button.requestLayout();
                }
            });


            return convertView;
        }
    }
}
