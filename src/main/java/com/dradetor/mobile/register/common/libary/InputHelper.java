/*
 * Builds modal input dialogs for an Android registration screen: single-line text, password,
 * number and two-field prompts, a verification-code prompt that shows a bitmap, and date, birthday
 * and date-time pickers. The text dialogs inflate a layout, apply the caller's input type and
 * filters, focus the field and queue a soft-keyboard request. When the user confirms, they pass
 * the trimmed text to a callback, or write it onto the Button target when there is no callback.
 * The date methods pick a start date from today, a bound, or existing text in 民國 form (Gregorian
 * year minus 1911), then open a picker. Each chosen date comes back as four strings: compact
 * Gregorian, Gregorian description, compact 民國 and 民國 description. Static methods are called
 * directly, while the instance methods go through the single instance from getInstance; no fields
 * hold state between calls.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.v2.library.FMBirthdayPickerDialog;
import com.dradetor.mobile.register.common.libary.v2.library.FMROCDatePickerDialog;
import com.dradetor.mobile.register.common.libary.v2.library.FMROCDateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InputHelper {

    /**
     * Private, so the holder's field is the only instance, and callers of the instance methods
     * below must go through getInstance.
     */
    private InputHelper() {
    }

    /**
     * Reading the holder's field is what first initialises InputHelperHolder, so the instance is
     * created on the first call rather than when InputHelper loads.
     */
    public static InputHelper getInstance() {
        return InputHelper.InputHelperHolder.instance;
    }

    /**
     * Single-line text prompt for an ImageButton target; limitLen becomes a LengthFilter that caps
     * the characters the field accepts, and the result reaches only the callback because an
     * ImageButton has no text to fill.
     */
    public static void inputText(Context context, ImageButton inputView, String title, int limitLen, final ImageButtonCallback callback) {
        InputFilter filterLen = new InputFilter.LengthFilter(limitLen);
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT, new InputFilter[]{filterLen}, title, callback);
    }

    /**
     * Same flow as inputText, but the input type combines the text class with the password
     * variation so the typed characters are masked.
     */
    public static void inputPasswordText(Context context, ImageButton inputView, String title, int limitLen, final ImageButtonCallback callback) {
        InputFilter filterLen = new InputFilter.LengthFilter(limitLen);
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new InputFilter[]{filterLen}, title, callback);
    }

    /**
     * 輸入框
     *
     * @param context 目前的元件
     * @param inputView 要設定輸入訊息的元件
     * @param inputType EditText.setInputType()的參數 如:InputType.TYPE_CLASS_TEXT
     * @param filters 輸入文字的過濾器（例如限制輸入字數） 如:new InputFilter[]{
     * new InputFilter.LengthFilter(LEN_NUMBER) }
     * @param title 對話窗的標題
     */
    private static void inputDataDialog(Context context, ImageButton inputView, int inputType, InputFilter[] filters, String title, ImageButtonCallback callback) {
        //從layout去編輯View
        LayoutInflater li = LayoutInflater.from(context);
        // A null parent is passed because the view is handed to the dialog builder through setView
        // rather than attached here.
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        //設定dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertDialogBuilder.setView(promptsView);

        TextView lblTitle = (TextView) promptsView.findViewById(R.id.textView1);
        lblTitle.setText(title);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        //限制輸入內容
        userInput.setFilters(filters);

        //設定輸入方式
        userInput.setInputType(inputType);
        // Both setters receive the same value: setInputType also adjusts how the field displays
        // text, such as masking for the password variation, while setRawInputType only changes the
        // content type without touching other state.
        userInput.setRawInputType(inputType);

        //新增取消按鈕
        alertDialogBuilder.setNegativeButton("取消", null)
                .setCancelable(false)
                //新增確認按鈕
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    // Confirm reads the field when pressed. Cancel has a null listener, so it only
                    // closes the dialog. setCancelable(false) stops the back key and outside taps
                    // from closing it, which leaves the two buttons as the only ways out.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result
                        // edit text
                        String userInputString = userInput.getText().toString().trim();

                        //回應值
                        if (callback != null) {
                            // The text is trimmed first, so input made only of spaces arrives as
                            // an empty string; with a null callback the input is dropped.
                            callback.inputCompletion(inputView, userInputString);
                        }

                    }
                });

        // Runs on every focus change, gained or lost, because hasFocus is not checked; the
        // keyboard request is posted to the field so it runs later on the UI thread instead of
        // inside the focus callback.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        // context is the caller's Context captured by the anonymous class, and the
                        // service is looked up each time the runnable runs.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        //取得焦點並顯示鍵盤
        userInput.requestFocus();
        // The focus listener above is registered before requestFocus, so the focus change caused
        // by that call reaches the listener; the dialog is then built from the builder and shown.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Two-field variant: both EditTexts get the same input type and the same filters array, and
     * confirm passes both trimmed values in field order. Only the first field gets the keyboard
     * listener and the initial focus.
     */
    public static void inputTwdDataDialog(Context context, ImageButton inputView, int inputType, InputFilter[] filters, String titleFirst, String titleSecond, final ImageButtonTwoInputCallback callback) {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.two_data_inputdialog, null);

        //設定dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertDialogBuilder.setView(promptsView);

        final TextView lblTitleFirst = (TextView) promptsView.findViewById(R.id.textView1);
        lblTitleFirst.setText(titleFirst);

        TextView lblTitleSecond = (TextView) promptsView.findViewById(R.id.textView2);
        lblTitleSecond.setText(titleSecond);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        //限制輸入內容
        userInput.setFilters(filters);
        //設定輸入方式
        userInput.setInputType(inputType);
        userInput.setRawInputType(inputType);

        // The second field reuses the caller's filters array, so a LengthFilter passed in caps
        // both fields at the same length.
        final EditText userInputTwo = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput2);
        //限制輸入內容
        userInputTwo.setFilters(filters);
        //設定輸入方式
        userInputTwo.setInputType(inputType);
        userInputTwo.setRawInputType(inputType);

        //新增取消按鈕
        alertDialogBuilder.setNegativeButton("取消", null)
                .setCancelable(false)
                //新增確認按鈕
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result
                        // edit text
                        String userInputString = userInput.getText().toString().trim();
                        String userInputString2 = userInputTwo.getText().toString().trim();

                        //回應值
                        if (callback != null) {
                            // Each value is trimmed on its own, and either one may arrive empty.
                            callback.inputCompletion(inputView, userInputString, userInputString2);
                        }

                    }
                });

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        //取得焦點並顯示鍵盤
        userInput.requestFocus();
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Gregorian date picker whose start date is the parsed initDate if there is one, otherwise
     * minDate, otherwise today. initDate must be non-null, and an empty string means no existing
     * value. displayType picks which InputHelperDateFormat pattern reads initDate.
     */
    public static void getBookingDate(Context context, String initDate, InputHelperDateDisplayType displayType, Date minDate, Date maxDate, final DateCallback callback) {

        // Use the minimum date as the default date in the picker
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // A null minDate leaves the default on today.
        if (minDate != null) {
            // Only the start date moves here; minDate and maxDate become picker bounds further
            // down.
            calendar.setTime(minDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (initDate.length() != 0) {
            InputHelperDateFormat format = InputHelperDateFormat.Date;
            if (displayType == InputHelperDateDisplayType.TW) {
                format = InputHelperDateFormat.DateTW;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format.getDescription(), Locale.TAIWAN);
            try {
                // If this parse fails, year, month and day keep the defaults computed above, so
                // the picker still opens on minDate or today.
                calendar.setTime(sdf.parse(initDate));
                //年
                year = calendar.get(Calendar.YEAR);
                if (displayType == InputHelperDateDisplayType.TW) {
                    // The TW pattern "民國yyy年MM月dd日" leaves the ROC number in the year field, so
                    // the text is read again with 1911 added for the Gregorian picker.
                    // "民國113年05月01日" opens on 2024.
                    calendar.setTime(parseTWDate(initDate));
                    year = calendar.get(Calendar.YEAR);
                }
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                // The failure is only logged.
                e.printStackTrace();
            }
        }

        // Create a new instance of DatePickerDialog
        DatePickerDialog dateDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year1, int month1, int day1) {

                        Calendar cal = Calendar.getInstance();
                        // Used only to find the weekday: a fresh default-locale Calendar set to
                        // the picked date. Its time of day stays the current one, which does not
                        // change DAY_OF_WEEK.
                        cal.set(year1, month1, day1);

                        // month1 is zero-based, hence the +1. Picking 1 May 2024 (2024, 4, 1)
                        // gives date1 "20240501" and date2 "1130501"; %03d pads 民國 years below
                        // 100, so 1999-05-01 gives "0880501".
                        String date1 = String.format(Locale.TAIWAN, "%04d%02d%02d", year1, month1 + 1, day1);
                        // The weekday suffix is read from CommandPool.weekday at index
                        // DAY_OF_WEEK, which Calendar numbers 1 for Sunday through 7 for Saturday,
                        // so that array is read at indexes 1 to 7.
                        String datedesc = String.format(Locale.TAIWAN, "%d年%d月%d日%s", year1, month1 + 1, day1, CommandPool.weekday[cal.get(Calendar.DAY_OF_WEEK)]);
                        //民國年
                        String date2 = String.format(Locale.TAIWAN, "%03d%02d%02d", year1 - 1911, month1 + 1, day1);
                        String datedesc2 = String.format(Locale.TAIWAN, "民國%d年%d月%d日%s", year1 - 1911, month1 + 1, day1, CommandPool.weekday[cal.get(Calendar.DAY_OF_WEEK)]);

                        if (callback != null) {
                            // view is the DatePicker that reported the date.
                            callback.inputCompletion(view, date1, datedesc, date2, datedesc2);
                        }

                    }
                }, year, month, day);

        if (minDate != null) {
            // Bounds take epoch milliseconds; a null argument skips that bound.
            dateDialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dateDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        // The buttons are recoloured only after show, because AlertDialog creates its buttons when
        // the dialog is first shown and getButton returns null before then.
        dateDialog.show();

        //button color
        dateDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
        dateDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));

    }

    /**
     * 民國 birthday picker bound to a Button. Existing button text in 民國Y年M月D日 form seeds the
     * picker. With no callback, the chosen date is written back in that same form, so reopening
     * starts on the saved date.
     */
    public static void getBirthdayTW(Context context, Button inputView, final BirthdayTWCallback callback) {

        // The default year below is the current Gregorian year minus 1951, which is 1911 for the
        // 民國 offset plus 40 years. In 2024 the picker opens on 73 (1984) at today's month and day.
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);

        //預設為四十年前的民國年
        int year = calendar.get(Calendar.YEAR) - 1951;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //現有資料
        String initBirth = inputView.getText().toString();
        // The text is cut at its 年, 月 and 日 markers rather than read with a pattern, so
        // "民國73年5月1日" yields 73, 5 and 1, rebuilt as "19840501". Text missing the 民國 prefix or a
        // marker throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException. These come before the try and are not caught by its
        // ParseException handler.
        if (initBirth.length() != 0) {
            //西元年
            String birthDate = String.format(Locale.TAIWAN, "%04d%02d%02d", Integer.parseInt(initBirth.split("年")[0].split("民國")[1]) + 1911
                    , Integer.parseInt(initBirth.split("月")[0].split("年")[1])
                    , Integer.parseInt(initBirth.split("日")[0].split("月")[1])
            );
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                // Passing through yyyyMMdd with the default lenient parser normalises the parts,
                // so an out-of-range value such as month 13 rolls into the next year. The year is
                // then converted back to 民國 form for this picker.
                calendar.setTime(sdf.parse(birthDate));
                //年
                year = calendar.get(Calendar.YEAR) - 1911;
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // The listener treats the picker's year as a 民國 year, adding 1911 for the two Gregorian
        // strings and using it unchanged for the 民國 ones.
        FMBirthdayPickerDialog fMBirthdayPickerDialog = new FMBirthdayPickerDialog(context, new FMBirthdayPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMBirthdayPickerDialog view, int year1, int monthOfYear, int dayOfMonth) {
                // Example: 民國 73, monthOfYear 4 and day 1 give "19840501", "1984年5月1日", "0730501"
                // and "民國73年5月1日".
                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year1 + 1911, monthOfYear + 1, dayOfMonth);   //西元年
                String birthdayDesc = String.format(Locale.TAIWAN, "%d年%d月%d日", year1 + 1911, monthOfYear + 1, dayOfMonth);   //西元年描述

                String TWBirthday = String.format(Locale.TAIWAN, "%03d%02d%02d", year1, monthOfYear + 1, dayOfMonth); //民國年
                String TWBirthdayDesc = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year1, monthOfYear + 1, dayOfMonth); //民國年描述

                if (callback != null) {
                    callback.inputCompletion(birthday, birthdayDesc, TWBirthday, TWBirthdayDesc);
                } else {
                    // The fallback writes the 民國 description, the same text the split parsing
                    // above reads back.
                    inputView.setText(TWBirthdayDesc);
                }
            }
        }, year, month, day);


        fMBirthdayPickerDialog.show();


    }

    /**
     * Same flow as the Button overload, but the seed comes from initDate (non-null; empty means
     * none), and with a null callback the chosen date is discarded.
     */
    public static void getBirthdayTW(Context context, String initDate, final BirthdayTWCallback callback) {

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);

        //預設為四十年前的民國年
        int year = calendar.get(Calendar.YEAR) - 1951;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //現有資料
        if (initDate.length() != 0) {
            //西元年
            String birthDate = String.format(Locale.TAIWAN, "%04d%02d%02d", Integer.parseInt(initDate.split("年")[0].split("民國")[1]) + 1911
                    , Integer.parseInt(initDate.split("月")[0].split("年")[1])
                    , Integer.parseInt(initDate.split("日")[0].split("月")[1])
            );
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                calendar.setTime(sdf.parse(birthDate));
                //年
                year = calendar.get(Calendar.YEAR) - 1911;
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        FMBirthdayPickerDialog fMBirthdayPickerDialog = new FMBirthdayPickerDialog(context, new FMBirthdayPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMBirthdayPickerDialog view, int year1, int monthOfYear, int dayOfMonth) {
                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year1 + 1911, monthOfYear + 1, dayOfMonth);   //西元年
                String birthdayDesc = String.format(Locale.TAIWAN, "%d年%d月%d日", year1 + 1911, monthOfYear + 1, dayOfMonth);   //西元年描述

                String TWBirthday = String.format(Locale.TAIWAN, "%03d%02d%02d", year1, monthOfYear + 1, dayOfMonth); //民國年
                String TWBirthdayDesc = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year1, monthOfYear + 1, dayOfMonth); //民國年描述

                if (callback != null) {
                    callback.inputCompletion(birthday, birthdayDesc, TWBirthday, TWBirthdayDesc);
                }
            }
        }, year, month, day);

        fMBirthdayPickerDialog.show();

    }

    /**
     * 民國 date picker starting today or on initDate. addRangYearOrMonth and addRangDay are passed
     * unchanged to FMROCDatePickerDialog. The only use of them here is that a negative addRangDay
     * moves the default start forward by its size, so -3 opens three days after today. A non-empty
     * initDate replaces that default.
     */
    public static void getDateTW(Context context, String initDate, int addRangYearOrMonth, int addRangDay, final DateCallback callback) {
        // Use the current date as the default date in the picker
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);

        //範圍為負值時，預設日期往後移
        if (addRangDay < 0) {
            calendar.add(Calendar.DATE, -1 * addRangDay);
        }

        // The year is converted to 民國 form for the picker, so 2024 becomes 113.
        int year = calendar.get(Calendar.YEAR) - 1911;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //現有資料
        if (initDate.length() != 0) {
            //西元年
            String birthDate = String.format(Locale.TAIWAN, "%04d%02d%02d", Integer.parseInt(initDate.split("年")[0].split("民國")[1]) + 1911
                    , Integer.parseInt(initDate.split("月")[0].split("年")[1])
                    , Integer.parseInt(initDate.split("日")[0].split("月")[1])
            );
            // Same split parsing as getBirthdayTW: "民國113年5月1日" becomes "20240501". Malformed text
            // throws an unchecked exception before the try.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                calendar.setTime(sdf.parse(birthDate));
                //年
                year = calendar.get(Calendar.YEAR) - 1911;
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The year here is 民國, so 1911 is added for date1 and datedesc. No weekday suffix is
        // added, and the callback receives null as its view.
        FMROCDatePickerDialog fmrocDatePickerDialog = new FMROCDatePickerDialog(context, new FMROCDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMROCDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                String date1 = String.format(Locale.TAIWAN, "%04d%02d%02d", year + 1911, monthOfYear + 1, dayOfMonth);   //西元年
                String datedesc = String.format(Locale.TAIWAN, "%d年%d月%d日", year + 1911, monthOfYear + 1, dayOfMonth);   //西元年描述

                String date2 = String.format(Locale.TAIWAN, "%03d%02d%02d", year, monthOfYear + 1, dayOfMonth);  //民國年
                String datedesc2 = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);  //民國年描述

                if (callback != null) {
                    callback.inputCompletion(null, date1, datedesc, date2, datedesc2);
                }

            }
        }, year, month, day, addRangYearOrMonth, addRangDay);

        fmrocDatePickerDialog.show();
    }

    /**
     * Date-and-time version of getDateTW. It also tracks hour and minute, taken from now (after
     * any negative addRangDay shift) or from initDate, and all four output strings carry the two
     * extra time fields.
     */
    public static void getDateTimeTW(Context context, String initDate, int addRangYearOrMonth, int addRangDay, final DateCallback callback) {
        // Use the current date as the default date in the picker
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);

        //範圍為負值時，預設日期往後移
        if (addRangDay < 0) {
            calendar.add(Calendar.DATE, -1 * addRangDay);
        }

        int year = calendar.get(Calendar.YEAR) - 1911;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour clock value, 0 to 23.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        //現有資料
        if (initDate.length() != 0) {
            //西元年
            String birthDate = String.format(Locale.TAIWAN, "%04d%02d%02d%02d%02d", Integer.parseInt(initDate.split("年")[0].split("民國")[1]) + 1911
                    , Integer.parseInt(initDate.split("月")[0].split("年")[1])
                    , Integer.parseInt(initDate.split("日")[0].split("月")[1])
                    , Integer.parseInt(initDate.split("點")[0].split("日")[1])
                    , Integer.parseInt(initDate.split("分")[0].split("點")[1])
            );
            // The seed text is also cut at 點 and 分, so "民國113年5月1日9點30分" becomes "202405010930".
            // HH then reads the hour on the 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.TAIWAN);
            try {
                calendar.setTime(sdf.parse(birthDate));
                //年
                year = calendar.get(Calendar.YEAR) - 1911;
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
                //時
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                //分
                minute = calendar.get(Calendar.MINUTE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FMROCDateTimePickerDialog fmrocDateTimePickerDialog;
        fmrocDateTimePickerDialog = new FMROCDateTimePickerDialog(context, new FMROCDateTimePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMROCDateTimePickerDialog view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minOfHour) {
                // Example: 民國 113, monthOfYear 4, day 1, 9:30 gives "202405010930",
                // "2024年5月1日9點30分", "11305010930" and "民國113年5月1日9點30分". The last one is the form
                // the seed parsing above accepts.
                String date1 = String.format(Locale.TAIWAN, "%04d%02d%02d%02d%02d", year + 1911, monthOfYear + 1, dayOfMonth, hourOfDay, minOfHour);   //西元年
                String datedesc = String.format(Locale.TAIWAN, "%d年%d月%d日%d點%d分", year + 1911, monthOfYear + 1, dayOfMonth, hourOfDay, minOfHour);   //西元年描述

                String date2 = String.format(Locale.TAIWAN, "%03d%02d%02d%02d%02d", year, monthOfYear + 1, dayOfMonth, hourOfDay, minOfHour);  //民國年
                String datedesc2 = String.format(Locale.TAIWAN, "民國%d年%d月%d日%d點%d分", year, monthOfYear + 1, dayOfMonth, hourOfDay, minOfHour);  //民國年描述

                if (callback != null) {
                    callback.inputCompletion(null, date1, datedesc, date2, datedesc2);
                }
            }
        }, year, month, day, hour, minute, addRangYearOrMonth, addRangDay);

        fmrocDateTimePickerDialog.show();
    }

    /**
     * Nested holder whose static field is built when the class is first initialised; the JVM runs
     * that initialisation once, which makes the single instance lazy without explicit locking.
     */
    private static class InputHelperHolder {
        private static final InputHelper instance = new InputHelper();
    }

    /**
     * Constants 0, 1 and 2 naming the year, month and day-of-month positions.
     */
    public class InputHelperSplitDate {
        public static final int YEAR = 0;
        public static final int MONTH = 1;
        public static final int DAY_OF_MONTH = 2;
    }

    /**
     * Chooses between Gregorian (Normal) and 民國 (TW) reading in getBookingDate and getBirthday,
     * and the written text in getBirthday's fallback.
     */
    public enum InputHelperDateDisplayType {
        Normal,
        TW,
    }

    /**
     * Patterns used to read existing date text; each constant supplies its pattern through
     * getDescription.
     */
    public enum InputHelperDateFormat {

        Date {
            public String getDescription() {
                return "yyyy年MM月dd日";
            }
        },
        /**
         * The two characters before yyy are the prefix that parseTWDate skips with substring(2,
         * ...).
         */
        DateTW {
            public String getDescription() {
                return "民國yyy年MM月dd日";
            }
        };

        public abstract String getDescription();
    }

    /**
     * Callback for Button targets; the methods that take it write the text onto the button
     * themselves when it is null.
     */
    public interface Callback {
        void inputCompletion(Button inputButton, String userInputString);
    }

    public interface ImageButtonCallback {
        void inputCompletion(ImageButton inputImageButton, String userInputString);
    }

    public interface ImageButtonTwoInputCallback {
        void inputCompletion(ImageButton inputImageButton, String userInputString, String userInputString2);
    }

    /**
     * Carries the view plus compact Gregorian, Gregorian description, compact 民國 and 民國
     * description, in that order.
     */
    public interface BirthdayCallback {
        void inputCompletion(View view, String date1, String datedesc, String date2, String datedesc2);
    }

    /**
     * The same four strings with no view; used by both getBirthdayTW overloads.
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String date1, String datedesc, String date2, String datedesc2);
    }

    /**
     * Same shape as BirthdayCallback. getBookingDate passes the DatePicker as view, while
     * getDateTW and getDateTimeTW pass null.
     */
    public interface DateCallback {
        void inputCompletion(View view, String date1, String datedesc, String date2, String datedesc2);
    }

    /**
     * With a Button target, this call resolves to the private Button version of inputDataDialog,
     * which falls back to setting the button text when callback is null.
     */
    public void inputNumber(Context context, Button inputView, String title, int limitLen, final Callback callback) {
        InputFilter filterLen = new InputFilter.LengthFilter(limitLen);
        this.inputDataDialog(context, inputView, InputType.TYPE_CLASS_NUMBER, new InputFilter[]{filterLen}, title, callback);
    }

    /**
     * An ImageButton is not a Button, so this call resolves to the static ImageButton version even
     * though it is written with this.
     */
    public void inputNumber(Context context, ImageButton inputView, String title, int limitLen, final ImageButtonCallback callback) {
        InputFilter filterLen = new InputFilter.LengthFilter(limitLen);
        this.inputDataDialog(context, inputView, InputType.TYPE_CLASS_NUMBER, new InputFilter[]{filterLen}, title, callback);
    }

    /**
     * Button counterpart of the static inputText; a null callback puts the trimmed text on the
     * button.
     */
    public void inputText(Context context, Button inputView, String title, int limitLen, final Callback callback) {
        InputFilter filterLen = new InputFilter.LengthFilter(limitLen);
        this.inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT, new InputFilter[]{filterLen}, title, callback);
    }

    /**
     * 輸入框
     *
     * @param context   目前的元件
     * @param inputView 要設定輸入訊息的元件
     * @param inputType EditText.setInputType()的參數 如:InputType.TYPE_CLASS_TEXT
     * @param filters   輸入文字的過濾器（例如限制輸入字數） 如:new InputFilter[]{new InputFilter.LengthFilter(LEN_NUMBER)
     *                  }
     * @param title     對話窗的標題
     */
    private void inputDataDialog(Context context, Button inputView, int inputType, InputFilter[] filters, String title, final Callback callback) {
        // Button version of the dialog builder: same layout, buttons and keyboard handling as the
        // ImageButton version, but only setRawInputType is applied, and with a null callback
        // confirm writes the text onto inputView.
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        //設定dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertDialogBuilder.setView(promptsView);

        TextView lblTitle = (TextView) promptsView.findViewById(R.id.textView1);
        lblTitle.setText(title);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        //限制輸入內容
        userInput.setFilters(filters);
        //設定輸入方式
        userInput.setRawInputType(inputType);

        //新增取消按鈕
        alertDialogBuilder.setNegativeButton("取消", null)
                .setCancelable(false)
                //新增確認按鈕
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result
                        // edit text
                        String userInputString = userInput.getText().toString().trim();
                        //回應值
                        if (callback != null) {
                            callback.inputCompletion(inputView, userInputString);
                        } else {
                            //回應值
                            inputView.setText(userInputString);
                        }

                    }
                });

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        //取得焦點並顯示鍵盤
        userInput.requestFocus();
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * 驗證碼的輸入框
     *
     * @param context    目前的元件
     * @param inputView  要設定輸入訊息的元件
     * @param title      對話窗的標題
     * @param inputType  EditText.setInputType()的參數 如:InputType.TYPE_CLASS_TEXT
     * @param checkCodes 驗證碼
     * @param callback   回傳的方法
     */
    public void inputCheckCodeDialog(Context context, Button inputView, String title, int inputType, Bitmap checkCodes, final Callback callback) {
        // Verification-code prompt: shows the given bitmap above a field, and confirm behaves like
        // the Button text dialog.
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.checkcodeinputdialog, null);

        //設定dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertDialogBuilder.setView(promptsView);

        TextView lblTitle = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText UserCheckCodeInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        ImageView checkCodesImageView = (ImageView) promptsView.findViewById(R.id.checkCodeImg);

        //從資料傳進來的值
        lblTitle.setText(title);
        // Only the raw input type is set here; this method applies no filters.
        UserCheckCodeInput.setRawInputType(inputType);
        checkCodesImageView.setImageBitmap(checkCodes);

        //新增取消按鈕
        alertDialogBuilder.setNegativeButton("取消", null)
                .setCancelable(false)
                //新增確認按鈕
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result
                        // edit text
                        String userInputString = UserCheckCodeInput.getText().toString().trim();
                        //回應值
                        if (callback != null) {
                            callback.inputCompletion(inputView, userInputString);
                        } else {
                            //回應值
                            inputView.setText(userInputString);
                        }
                    }
                });

        // Same deferred keyboard request as the text dialogs, triggered by the requestFocus call
        // below.
        UserCheckCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UserCheckCodeInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(UserCheckCodeInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        //取得焦點並顯示鍵盤
        UserCheckCodeInput.requestFocus();
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * 生日
     */
    public void getBirthday(final Context context, Button inputView, final InputHelperDateDisplayType displayType, final BirthdayCallback callback) {
        // Both bounds start at the current moment. minDate then has its date moved to 1 January
        // 1912 while keeping the current time of day, and maxDate stays at now, so future dates
        // cannot be chosen.
        Calendar minDate = Calendar.getInstance(Locale.TAIWAN);
        Calendar maxDate = Calendar.getInstance(Locale.TAIWAN);

        //設定最小值
        minDate.set(Calendar.YEAR, 1912);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DAY_OF_MONTH, 1);

        //現在的日期
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);

        //預設為四十年前
        int year = calendar.get(Calendar.YEAR) - 40;
        // The default year above is forty Gregorian years back, because DatePickerDialog works in
        // Gregorian years; in 2024 it opens on 1984 at today's month and day.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The button's current text seeds the picker. It is read with the pattern matching
        // displayType, and TW text then goes through parseTWDate as in getBookingDate.
        String initBirth = inputView.getText().toString();

        if (initBirth.length() != 0) {
            InputHelperDateFormat format = InputHelperDateFormat.Date;
            if (displayType == InputHelperDateDisplayType.TW) {
                format = InputHelperDateFormat.DateTW;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format.getDescription(), Locale.TAIWAN);
            try {
                calendar.setTime(sdf.parse(initBirth));
                //年
                year = calendar.get(Calendar.YEAR);
                if (displayType == InputHelperDateDisplayType.TW) {
                    calendar.setTime(parseTWDate(initBirth));
                    year = calendar.get(Calendar.YEAR);
                }
                //月
                month = calendar.get(Calendar.MONTH);
                //日
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Here year is Gregorian, so 1911 is subtracted for the 民國 strings: 1984-05-01
                // gives "19840501", "1984年5月1日", "0730501" and "民國73年5月1日".
                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);   //西元年
                String birthday_desc = String.format(Locale.TAIWAN, "%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);   //西元年的訊息

                String birthday_tw = String.format(Locale.TAIWAN, "%03d%02d%02d", year - 1911, monthOfYear + 1, dayOfMonth);  //民國年
                String birthday_tw_desc = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year - 1911, monthOfYear + 1, dayOfMonth);  //民國年的說明

                if (callback != null) {
                    callback.inputCompletion(view, birthday, birthday_desc, birthday_tw, birthday_tw_desc);
                } else {
                    // With no callback, the Gregorian description is written first and then
                    // replaced by the 民國 one for TW. The button ends up in the layout its
                    // displayType pattern reads on the next open.
                    inputView.setText(birthday_desc);

                    if (displayType == InputHelperDateDisplayType.TW) {
                        inputView.setText(birthday_tw_desc);
                    }
                }

            }
        }, year, month, day);

        // setMinDate and setMaxDate take epoch milliseconds: Calendar.getTime gives a Date, and
        // Date.getTime gives the millis.
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());

        datePickerDialog.show();
    }

    /**
     * Reads text already matched by the DateTW pattern in the Gregorian year (ROC year + 1911).
     */
    private static Date parseTWDate(String text) throws ParseException {
        // text must start with a two-character prefix and contain 年. For "民國73年05月01日", the digits
        // from index 2 up to 年 give 73, adding 1911 gives 1984, and "1984年05月01日" is parsed.
        // Without 年, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int yearEnd = text.indexOf("年");
        String gregorian = (Integer.parseInt(text.substring(2, yearEnd)) + 1911) + text.substring(yearEnd);
        return new SimpleDateFormat(InputHelperDateFormat.Date.getDescription(), Locale.TAIWAN).parse(gregorian);
    }

}
