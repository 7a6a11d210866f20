/*
 * Shows modal dialogs that collect one line of text from the user and hand it back to the calling
 * Activity. The constructor casts the given Context to CommonFunctionCallBack, so the caller must
 * implement that interface. The short overloads only fill in defaults and delegate to the two full
 * methods. Each full method inflates a layout, builds a non-cancelable AlertDialog with a confirm
 * and a cancel button, and shows it. On confirm, the typed text is written into the target view
 * and passed to callBackFunction under the integer parsed from that view's tag.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBack;

public class InputHelper {
    // Private Parmentent
    private final Context context;
    /**
     * Receives every confirmed input; it is the same object as context, cast once in the
     * constructor.
     */
    private final CommonFunctionCallBack parentFunction;

    /**
     *
     * @param context The Activity call the the class
     */
    public InputHelper(Context context)
    {
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // CommonFunctionCallBack, before any dialog can be opened.
        parentFunction =(CommonFunctionCallBack) context;
    }

    /**
     * Defaults to raw input type 1 and a DigitsKeyListener with both sign and decimal point
     * disabled.
     */
    public void inputDataDialog (View view, String dialogTitle) {
        inputDataDialog(view ,dialogTitle ,new DigitsKeyListener(false ,false) ,1);
    }

    /**
     * Keeps the same default key listener but lets the caller choose the raw input type.
     */
    public void inputDataDialog (View view, String dialogTitle ,int inputType) {
        inputDataDialog(view ,dialogTitle ,new DigitsKeyListener(false ,false) ,inputType);
    }

    /**
     * The check-code variant, with the entered code capped at 4 characters.
     */
    public void inputCheckCodeDialog (View view, String dialogTitle, int inputTypeValue, Bitmap img) {
        inputCheckCodeDialog(view ,dialogTitle ,new DigitsKeyListener(false ,false) ,inputTypeValue ,img ,4);
    }

    /**
     * Only inputType shapes the edit field, through setRawInputType; digitsKeyListener is attached
     * to the title view. The dialog cannot be dismissed by back or by touching outside, only by
     * one of its two buttons.
     */
    public void inputDataDialog (final View targetView, String dialogTitle ,DigitsKeyListener digitsKeyListener ,final int inputType) {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View layoutView = inflater.inflate(R.layout.datainputdialog , null);
        // Build the AlertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Set view
        alertDialogBuilder.setView(layoutView);
        // Init personal view
        final TextView tv = layoutView.findViewById(R.id.textView1);
        // Both dialog layouts use the same view ids, so the two methods find their title and field
        // the same way.
        final EditText userInput = layoutView.findViewById(R.id.editTextDialogUserInput);
        // Set text
        tv.setText(dialogTitle);
        // Set key listener
        tv.setKeyListener(digitsKeyListener);
        // Set input type
        userInput.setRawInputType(inputType);
        // Init key listener
        DigitsKeyListener listener = new DigitsKeyListener(false ,true);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Button is a subclass of TextView, so a Button target passes both checks. A view
                // that is neither still reaches the callback below without getting the text.
                if (targetView instanceof Button) {
                    ((Button)targetView).setText(userInput.getText().toString());
                }
                if (targetView instanceof TextView) {
                    ((TextView)targetView).setText(userInput.getText().toString());
                }
                // The target's tag must be non-null and hold an integer string. For example, tag
                // "3" with input "1234" gives callBackFunction(3, "1234"). A null tag throws
                // NullPointerException and a non-numeric tag throws NumberFormatException inside
                // this click handler.
                parentFunction.callBackFunction(Integer.parseInt(targetView.getTag().toString()),userInput.getText().toString());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the target view is left as it was and no callback
                // fires.
                dialog.cancel();
            }
        });
        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        // Once the field gains focus, the soft keyboard is forced visible. getWindow() is usable
        // here because the dialog was already created above.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alert.show();
    }

    /**
     * Works like inputDataDialog, but uses the check-code layout, shows img beside the field, and
     * applies a length filter so at most maxLength characters can be typed. For example, with
     * maxLength 4, a fifth digit is rejected.
     */
    public void inputCheckCodeDialog (final View targetView, String dialogTitle, DigitsKeyListener digitsKeyListener, final int inputTypeValue, Bitmap img, final int maxLength) {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View layoutView = inflater.inflate(R.layout.checkcodeinputdialog , null);
        // Build the AlertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Set view
        alertDialogBuilder.setView(layoutView);
        // Init personal view
        final TextView tv = layoutView.findViewById(R.id.textView1);
        final EditText userInput = layoutView.findViewById(R.id.editTextDialogUserInput);
        // Init check code image view
        ImageView checkCodeImg = (ImageView) layoutView.findViewById(R.id.checkCodeImg);
        // A null bitmap just leaves the image view empty.
        checkCodeImg.setImageBitmap(img);
        // Set text
        tv.setText(dialogTitle);
        // Set key listener
        tv.setKeyListener(digitsKeyListener);
        // Set input type
        userInput.setRawInputType(inputTypeValue);
        // 限制輸入長度
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Init key listener
        DigitsKeyListener listener = new DigitsKeyListener(false ,true);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (targetView instanceof Button) {
                    ((Button)targetView).setText(userInput.getText().toString());
                }
                if (targetView instanceof TextView) {
                    ((TextView)targetView).setText(userInput.getText().toString());
                }
                // Follows the same tag rule as inputDataDialog: the tag must parse as an int, or
                // the click throws.
                parentFunction.callBackFunction(Integer.parseInt(targetView.getTag().toString()),userInput.getText().toString());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Same keyboard handling as the plain input dialog.
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alert.show();
    }
}
