/*
 * Base activity that screens extend for shared dialogs, a progress cover and empty
 * CommonFunctionCallBack handlers. onCreate casts the Application to ApplicationShare and keeps it
 * in share, so subclasses must call super.onCreate before touching share. The dialog helpers use
 * AlertDialogStyle and report choices through small callback interfaces. showCover and hideCover
 * keep at most one progress dialog, and touches that arrive while another window covers this one
 * are consumed before any view sees them.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import org.json.JSONArray;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements CommonFunctionCallBack{
    /**
     * Set in onCreate; null until super.onCreate has run.
     */
    protected ApplicationShare share;
    /**
     * The activity itself, captured at construction and used as the Context for dialogs and layout
     * inflation.
     */
    protected final Context context = this;
    /**
     * Receives DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE from the
     * three-button popupMessage.
     */
    public interface Callback3Btm {
        void userSelect(int btnId);
    }
    /**
     * Receives true for the positive button and false for the negative one.
     */
    public interface Callback {
        void userSelect(boolean isPositive);
    }
    /**
     * Static, so it works with any Context. The EditText is created here and read only when the
     * confirm button is pressed, and listener may be null.
     */
    public static void showEditPopup(
            Context context,
            String title,
            String message,
            String hint,
            String confirmBtnText,
            String cancelBtnText,
            int inputType,
            OnInputCompleteListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(title)
                .setMessage(message);

        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        builder.setView(input);

        builder.setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = input.getText().toString();
                if (listener != null) {
                    listener.onInputComplete(inputText);
                }
            }
        });

        builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onInputComplete(null); // 如果取消，返回 null
                }
            }
        });

        builder.create().show();
    }
    /**
     * Shows a three-button dialog from a custom layout: upText labels the positive button,
     * middleText the neutral one and downText the negative one. Each button calls back first and
     * then dismisses, so callback must not be null. Closing with back calls nothing.
     */
    protected void popupMessage(
            String title,
            String message,
            String upText,
            String middleText,
            String downText,
            Callback3Btm callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.three_button_alert_dialog, null);

        // Set up views
        TextView titleView = dialogView.findViewById(androidx.loader.R.id.title);
        // The title and message ids resolve through library R classes, so
        // three_button_alert_dialog must define views with these ids, or setText below throws.
        TextView messageView = dialogView.findViewById(androidx.biometric.R.id.message);
        Button negativeButton = dialogView.findViewById(R.id.negative_button);
        Button neutralButton = dialogView.findViewById(R.id.neutral_button);
        Button positiveButton = dialogView.findViewById(R.id.positive_button);

        // Configure text
        titleView.setText(title);
        messageView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        negativeButton.setText(downText);
        neutralButton.setText(middleText);
        positiveButton.setText(upText);
        // Set click listeners
        negativeButton.setOnClickListener(v -> {
            callback.userSelect(DialogInterface.BUTTON_NEGATIVE); // -2
            dialog.dismiss();
        });
        neutralButton.setOnClickListener(v -> {
            callback.userSelect(DialogInterface.BUTTON_NEUTRAL); // -3
            dialog.dismiss();
        });
        positiveButton.setOnClickListener(v -> {
            callback.userSelect(DialogInterface.BUTTON_POSITIVE); // -1
            dialog.dismiss();
        });

        dialog.show();
    }
    /**
     * A null okString or noString leaves that button out. A button press calls back once and the
     * dialog closes itself, while back or an outside touch closes it without calling back.
     */
    protected void popupMessage(String title, String message, String okString, String noString,  Callback callback) {
        androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dlg.setTitle(title);
        dlg.setMessage(message);
        if(okString != null){
            dlg.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(true);
                }
            });
        }
        if(noString != null){
            dlg.setNegativeButton(noString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(false);
                }
            });
        }
        dlg.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the application class is not ApplicationShare.
        share = (ApplicationShare) getApplication();
    }
    /**
     * The progress cover currently on screen, or null when none is showing.
     */
    private ProgressDialog parentProgressDialog;
    protected void showCover(String message, String title){
        // Dismisses any earlier cover first, so only one is on screen.
        hideCover();
        parentProgressDialog = ProgressDialog.show(context, message,
                title, true, true);
        // The dialog was created cancelable, so the back key still closes it, but touches outside
        // it do not.
        parentProgressDialog.setCanceledOnTouchOutside(false);
    }
    protected void hideCover(){
        // A dialog that was already closed, for example by back, keeps its reference here until
        // the next showCover replaces it.
        if(parentProgressDialog != null && parentProgressDialog.isShowing()){
            parentProgressDialog.dismiss();
            parentProgressDialog = null;
        }
    }

    /**
     * Empty defaults for every CommonFunctionCallBack method; a subclass overrides only the ones
     * it receives.
     */
    @Override
    public void callBackFunction(int resource){

    };
    @Override
    public void callBackFunction(int resource, String param){

    };
    @Override
    public void callBackFunction(String param) {

    };
    @Override
    public void callBackFunction(JSONArray jsonAry) {

    };
    @Override
    public void callBackFunction(Bundle param) {

    };
    @Override
    public void callBackFunctionNewsList(String s){

    }
    @Override
    public void callBackFunctionReturn(){

    }
    @Override
    public void callBackFunctionRestart(){

    }
    public interface OnInputCompleteListener {
        void onInputComplete(String result);
    }

    /**
     * No-op hook for subclasses to override.
     */
    public void getMessageFromSubClass(int action){
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is set when another visible window lies over this one at the touch point.
        // Returning true consumes the event so no view acts on it, and a toast tells the user.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // 觸控事件被遮罩 → 可能是攻擊
            Log.w("UnitySecurity", "觸控事件被遮罩，可能是覆蓋攻擊！");
            Toast.makeText(this, "檢測到覆蓋攻擊！", Toast.LENGTH_SHORT).show();
            return true; // 攻擊，不執行原本動作
        }
        return super.dispatchTouchEvent(ev);
    }
}
