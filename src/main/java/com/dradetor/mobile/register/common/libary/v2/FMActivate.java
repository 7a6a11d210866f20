/*
 * Base activity for the app's function screens: it sets up the shared title bar, routes every exit
 * (the return button, the back and home keys, finishing child screens) through backToMenu, and
 * offers helpers for dialogs, a progress cover, hiding the keyboard and downloading an image.
 * Subclasses call setFunctionTheme after their layout is in place, and use showCover/hideCover
 * around long work, which share the single alertDialog field. The CommonFunctionCallBack methods
 * are all empty here, so each subclass overrides only the ones it needs.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBack;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;

public class FMActivate extends AppCompatActivity implements CommonFunctionCallBack {
    /**
     * Reports the user's choice from a dialog: true for the confirm button, false for the cancel
     * button.
     */
    public interface Callback {
        void userSelect(boolean action);
    }

    public static final String IsDefaultLogin = "IS for DefaultLogin";
    /**
     * Static, so any context can use it; the listener gets the index of the tapped entry in items,
     * and the neutral button has no listener so it only closes the dialog; tapping outside does
     * not close it.
     */
    public static void showItemsDialog(Context ctx, String title, String[] items, DialogInterface.OnClickListener listener) {
        new androidx.appcompat.app.AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                .setTitle(title)
                .setItems(items, listener)
                .setNeutralButton("取消", null)
                .setCancelable(false).show();
    }
    /**
     * The window token comes from the currently focused view, so a view must hold focus whenever
     * the input method reports it is accepting text.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Holds only the most recent dialog built by showCover, which is the one hideCover dismisses.
     */
    private AlertDialog alertDialog;
    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires; a child started through it that returns Resule_Finish makes this screen close
     * too, so one finishing result closes each screen in the chain back to the menu.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == CommandPool.Resule_Finish) {
            backToMenu();
        }
    });
    protected CommonFunction cf;
    protected ApplicationShare appShare;
    /**
     * Points at this activity, and the helpers below use it wherever they need a Context.
     */
    public Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the application class is ApplicationShare; cf is not assigned here.
        appShare = (ApplicationShare) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void returnToMenu(View view) {
        backToMenu();
    }
    /**
     * Every way out of the screen here ends in this call; subclasses can override it to change
     * where they go.
     */
    protected void backToMenu() {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After backToMenu the key code is swapped for digit zero, so the super call treats the
        // press as an ordinary key and not as back or home.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        //put this function at last line.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Saves the time the user left, in milliseconds since the epoch, under "EnterBackground"
        // in the private "Timer" preferences.
        context.getSharedPreferences("Timer", MODE_PRIVATE).edit().putLong("EnterBackground", System.currentTimeMillis()).apply();
    }
    protected void setFunctionTheme() {
        setFunctionTheme(null);
    }
    /**
     * Needs the layout already set, since it looks views up by id; a non-null title is shown as
     * given, otherwise the title is picked from the runtime subclass name.
     */
    protected void setFunctionTheme(String title) {
        // The return button is optional; when present it sets RESULT_OK before leaving, so a
        // parent launcher gets an OK result, not Resule_Finish.
        ImageButton retBtn = findViewById(R.id.retBtn);
        if (retBtn != null) {
            retBtn.setOnClickListener(view -> {
                setResult(RESULT_OK);
                backToMenu();
            });
        }
        // Unlike the return button this view is not null-checked, so every layout using this
        // method must contain functionNameTextView.
        TextView functionNameTextView = findViewById(R.id.functionNameTextView);
        functionNameTextView.setTextColor(getResources().getColor(R.color.defaultTextColor, getTheme()));
        // Auto-size shrinks or grows the title between 12 and 22 sp in 1 sp steps to fit the view.
        functionNameTextView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        functionNameTextView.setAutoSizeTextTypeUniformWithConfiguration(12, 22, 1, TypedValue.COMPLEX_UNIT_SP);
        // This later call replaces the colour set from resources above, so the title ends up
        // white.
        functionNameTextView.setTextColor(Color.WHITE);
        if (title != null) {
            functionNameTextView.setText(title);
            return;
        }
        // Uses getSimpleName of the running subclass, so a subclass named Map gets its fixed label
        // here; renaming a subclass without updating these cases drops it to the default label.
        String className = getClass().getSimpleName();
        switch (className) {
            case "OnlineBookingDataInput":
            case "OnlineBookingFirstClinic":
            case "OnlineBooking":
                functionNameTextView.setText("線上掛號");
                break;
            case "RemindAddNewDataInput":
                functionNameTextView.setText("新增提醒");
                break;
            case "SetupAddNewDataInput":
                functionNameTextView.setText("新增預設使用者");
                break;
            case "OnlineBookingListDataInput":
            case "OnlineBookingList":
                functionNameTextView.setText("查詢、取消掛號");
                break;
            case "DrugBook":
                functionNameTextView.setText("慢箋領藥");
                break;
            case "MedSearch":
                functionNameTextView.setText("藥品查詢");
                break;
            case "MedList":
                functionNameTextView.setText("藥品查詢列表");
                break;
            case "MedDetail":
                functionNameTextView.setText("藥品詳細資訊");
                break;
            case "Info":
                functionNameTextView.setText("系統資訊");
                break;
            case "Team":
                functionNameTextView.setText("醫療團隊");
                break;
            case "Inquiry":
                functionNameTextView.setText("留言諮詢");
                break;
            case "Labs":
                functionNameTextView.setText("檢驗報告");
                break;
            case "Account":
            case "PushNewsList":
                functionNameTextView.setText("會員資訊");
                break;
            case "Register":
                functionNameTextView.setText("看診進度");
                break;
            case "Map":
                functionNameTextView.setText("交通資訊");
                break;
            case "Setup":
                functionNameTextView.setText("我的家人");
                break;
            case "Login":
                functionNameTextView.setText("會員登入");
                break;
            case "Floor":
                functionNameTextView.setText("樓層簡介");
                break;
            case "OnLineClinicHourList":
                functionNameTextView.setText("門診表、線上掛號");
                break;
            case "PersonalRecord":
                functionNameTextView.setText("看診提醒");
                break;
            case "Hrav4Create":
                functionNameTextView.setText("輸入高風險參數");
                break;
            case "Hrav4Record":
                functionNameTextView.setText("高風險參數報告");
                break;
            case "HealthRecordCreate":
            case "HealthRecordList":
                functionNameTextView.setText("健康紀錄");
                break;
            case "AnswerResponder":
            case "SurveyList":
                functionNameTextView.setText("滿意度調查");
                break;
            case "CaregiverPass":
                functionNameTextView.setText("陪、探病管制");
                break;
            case "Caregiver":
                functionNameTextView.setText("陪、探病證");
                break;
            case "EPayView":
                functionNameTextView.setText("線上繳費");
                break;
            case "FromHospital":
            case "ToHospital":
            case "BusMenu":
                functionNameTextView.setText("公車動態");
                break;
            // Any subclass name not listed here lands on this default label.
            default:
                functionNameTextView.setText("尚未登記");
                break;
        }
    }
    protected void NSLog(String msg) {
        Log.d(this.getClass().getSimpleName(), msg);
    }
    /**
     * Uses the platform AlertDialog; the single button only closes the dialog and nothing is
     * reported back.
     */
    protected void showAlertDialog(String title, String msg) {
        //建立提示
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        //設定提示按鈕
        alertDialog.setPositiveButton("好的，我瞭解了", null);
        //顯示提示
        alertDialog.show();
    }
    /**
     * Pressing the button leaves the screen through backToMenu; dismissing the dialog any other
     * way, such as with back, keeps the screen open.
     */
    protected void showAlertDialogAndReturn(String title, String msg) {
        //建立提示
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        //設定提示按鈕
        alertDialog.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToMenu();
            }
        });
        //顯示提示
        alertDialog.show();
    }
    /**
     * Only the button reports true; closing the dialog another way never calls the callback, and a
     * null callback is allowed.
     */
    protected void showAlertDialog(String title, String msg, Callback callbcak) {
        //建立提示
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        //設定提示按鈕
        alertDialog.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbcak != null) {
                    callbcak.userSelect(true);
                }
            }
        });
        //顯示提示
        alertDialog.show();
    }
    /**
     * Each button is added only when its title is not null, so passing two null titles shows a
     * dialog with no buttons; the callback is not null-checked, so it must be given whenever
     * either title is.
     */
    protected void popupMessage(String title, String msg, String confirmBtnTitle, String cancelBtnTitle, Callback callback)
    {
        //建立提示
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        //設定確認按鈕
        if (confirmBtnTitle != null) {
            alertDialog.setPositiveButton(confirmBtnTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(true);
                }
            });
        }
        //設定取消按鈕
        if (cancelBtnTitle != null) {
            alertDialog.setNegativeButton(cancelBtnTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(false);
                }
            });
        }
        //顯示提示
        alertDialog.show();
    }
    /**
     * Blocks while downloading, so it must run off the main thread; the image is saved as a PNG
     * under files/doctor/fileName, then shown in imageView on the UI thread; every failure is only
     * printed, so the caller gets no signal and the view keeps its old image.
     */
    public void downloadFile(String urlString, ImageView imageView, FrameLayout aLayout, String fileName) {
        final URL aURL;
        try {
            aURL = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The connection is closed in the finally block even when reading the stream throws.
            final HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            final byte[] data;
            try {
                conn.setDoInput(true);
                conn.connect();
                try (InputStream in = conn.getInputStream()) {
                    data = getBytes(in);
                }
            } finally {
                conn.disconnect();
            }
            // decodeByteArray returns null for bytes it cannot decode; compress then throws, and
            // the catch below stops the image from being set.
            final Bitmap bmImg = BitmapFactory.decodeByteArray(data, 0, data.length);

            //写入檔案
            try {
                // The doctor folder is not created here, so if it is missing the stream cannot
                // open and the catch skips both the save and the display.
                String filePath = context.getFilesDir() + "/doctor/" + fileName;
                File file = new File(filePath);
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bmImg.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.flush();
                }

                //回主執行緒更新畫面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bmImg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so the whole body is held in memory; an
     * empty stream gives an empty array.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        int len = 0;
        while ((len = inputStream.read(buff, 0, buff.length)) != -1) {
            byteBuffer.write(buff, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }
    /**
     * Builds a new dialog on each call and keeps only the latest in alertDialog; it can be
     * cancelled, so the back key may close it before hideCover runs.
     */
    protected void showCover() {
        Log.d("Show Covery", this.getClass().getSimpleName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoveryStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Does nothing when no cover was shown or it is already closed, so it can be called on any
     * path.
     */
    protected void hideCover() {
        if (alertDialog!= null && alertDialog.isShowing() ) {
            alertDialog.dismiss();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches flagged as passing through another window on top of this one are consumed here:
        // they never reach the views, and a toast is shown instead.
        if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            Log.w("UnitySecurity", "觸控事件被遮罩，可能是覆蓋攻擊！");
            Toast.makeText(this, "檢測到覆蓋攻擊！", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
    /**
     * All callback methods below do nothing here; subclasses override the ones they use.
     */
    @Override
    public void callBackFunction(Bundle bundle) {}
    @Override
    public void callBackFunction(JSONArray jsonArray) {}
    @Override
    public void callBackFunction(int code) {}
    @Override
    public void callBackFunction(int code, String desc) {}
    @Override
    public void callBackFunctionNewsList(String data) {}
    @Override
    public void callBackFunction(String urlString) {}
    @Override
    public void callBackFunctionReturn() {}
    @Override
    public void callBackFunctionRestart() {}
}
