/*
 * Splash screen that prepares the shared Databall state, loads the remote memo data and then
 * verifies the stored member. Successful verification goes straight on. A failure with a message
 * shows the message and logs out, and a failure without one falls through to the login-lock check.
 * Reaching the next page shows the privacy page in place until the "privacy" preference holds "1",
 * after which it opens MainMenu. askShowThisPageNextTime writes that preference.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetMemoList;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;

public class MainActivity extends FMActivate {
    /**
     * If getMemoDidFinish is called more than once, this flag keeps verification from starting a
     * second time.
     */
    private boolean isVerificationStarted = false;// 防止重複驗證
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_image);
        // The shared singleton is pointed at this activity before the memo and member helpers are
        // created or reused.
        Databall.Share().setActivity(this);
        if (Databall.Share().getMemoList == null) {
            Databall.Share().getMemoList = new GetMemoList(this);
        }
        else {
            // A GetMemoList kept from an earlier activity is reused, but it is given this activity
            // as its context.
            Databall.Share().getMemoList.setContext(this); // 這行很重要!! 看過程式碼才知道!
        }
        if (Databall.Share().memberHelper == null) {
            Databall.Share().memberHelper = new MemberHelper();
        }

        // Stored memo and team data are read first, then the remote fetch begins; verification
        // waits for that fetch to finish.
        Databall.Share().getMemoList.readMemoAndTeam();
        Databall.Share().getMemoList.startToGetData(this, new GetMemoList.Callback() {
            @Override
            public void getMemoDidFinish() {
                if(isVerificationStarted)
                    return;

                isVerificationStarted = true;
                Databall.Share().memberHelper.verification(new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean isSuccessful, String msg) {
                        // The result is posted to the UI thread, so dialogs and activity switches
                        // happen there whatever thread delivers DidFinish.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccessful) {
                                    gotoNextPage();
                                }
                                else {
                                    if(msg==null) {
                                        afterCheckInput();
                                    }
                                    else {
                                        showAlertDialog("登入錯誤", msg, new FMActivate.Callback() {
                                            @Override
                                            public void userSelect(boolean isPostive) {
                                                // After a failed verification with a message, the
                                                // member is logged out before the login-lock check,
                                                // so Login starts from a logged-out state.
                                                Databall.Share().memberHelper.logout();
                                                afterCheckInput();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void afterCheckInput() {
        // Lock value "1" forces the member Login page and closes this one. Any other value
        // continues to the privacy check.
        if(Databall.Share().getMemoList.getMemoItem().getMemberLoginLock().equals("1"))// 會員登入鎖
            gotoMemberLogin();
        else {
            gotoNextPage();
        }
    }

    private void gotoMemberLogin() {
        Intent it = new Intent();
        it.setClass(this, Login.class);
        it.putExtra("IS for DefaultLogin", true);
        startActivity(it);
        finish();
    }

    private void gotoNextPage() {
        SharedPreferences shp = context.getSharedPreferences("common", MODE_PRIVATE);
        String privacy = shp.getString("privacy", "0");
        // A missing preference defaults to "0", so the privacy layout replaces the splash in this
        // same activity until the user picks "不再顯示".
        if(privacy.equals("1")==false){
            setContentView(R.layout.main);
            setupPrivacyInsets();
            return;
        }
        gotoMainMenu();
    }

    private void gotoMainMenu() {
        Intent it = new Intent();
        it.setClass(this, MainMenu.class);
        startActivity(it);
        finish();
    }

    /**
     * The privacy view is padded by the top (status bar and display cutout) and bottom (navigation
     * bar) insets so that its content is not hidden under system bars.
     */
    private void setupPrivacyInsets() {
        View v = findViewById(R.id.privaceView);

        v.setOnApplyWindowInsetsListener((view, insets) -> {
            int statusBar, bottomBar;
            // From API 30 the typed insets are used; older versions fall back to the system-window
            // insets. The insets are returned without being consumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets barInsets = insets.getInsets( WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout());
                Insets navInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                statusBar = barInsets.top;
                bottomBar = navInsets.bottom;
            } else {
                statusBar = insets.getSystemWindowInsetTop();
                bottomBar = insets.getSystemWindowInsetBottom();
            }
            view.setPadding(0, statusBar, 0, bottomBar);
            return insets;
        });
        // An inset pass is requested because the layout has just been replaced and the listener
        // needs values to apply.
        v.requestApplyInsets();
    }

    public void askNotSureMessage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請注意");
        builder.setMessage("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意");
        // The only button dismisses the dialog, so the user stays on the privacy page.
        builder.setNeutralButton("我再看一下免責聲明", null);
        builder.show();
    }

    public void askShowThisPageNextTime(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("再次提醒");
        builder.setMessage("下次是否還需要顯示本設定頁?");
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences shp = context.getSharedPreferences("common", MODE_PRIVATE);
                        // Negative stores "0". Every other button stores "1". Both then go on
                        // to the menu.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            shp.edit().putString("privacy", "0").apply();
                        } else {
                            shp.edit().putString("privacy", "1").apply();
                        }
                        gotoMainMenu();
                    }

                };
        // Both buttons share one listener; "不再顯示" stores "1" and skips the privacy page next
        // launch, while "再次顯示" stores "0".
        builder.setNeutralButton("不再顯示", listener);
        builder.setNegativeButton("再次顯示", listener);
        builder.show();
    }
}
