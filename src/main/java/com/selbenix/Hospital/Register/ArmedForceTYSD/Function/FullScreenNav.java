/*
 * Loads one fixed embedded tour page into a WebView under a titled header, and a cancelable
 * loading dialog covers the wait for the first page. onCreate creates the CommonFunction helper,
 * which the lifecycle methods use to check, log or stop the service. Each path that closes the
 * page sets the helper's go-to-next-page flag first, so onStop sends its stop message only when
 * the app is left some other way. Back, home, the header return button and a dialog cancel all end
 * in returnSelectPage.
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

public class FullScreenNav extends CommonFunctionCallBackActivity {
    private ProgressDialog progressDialog;
    private CommonFunction cf;

    final Context context = this;

    /**
     * Called when the loading dialog is cancelled with back, so leaving during the load closes the
     * activity too; the flag is not read.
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
        // Every lifecycle override and returnSelectPage dereference cf, so it is built before
        // anything else can run.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2041, 1100);
        setContentView(R.layout.webview);
        ((RelativeLayout) findViewById(R.id.top)).setContentDescription("實景導覽");
        ((TextView) findViewById(R.id.toptext1)).setText("實景導覽");
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // The last two arguments make the dialog indeterminate and cancelable; the cancel listener
        // sends the user back out.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true, new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Outside touches must not cancel the dialog, so only back does.
        progressDialog.setCanceledOnTouchOutside(false);

        WebView webview = (WebView) findViewById(R.id.base);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The client keeps link taps inside this WebView and closes the dialog once loading ends.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl("https://www.viewtaiwan.com/embed.php?v=1FC6lbhZZkY&showinfo=1");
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
        // Set before finish because onStop runs after this and reads the flag.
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
        // A deliberate exit has already set the flag, so the stop message goes out only when the
        // app is left some other way.
        if (cf.isGoToNextPage() == false)
            cf.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        cf.stopIntent();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home start the exit, and the key code becomes KEYCODE_0 so super handles an
        // ordinary key instead of back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False keeps every navigation inside this WebView.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page still finds the dialog showing; later page finishes do
            // nothing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

}
