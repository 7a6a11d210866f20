/*
 * Shows one fixed external web page inside a WebView under a titled header, with a loading dialog
 * that stays up until the first page finishes. onCreate builds the CommonFunction helper, and
 * every lifecycle override uses it to check, log or stop the service. Its go-to-next-page flag is
 * set before each finish in this class, and onStop reads it to decide whether to send the stop
 * message again. The header return button, the back and home keys and cancelling the dialog all
 * close the activity through returnSelectPage.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainActivity;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class FansClub extends CommonFunctionCallBackActivity {
    /**
     * Created in onCreate; it is dismissed by the first finished page, by a cancel, or in
     * onDestroy if it is still showing.
     */
    private ProgressDialog progressDialog;
    private CommonFunction cf;

    final Context context = this;

    /**
     * Called from the dialog's cancel listener, so backing out while the page loads closes the
     * whole page instead of leaving an empty view; the argument is not read.
     */
    protected void cancel(boolean name) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the lifecycle overrides and returnSelectPage all dereference cf.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 9007, 1100);
        setContentView(R.layout.webview);
        ((RelativeLayout) findViewById(R.id.top)).setContentDescription("粉絲專頁");
        ((TextView) findViewById(R.id.toptext1)).setText("粉絲專頁");
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // Indeterminate and cancelable, so pressing back fires the listener below; the next line
        // blocks outside touches, which leaves back as the only way to cancel it.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true, new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

        WebView webview = (WebView) findViewById(R.id.base);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Without a client the WebView may hand a tapped link to another app; MyWebViewClient
        // keeps navigation here and closes the loading dialog.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl("https://www.facebook.com/examplehospital");
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent itn = new Intent();
        itn.setClass(this, MainActivity.class);
        startActivity(itn);
        if (cf != null)
            cf.setGoToNextPage(true);

        finish();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        // Marks the exit as deliberate so onStop does not resend the stop message that onPause has
        // already sent.
        cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only an exit not marked by returnSelectPage or the restart callback, such as another app
        // taking the foreground, sends the message here.
        if (cf.isGoToNextPage() == false)
            cf.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        cf.stopIntent();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After starting the exit, the key code is swapped for KEYCODE_0 so super does not also
        // treat this press as back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page finds the dialog still showing; later page loads skip
            // the dismiss.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

}
