/*
 * Adds or edits one blood-sugar reading for the currently selected target inside the daily-list
 * screen. With no fragment arguments it runs in insert mode: the user picks a date, a period, a
 * value and a description. With arguments it runs in update mode: the date and period are locked,
 * and the value and description of an existing entry are prefilled. On send, the reading goes into
 * one of eight period slots of a BP.BS entry. That entry is stored in the target's BS collection
 * keyed by its yyyyMMdd date, the collection is sorted, and the data is uploaded. Cancel restores
 * the plain blood-sugar list fragment.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BS;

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
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BP;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every handler below chooses between insert and update behaviour by testing getArguments() for
 * null, so the mode is fixed when the fragment is created. All views are found through
 * getActivity().findViewById, which works only once this fragment's layout is attached to the
 * activity.
 */
public class DailyListBSUpdateOrInsertFragment extends Fragment {

    private static final String TAG = "DailyListBSUpdateFragme";
    private TargetInfo targetInfo;
    /**
     * The entry being edited. In update mode it is fetched by list position in onStart. In insert
     * mode it is created once and kept across later onStart calls, and on send it may be swapped
     * for an existing entry with the same date.
     */
    private BP.BS dailyListBSItem;;
    /**
     * Application object giving access to threeHypersHelper. It is assigned in onStart, so every
     * click handler depends on onStart having run first.
     */
    private ApplicationShare share;
    /**
     * Receives the date picked in insert mode and writes it to the date button.
     */
    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // This pattern must match the one the send handler uses to parse the button text back
            // into yyyyMMdd. monthOfYear is zero-based, as Calendar.MONTH is, so month 0 is
            // printed as 01.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            //日期換string
            String dateResult = sdf.format(c.getTime());
            Button dateButton = (Button) getActivity().findViewById(R.id.bt_measureDate);
            dateButton.setText(dateResult);
        }
    };

    /**
     * Shared by the date, period, value and description buttons. Each button opens a picker or
     * input dialog that writes its result back into that same button, or into the description
     * TextView.
     */
    private final View.OnClickListener dataInputDialogClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.bt_measureDate:
                {
                    // Insert mode offers a calendar starting at today.
                    if (getArguments() == null)
                    {
                        final Calendar c = Calendar.getInstance();
                        DatePickerDialog d = new DatePickerDialog(getActivity(), datepicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        // Capping the picker at the current time stops readings from being entered
                        // for future days.
                        d.getDatePicker().setMaxDate(new Date().getTime());
                        d.show();
                    }
                    else
                    {
                        // With arguments, the user instead chooses among the date strings (getD)
                        // of the target's stored BS entries.
                        String displyItems[] = new String[share.threeHypersHelper.getNowSelectTarget().getBs().size()];
                        for (int i = 0; i < share.threeHypersHelper.getNowSelectTarget().getBs().size(); i++)
                            displyItems[i] = share.threeHypersHelper.getNowSelectTarget().getBs().get(i).getD();
                        onClickShowChoiceItemDialog(v, "請選擇日期", displyItems);
                    }
                }break;
                case R.id.bt_measurePeriod:
                {
                    // The period choices are the descriptions of
                    // DailyListBSFragment.BSMeasurePeriod in enum order. The send handler looks
                    // the chosen text up in periodDesc2integerTable, so these descriptions must
                    // match its keys exactly.
                    String displyItems[] = new String[DailyListBSFragment.BSMeasurePeriod.values().length];
                    for (int i = 0; i < DailyListBSFragment.BSMeasurePeriod.values().length; i++)
                        displyItems[i] = DailyListBSFragment.BSMeasurePeriod.values()[i].getDesc();
                    onClickShowChoiceItemDialog(v, "請選擇時段", displyItems);
                }break;
                case R.id.bt_measureDesc:
                {
                    // A description is free text capped at 30 characters. A value uses the number
                    // class without a decimal flag, capped at 10 characters.
                    onClickShowInputDataDialog("請輸入說明", v,InputType.TYPE_CLASS_TEXT, 30);
                }break;
                case R.id.bt_measureValue:
                {
                    onClickShowInputDataDialog("請輸入量測值", v,InputType.TYPE_CLASS_NUMBER, 10);
                }break;
            }
        }
    };

    /**
     * Copies the form into dailyListBSItem, stores it in the target's BS collection, sorts and
     * uploads. Update mode picks the slot from the Period argument; insert mode picks it from the
     * period button text.
     */
    private final View.OnClickListener msgSendClick  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Button dateButton = (Button) getActivity().findViewById(R.id.bt_measureDate);
            Button periodButton = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
            Button valueButton = (Button) getActivity().findViewById(R.id.bt_measureValue);
            TextView textView = (TextView) getActivity().findViewById(R.id.tv_measureDesc);

            // Maps each period description to slot numbers 1 to 8, which select the setters
            // setS1..setS8 and setS1d..setS8d below.
            final HashMap<String,Integer> periodDesc2integerTable = new HashMap<String,Integer>(){{
                put("早餐前",1);
                put("早餐後",2);
                put("午餐前",3);
                put("午餐後",4);
                put("晚餐前",5);
                put("晚餐後",6);
                put("睡前",7);
                put("凌晨三點",8);
            }};
            if (getArguments() != null) {
                // Period is zero-based, which is why the switch adds one. For example, Period 0
                // writes setS1/setS1d and Period 7 writes setS8/setS8d.
                int itemRow = getArguments().getInt("Period");
                int ListItemPosition = getArguments().getInt("ListItemPosition");
                boolean haveInputData = false;
                // In update mode an empty value leaves the stored number unchanged. The
                // description is always overwritten, even when empty.
                if (valueButton.getText() != null) {
                    if (valueButton.getText().length() != 0)
                        haveInputData = true;
                }

                // Any Period outside 0..7 matches no case, so nothing is written to the entry, but
                // it is still put back and uploaded below.
                switch (itemRow+1)
                {
                    case 1:
                    {
                        if (haveInputData) dailyListBSItem.setS1(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS1d(textView.getText().toString());
                    }break;
                    case 2:
                    {
                        if (haveInputData) dailyListBSItem.setS2(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS2d(textView.getText().toString());
                    }break;
                    case 3:
                    {
                        if (haveInputData) dailyListBSItem.setS3(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS3d(textView.getText().toString());
                    }break;
                    case 4:
                    {
                        if (haveInputData) dailyListBSItem.setS4(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS4d(textView.getText().toString());
                    }break;
                    case 5:
                    {
                        if (haveInputData) dailyListBSItem.setS5(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS5d(textView.getText().toString());
                    }break;
                    case 6:
                    {
                        if (haveInputData) dailyListBSItem.setS6(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS6d(textView.getText().toString());
                    }break;
                    case 7:
                    {
                        if (haveInputData) dailyListBSItem.setS7(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS7d(textView.getText().toString());
                    }break;
                    case 8:
                    {
                        if (haveInputData) dailyListBSItem.setS8(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS8d(textView.getText().toString());
                    }break;
                }
            }
            else
            {
                //按了確認後才會加入這一筆資料
                if (periodButton == null || periodButton.getText().equals(""))
                {
                    // Returning here means nothing is stored or uploaded until a period has been
                    // chosen.
                    showAlertMessage("提示","請選擇時段");
                    return;
                }

                //從後台DailyList進來的資料是日期璧如．20171202
                // 前台的按鈕顯示才可用yyyy年MM月dd日清除誤差
                //所以按完送出後將從dateButton抓回來的日期從yyyy年MM月dd日變回yyyyMMdd儲存到dailyListBSItem
                String dailyListDate = DateTool.dateToString(DateTool.stringToDate(dateButton.getText().toString(),"yyyy年MM月dd日"),"yyyyMMdd");
                // A date that already has readings keeps them; the new period is added to that entry.
                if (share.threeHypersHelper.getNowSelectTarget().getBs() != null && share.threeHypersHelper.getNowSelectTarget().getBs().get(dailyListDate) != null)
                    dailyListBSItem = share.threeHypersHelper.getNowSelectTarget().getBs().get(dailyListDate);
                // Sets the entry's date to the yyyyMMdd form, which is also the key used when the
                // entry is put into the BS collection.
                dailyListBSItem.setD(dailyListDate);

                boolean haveInputData = false;
                // In insert mode an empty value is replaced by 0 before parsing. So haveInputData
                // becomes true whenever getText() is non-null, and a blank reading is saved as 0.
                if (valueButton.getText() != null)
                {
                    // 要是保留空白資料或者是把他設為0  保留空白資料預設為0

                    if (valueButton.getText().length() == 0)
                        valueButton.setText(String.valueOf(0));
                    haveInputData = true;
                }
                // The lookup uses the period button's displayed text. For example, "午餐後" gives 4,
                // so the value goes to setS4 and the description to setS4d.
                switch (periodDesc2integerTable.get(periodButton.getText()))
                {
                    case 1:
                    {
                        if (haveInputData) dailyListBSItem.setS1(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS1d(textView.getText().toString());
                    }break;
                    case 2:
                    {
                        if (haveInputData) dailyListBSItem.setS2(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS2d(textView.getText().toString());
                    }break;
                    case 3:
                    {
                        if (haveInputData) dailyListBSItem.setS3(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS3d(textView.getText().toString());
                    }break;
                    case 4:
                    {
                        if (haveInputData) dailyListBSItem.setS4(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS4d(textView.getText().toString());
                    }break;
                    case 5:
                    {
                        if (haveInputData) dailyListBSItem.setS5(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS5d(textView.getText().toString());
                    }break;
                    case 6:
                    {
                        if (haveInputData) dailyListBSItem.setS6(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS6d(textView.getText().toString());
                    }break;
                    case 7:
                    {
                        if (haveInputData) dailyListBSItem.setS7(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS7d(textView.getText().toString());
                    }break;
                    case 8:
                    {
                        if (haveInputData) dailyListBSItem.setS8(Float.valueOf(valueButton.getText().toString()));
                        dailyListBSItem.setS8d(textView.getText().toString());
                    }break;
                }
            }
            // The BS collection is created lazily, so the first reading for a target starts a new
            // map.
            if (share.threeHypersHelper.getNowSelectTarget().getBs() == null)
                share.threeHypersHelper.getNowSelectTarget().setBs(new HashMap<String, BP.BS>());
            // Putting by date replaces any entry with the same date. In insert mode that entry is
            // the one merged into above, so readings already stored for other periods on that day
            // are kept.
            share.threeHypersHelper.getNowSelectTarget().getBs().put(dailyListBSItem.getD(),dailyListBSItem);
            // Sorting runs after the put so the new or changed date is included before uploadData
            // sends the data.
            share.threeHypersHelper.getNowSelectTarget().sortBS();
            share.threeHypersHelper.uploadData();
        }
    };

    /**
     * Leaves insert or update mode and returns to the plain blood-sugar list without saving
     * anything.
     */
    private final View.OnClickListener msgCancelClick  = new View.OnClickListener()  {
        @Override
        public void onClick(View v)
        {
            // The daily type is reset only when it is one of the two edit types that onStart sets,
            // so any other type is left unchanged.
            if (((DailyList) getActivity()).getCurrentDailyType() ==  DailyList.DailyType.dailytypebsinsert || ((DailyList) getActivity()).getCurrentDailyType() ==  DailyList.DailyType.dailytypebsupdate)
                ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebs);

            ImageButton changeButton = (ImageButton)getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the insert/update toggle button's selected state and clears the chart button's
            // selection, so the toolbar matches the list view being restored.
            changeButton.setSelected(!changeButton.isSelected());
            ImageButton showWebChartBtm = (ImageButton)getActivity().findViewById(R.id.showWebChartBtm);
            showWebChartBtm.setSelected(false);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Swaps this fragment out of R.id.replaceFragment for a new DailyListBSFragment.
            transaction.replace(R.id.replaceFragment, new DailyListBSFragment());
            transaction.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the form layout without a parent. Any layout parameters on the root element are
        // therefore not applied by this call.
        return inflater.inflate(R.layout.dailylistbsupdateorinsertfragment, null);
    }

    /**
     * Configures the form each time the fragment starts, because the views are looked up through
     * the activity, and that works only after onCreateView's layout has been attached.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Caches the application object and the selected target before any handler can use share.
        share= ((ApplicationShare)getActivity().getApplication());
        targetInfo = share.threeHypersHelper.getNowSelectTarget();
        // Arguments mean update mode. The activity's daily type is switched to dailytypebsupdate
        // so the host knows which edit is open.
        if (getArguments() != null)
        {
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsupdate);

            int Period = getArguments().getInt("Period");
            String PeriodDesc = getArguments().getString("PeriodDesc");
            int ListItemPosition = getArguments().getInt("ListItemPosition");
            // ListItemPosition selects the entry to edit. Period and PeriodDesc decide which slot
            // is shown and how the period button is labelled.
            dailyListBSItem = share.threeHypersHelper.getNowSelectTarget().getBS(ListItemPosition);
            Button sendButton = (Button) getActivity().findViewById(R.id.bt_send);
            sendButton.setOnClickListener(msgSendClick);
            Button cancelButton = (Button) getActivity().findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(msgCancelClick);
            Button dateButton = (Button) getActivity().findViewById(R.id.bt_measureDate);
            dateButton.setText(DateTool.toShowString(dailyListBSItem.getD()));
            // Disabling and half-fading the date and period buttons keeps the entry's identity
            // fixed during an update. Only the value and description get click listeners here.
            dateButton.setEnabled(false);
            dateButton.setAlpha((float)0.5);
            Button periodButton = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
            periodButton.setText(PeriodDesc);
            periodButton.setEnabled(false);
            periodButton.setAlpha((float)0.5);
            Button valueButton = (Button) getActivity().findViewById(R.id.bt_measureValue);
            valueButton.setOnClickListener(dataInputDialogClick);
            Button descButton = (Button) getActivity().findViewById(R.id.bt_measureDesc);
            descButton.setOnClickListener(dataInputDialogClick);
            TextView textView = (TextView) getActivity().findViewById(R.id.tv_measureDesc);
            // Shows the stored value and description of the chosen slot. The float is written as
            // text, for example 120 appears as "120.0", which Float.valueOf parses back on send.
            switch (Period+1)
            {
                case 1:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS1()));
                    textView.setText(dailyListBSItem.getS1d());
                }break;
                case 2:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS2()));
                    textView.setText(dailyListBSItem.getS2d());
                }break;
                case 3:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS3()));
                    textView.setText(dailyListBSItem.getS3d());
                }break;
                case 4:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS4()));
                    textView.setText(dailyListBSItem.getS4d());
                }break;
                case 5:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS5()));
                    textView.setText(dailyListBSItem.getS5d());
                }break;
                case 6:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS6()));
                    textView.setText(dailyListBSItem.getS6d());
                }break;
                case 7:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS7()));
                    textView.setText(dailyListBSItem.getS7d());
                }break;
                case 8:
                {
                    valueButton.setText(String.valueOf(dailyListBSItem.getS8()));
                    textView.setText(dailyListBSItem.getS8d());
                }break;
            }
        }
        else
        {
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsinsert);

            // dailyListBSItem is still null only on the first start. On later starts, such as
            // returning from another screen, the same entry and the date already shown are kept.
            boolean firstStart = dailyListBSItem == null;
            if (firstStart) {
                dailyListBSItem = new BP.BS();
            }
            Button sendButton = (Button) getActivity().findViewById(R.id.bt_send);
            sendButton.setOnClickListener(msgSendClick);
            Button cancelButton = (Button) getActivity().findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(msgCancelClick);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            String da = sdf.format(c.getTime());
            Button dateButton = (Button) getActivity().findViewById(R.id.bt_measureDate);
            // Today's date is written only on the first start, so a date the user picked is not
            // reset when the fragment starts again.
            if (firstStart) {
                dateButton.setText(da);
            }
            dateButton.setOnClickListener(dataInputDialogClick);
            Button periodButton = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
            periodButton.setOnClickListener(dataInputDialogClick);
            Button valueButton = (Button) getActivity().findViewById(R.id.bt_measureValue);
            valueButton.setOnClickListener(dataInputDialogClick);
            Button descButton = (Button) getActivity().findViewById(R.id.bt_measureDesc);
            descButton.setOnClickListener(dataInputDialogClick);

        }
    }

    /**
     * Shows a list dialog and writes the chosen entry into the tapped button, which must be a
     * Button because v is cast to one.
     */
    public void onClickShowChoiceItemDialog(View v, String titile, final String[] displyItems) {
        final Button choiceBtn = (Button)v;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titile);
        builder.setItems(displyItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int item) {

                // The worker thread only posts the text update back to the UI thread, so the
                // button text is set on the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                choiceBtn.setText(displyItems[item]);
                            }
                        });
                    }
                });
                thread.start();
            }

        });
        builder.create().show();
    }

    /**
     * Shows a modal single-field input dialog. The maxInputType argument is applied as the
     * EditText input type, and maxInputTextLength becomes a length filter.
     */
    public void onClickShowInputDataDialog(String titile,View v, int maxInputType, int maxInputTextLength) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.textView1);
        final EditText editText = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        tv.setText(titile);
        // Only the description and value buttons are configured. For any other view the dialog
        // shows just the title and an empty field with no buttons.
        switch (v.getId())
        {
            case R.id.bt_measureDesc:
            {
                final TextView textView = (TextView) getActivity().findViewById(R.id.tv_measureDesc);
                editText.setText(textView.getText());
                editText.setInputType(maxInputType);
                // Places the cursor after the prefilled text so typing appends to it.
                editText.setSelection(textView.getText().length());
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(maxInputTextLength) });
                // The dialog cannot be dismissed by tapping outside. OK copies the edited text
                // into the description TextView; Cancel discards it.
                builder.setCancelable(false).setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                textView.setText(editText.getText());
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
            }break;
            case R.id.bt_measureValue:
            {
                final Button btn = (Button) getActivity().findViewById(R.id.bt_measureValue);
                editText.setText(btn.getText());
                editText.setInputType(maxInputType);
                editText.setSelection(btn.getText().length());
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(maxInputTextLength) });
                // The same flow applies to the value button: OK copies the digits back into the
                // button, and the send handler later parses them as a float.
                builder.setCancelable(false).setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                btn.setText(editText.getText());
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
            }break;
        };


        // The dialog is created before the focus listener is attached because the listener needs
        // alertDialog's window to change the soft input mode.
        final AlertDialog alertDialog = builder.create();
        // 輸入框取得焦點時讓輸入法保持顯示
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override

            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        });
        alertDialog.show();
    }

    /**
     * Shows a message that must be acknowledged with its single neutral button, which only closes
     * the dialog. It is used to block sending when no period is chosen.
     */
    private void showAlertMessage(String title,String messageText)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(messageText);
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
