/*
 * Shows a form for adding or editing one BMI record (measure date, height, weight, BMI, waist) of
 * the target currently selected in the application-wide ApplicationShare helper. onStart picks the
 * mode from the fragment arguments: with arguments it loads the record at "ListItemPosition" and
 * locks its date, and without them it edits a fresh BMI dated today. Each field button opens a
 * dialog through dataInputDialogClick, and confirming height or weight recomputes the BMI label
 * from the other button's text. Send copies the button texts into the record, stores it in the
 * target's map keyed by its date, sorts and uploads. Cancel resets the activity's daily type and
 * swaps in DailyListBMIFragment. The same getArguments() null check decides the mode in onStart,
 * the date click and send, so all three must agree.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BMI;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.DailyList;
import com.dradetor.mobile.register.common.libary.DateTool;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BMI;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Views are looked up through getActivity().findViewById in onStart and the listeners rather than
 * in onCreateView, which works because by onStart the inflated layout is attached to the
 * activity's hierarchy.
 */
public class DailyListBMIUpdateOrInsertFragment extends Fragment {

    /**
     * Assigned in onStart; every listener reads it, so clicks depend on onStart having run first.
     */
    private ApplicationShare share;
    private static final String TAG = "DailyListBMIUpdateOrIns";
    /**
     * The record being edited. In update mode it is reloaded from the target on every onStart. In
     * insert mode it is created only when still null, so the same object and its entered values
     * survive a second onStart.
     */
    private BMI dailyListBMIItem;
    private TargetInfo targetInfo;

    public BMI getBMI() {
        return dailyListBMIItem;
    }

    /**
     * Calling this before an insert-mode onStart makes firstStart false, so the date label is then
     * not reset to today.
     */
    public void setBMI(BMI dailyListItem) {
        this.dailyListBMIItem = dailyListItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not resolved against a
        // parent here; the fragment manager attaches the returned view to its container.
        return inflater.inflate(R.layout.dailylistbmiupdateorinsertfragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the app's Application class to be ApplicationShare; otherwise it
        // throws ClassCastException.
        share = (ApplicationShare) getActivity().getApplication();

        Bundle bundle = this.getArguments();

        // Arguments exist only when an existing record was chosen, so their presence is what
        // selects update mode.
        if (bundle != null) {
            //bundle not null ==> this is from dailytypebmiupdate
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiupdate);

            // Bundle.getInt returns 0 when the key is absent, so missing arguments content falls
            // back to the first position.
            int position = bundle.getInt("ListItemPosition");
            dailyListBMIItem = share.threeHypersHelper.getNowSelectTarget().getBMI(position);
            ((Button) getActivity().findViewById(R.id.bt_send)).setOnClickListener(msgSendClick);
            ((Button) getActivity().findViewById(R.id.bt_cancel)).setOnClickListener(msgCancelClick);
            Button bt_measureDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
            // The date is shown as stored in the record and the button is disabled and dimmed. It
            // gets no click listener here, so the record's date, which is its map key in send,
            // cannot change during an update.
            bt_measureDate.setText(dailyListBMIItem.getD());
            bt_measureDate.setEnabled(false);
            bt_measureDate.setAlpha((float) 0.5);

            Button bt_BMIht = (Button) getActivity().findViewById(R.id.bt_BMIht);
            bt_BMIht.setOnClickListener(dataInputDialogClick);
            // Only positive values are written, so a zero or unset measurement leaves the button
            // with its existing text instead of showing "0.0".
            if (dailyListBMIItem.getH() > 0) {
                bt_BMIht.setText(String.valueOf(dailyListBMIItem.getH()));
            }

            Button bt_BMIbw = (Button) getActivity().findViewById(R.id.bt_BMIbw);
            bt_BMIbw.setOnClickListener(dataInputDialogClick);
            if (dailyListBMIItem.getB() > 0) {
                bt_BMIbw.setText(String.valueOf(dailyListBMIItem.getB()));
            }

            Button bt_BMIbmi = (Button) getActivity().findViewById(R.id.bt_BMIbmi);
            bt_BMIbmi.setOnClickListener(dataInputDialogClick);
            // Unlike the other fields, BMI is shown even when it is zero.
            bt_BMIbmi.setText(String.valueOf(dailyListBMIItem.getBMI()));

            Button bt_BMIwaist = (Button) getActivity().findViewById(R.id.bt_BMIwaist);
            bt_BMIwaist.setOnClickListener(dataInputDialogClick);
            if (dailyListBMIItem.getW() > 0) {
                bt_BMIwaist.setText(String.valueOf(dailyListBMIItem.getW()));
            }

        } else {
            //bundle is null ==> this is from dailytypebmiinsert
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiinsert);

            // True only the first time the insert form starts without a preset item; later
            // restarts keep both the object and the chosen date.
            boolean firstStart = dailyListBMIItem == null;
            if (firstStart) {
                dailyListBMIItem = new BMI();
            }
            ((Button) getActivity().findViewById(R.id.bt_send)).setOnClickListener(msgSendClick);
            ((Button) getActivity().findViewById(R.id.bt_cancel)).setOnClickListener(msgCancelClick);

            Button bt_measureDate = (Button) getActivity().findViewById(R.id.bt_measureDate);

            Calendar cal = Calendar.getInstance();
            // This pattern must match the one send parses with in DateTool.stringToDate, or the
            // conversion to yyyyMMdd will not read the label.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);

            // Setting today only on the first start keeps a date the user picked if onStart runs
            // again, for example after returning from the background.
            if (firstStart) {
                bt_measureDate.setText(fmt.format(cal.getTime()));
            }
            bt_measureDate.setOnClickListener(dataInputDialogClick);

            Button bt_BMIht = (Button) getActivity().findViewById(R.id.bt_BMIht);
            bt_BMIht.setOnClickListener(dataInputDialogClick);
            Button bt_BMIbw = (Button) getActivity().findViewById(R.id.bt_BMIbw);
            bt_BMIbw.setOnClickListener(dataInputDialogClick);
            Button bt_BMIbmi = (Button) getActivity().findViewById(R.id.bt_BMIbmi);
            bt_BMIbmi.setOnClickListener(dataInputDialogClick);
            Button bt_BMIwaist = (Button) getActivity().findViewById(R.id.bt_BMIwaist);
            bt_BMIwaist.setOnClickListener(dataInputDialogClick);
        }
    }

    /**
     * Writes the picked date into the date button in the same pattern used by onStart. monthOfYear
     * is zero-based, as Calendar.MONTH expects, so it is passed unchanged; picking March gives 2
     * and formats as 03.
     */
    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            Button bt_measureDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
            bt_measureDate.setText(fmt.format(cal.getTime()));
        }
    };

    /**
     * Shows a list dialog and writes the chosen string into the clicked button. The text is set by
     * posting from a new thread back to the UI thread, so it changes shortly after the dialog
     * closes rather than inside the click itself.
     */
    public void onClickShowChoiceItemDialog(View v, final String title, final String[] displyItems) {
        final Button choiceBtn = (Button) v;
        final AlertDialog.Builder choiceDialog;
        AlertDialog choiceAlert;
        choiceDialog = new AlertDialog.Builder(getActivity());
        choiceDialog.setTitle(title);
        choiceDialog.setItems(displyItems, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                choiceBtn.setText(displyItems[item]);
                            }
                        });
                    }
                }).start();
            }
        });
        choiceAlert = choiceDialog.create();
        choiceAlert.show();
    }

    /**
     * Builds an input dialog for one measurement button. It prefills the text, puts the cursor at
     * the end and caps the length with an InputFilter. The switch covers the three ids that
     * dataInputDialogClick sends here, and each case attaches its own OK and cancel handlers
     * before the dialog is created below.
     */
    public void onClickShowInputDataDialog(String title, View v, int inputType, int length) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View customDialogView = layoutInflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder dataInputDialog = new AlertDialog.Builder(getActivity());
        dataInputDialog.setView(customDialogView);
        TextView dataInputDialogTitle = (TextView) customDialogView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) customDialogView.findViewById(R.id.editTextDialogUserInput);
        dataInputDialogTitle.setText(title);
        final Button btn1, btn2;
        switch (v.getId()) {
            case R.id.bt_BMIbw:
                btn1 = (Button) getActivity().findViewById(R.id.bt_BMIbw);
                userInput.setText(btn1.getText());
                userInput.setInputType(inputType);
                userInput.setSelection(btn1.getText().length());
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                dataInputDialog.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The partner buttons are looked up again at click time because
                                // the final btn2 local is assigned only in the height case.
                                Button btn2 = (Button) getActivity().findViewById(R.id.bt_BMIht);
                                Button btn3 = (Button) getActivity().findViewById(R.id.bt_BMIbmi);
                                // Empty input and any text starting with "0" are refused, so a
                                // value such as 0.5 is also rejected and only the warning dialog
                                // appears.
                                if (userInput.getText().toString().equals("") == false && userInput.getText().toString().startsWith("0") == false) {
                                    btn1.setText(userInput.getText());
                                    try {
                                        // Height is read from the height button in centimetres and
                                        // converted to metres. For example, height 170 and weight
                                        // 65 give 65 / (1.7 × 1.7) ≈ 22.49, then round(224.9) =
                                        // 225, which is shown as 22.5.
                                        double height = Double.valueOf(btn2.getText().toString()) / 100;
                                        double bmi = Double.valueOf(btn1.getText().toString()) / (height * height);
                                        btn3.setText(String.valueOf(Math.round(bmi * 10) / 10.0));
                                    } catch (NumberFormatException nfe) {

                                    }
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setMessage("空白或0是無效的的值。")
                                            .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                break;
            case R.id.bt_BMIht:
                btn2 = (Button) getActivity().findViewById(R.id.bt_BMIht);
                userInput.setText(btn2.getText());
                userInput.setInputType(inputType);
                userInput.setSelection(btn2.getText().length());
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

                dataInputDialog.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Button btn1 = (Button) getActivity().findViewById(R.id.bt_BMIbw);
                                Button btn3 = (Button) getActivity().findViewById(R.id.bt_BMIbmi);
                                if (userInput.getText().toString().equals("") == false && userInput.getText().toString().startsWith("0") == false) {
                                    // Reuses the same empty-or-leading-zero check as the weight
                                    // dialog before accepting the height.
                                    btn2.setText(userInput.getText());
                                    try {
                                        // Height comes from the typed text because it is the field
                                        // being edited; weight comes from its button. For example,
                                        // 180 and 80 give 80 / (1.8 × 1.8) ≈ 24.69, then
                                        // round(246.9) = 247, which is shown as 24.7.
                                        double height = Double.valueOf(userInput.getText().toString()) / 100;
                                        double bmi = Double.valueOf(btn1.getText().toString()) / (height * height);
                                        btn3.setText(String.valueOf(Math.round(bmi * 10) / 10.0));
                                    } catch (NumberFormatException nfe) {

                                    }
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setMessage("空白或0是無效的的值。")
                                            .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                break;
            case R.id.bt_BMIwaist:
                btn1 = (Button) getActivity().findViewById(R.id.bt_BMIwaist);
                userInput.setText(btn1.getText());
                userInput.setInputType(inputType);
                userInput.setSelection(btn1.getText().length());
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

                dataInputDialog.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Waist takes the text as typed, with no empty-or-zero check and
                                // no effect on BMI.
                                btn1.setText(userInput.getText());
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                break;
        }
        // Created only after the switch so the dialog includes the buttons set up by the chosen
        // case.
        final AlertDialog alertDialog = dataInputDialog.create();
        // Once the input gets focus, the dialog window is asked to keep the soft keyboard visible,
        // so the user can type without tapping the field again.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Routes each form button to its dialog. The three measurement fields accept decimal numbers
     * of at most 10 characters. The date button gets either a list of stored dates or a date
     * picker, depending on the mode.
     */
    private final View.OnClickListener dataInputDialogClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_BMIwaist:
                    onClickShowInputDataDialog("請輸入量測值-腰圍", v, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 10);
                    break;
                case R.id.bt_BMIht:
                    onClickShowInputDataDialog("請輸入量測值-身高", v, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 10);
                    break;
                case R.id.bt_BMIbw:
                    onClickShowInputDataDialog("請輸入量測值-體重", v, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 10);
                    break;
                case R.id.bt_measureDate:
                    // In update mode, builds one label per stored record from its getD() for the
                    // choice dialog. In insert mode, shows a date picker instead.
                    if (getArguments() != null) {
                        int bmiListSize = share.threeHypersHelper.getNowSelectTarget().getBmi().size();
                        String[] bmiListDates = new String[bmiListSize];
                        for (int i = 0; i < bmiListSize; i++) {
                            bmiListDates[i] = share.threeHypersHelper.getNowSelectTarget().getBmi().get(i).getD();
                        }
                        onClickShowChoiceItemDialog(v, "請選擇日期", bmiListDates);
                    } else {
                        Calendar cal = Calendar.getInstance();
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                                datepicker,
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));
                        // Limits the picker to dates up to now, so a measurement cannot be dated
                        // in the future.
                        dpd.getDatePicker().setMaxDate(new Date().getTime());
                        dpd.show();
                    }
                    break;
            }
        }
    };
    /**
     * Copies the form into dailyListBMIItem and saves it. The BMI button's text is not read here;
     * only the date, height, weight and waist are set on the item.
     */
    private final View.OnClickListener msgSendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tempDate, measureDate, strHeight, strWeight, strWaist;
            Button bt_measureDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
            Button bt_BMIht = (Button) getActivity().findViewById(R.id.bt_BMIht);
            Button bt_BMIbw = (Button) getActivity().findViewById(R.id.bt_BMIbw);
            Button bt_BMIwaist = (Button) getActivity().findViewById(R.id.bt_BMIwaist);
            // Only in insert mode is the date label converted from the display pattern to
            // yyyyMMdd. An update keeps the date the record already had.
            if (getArguments() == null) {
                tempDate = bt_measureDate.getText().toString();
                measureDate = DateTool.dateToString(DateTool.stringToDate(tempDate, "yyyy年MM月dd日"), "yyyyMMdd");
                dailyListBMIItem.setD(measureDate);
            }
            float height, weight, waist;
            // Empty or unparsable fields are skipped, so the item keeps whatever value it already
            // had for that measurement.
            if (bt_BMIht.getText() != null && bt_BMIht.getText().length() > 0) {
                strHeight = bt_BMIht.getText().toString();
                try {
                    height = Float.valueOf(strHeight);
                    dailyListBMIItem.setH(height);
                } catch (NumberFormatException nfe) {
                }
            }

            if (bt_BMIbw.getText() != null && bt_BMIbw.getText().length() > 0) {
                strWeight = bt_BMIbw.getText().toString();
                try {
                    weight = Float.valueOf(strWeight);
                    dailyListBMIItem.setB(weight);
                } catch (NumberFormatException nfe) {
                }
            }

            if (bt_BMIwaist.getText() != null && bt_BMIwaist.getText().length() > 0) {
                strWaist = bt_BMIwaist.getText().toString();
                try {
                    waist = Float.valueOf(strWaist);
                    dailyListBMIItem.setW(waist);
                } catch (NumberFormatException nfe) {
                }
            }

            // Creates the target's map on first save when it has no records yet.
            if (share.threeHypersHelper.getNowSelectTarget().getBmi() == null) {
                share.threeHypersHelper.getNowSelectTarget().setBmi(new HashMap<String, BMI>());
            }
            // Records are keyed by date. An update overwrites its own entry, and an insert on a
            // date that already has a record replaces that record.
            share.threeHypersHelper.getNowSelectTarget().getBmi().put(dailyListBMIItem.getD(), dailyListBMIItem);
            share.threeHypersHelper.getNowSelectTarget().sortBMI();

            // Uploads right after sorting. Send does not leave this screen; only cancel switches
            // back to the list.
            share.threeHypersHelper.uploadData();
        }
    };
    private final View.OnClickListener msgCancelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the insert and update types fall back to the plain BMI list type; any other
            // current type is left as is.
            if (((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiinsert
                    || ((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiupdate) {
                ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmi);
            }
            ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the insert/update toggle button's selected state and clears the chart
            // button's, matching the list view being shown next.
            bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
            ImageButton showWebChartBtn = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
            showWebChartBtn.setSelected(false);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // A new list fragment replaces this one in replaceFragment. The transaction is not
            // added to the back stack, so back does not return to this form.
            Fragment f = new DailyListBMIFragment();
            transaction.replace(R.id.replaceFragment, f);
            transaction.commit();
        }
    };
}
