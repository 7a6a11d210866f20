/*
 * Shows one information item in a WebView. onCreate loads the address from the "Target Info
 * String" extra and shows a progress dialog, which onPageFinished closes. A bundle carrying flag
 * 10175 instead fills the title and department text views and renders the item's memo as HTML. The
 * back button, Back and Home keys and the return callback go to InfoList through returnSelectPage,
 * while the restart callback goes to MainMenu. Links ending in ".pdf" open in an external viewer.
 * SSL errors either proceed or ask the user, depending on cf.isSSLCertOk.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.NewsDetailItem;

public class InfoDetail extends CommonFunctionCallBackActivity {
	/**
	 * Set when the instance is built and used by the web client and dialogs.
	 */
	final Context context = this;
	private ProgressDialog progressDialog;
	private NewsDetailItem detailItem;
	private CommonFunction cf;
	/**
	 * The argument is not read. Cancelling the progress dialog returns to the list.
	 */
	protected void cancel(boolean returnToSelect){
		progressDialog.dismiss();
		returnSelectPage();
	}
	@Override
	protected void onResume() {
		// The service check runs on every resume as well as in onCreate.
		cf.checkService();
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			Intent mIntent =getIntent();
			cf = new CommonFunction(this.getClass().getSimpleName(),
									this,
									false,
									2034,
									1100);
			setContentView(R.layout.infodetail);
			String targetInfoURL = mIntent.getExtras().getString("Target Info String");
			ImageButton backButt = (ImageButton) findViewById(R.id.ret);
			backButt.setOnClickListener(returnToLastPage);
			cf.startLog(CommandList.FlurryID);
			cf.checkService();
			WebView detailinfoWebView = (WebView) this.findViewById(R.id.webView);
			WebSettings wsSetting = detailinfoWebView.getSettings();
			wsSetting.setUseWideViewPort(true);
			wsSetting.setLoadsImagesAutomatically(true);
			wsSetting.setDomStorageEnabled(true);
			wsSetting.setLoadWithOverviewMode(true);
			wsSetting.setBuiltInZoomControls(true);
			wsSetting.setSupportZoom(true);

			wsSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			wsSetting.setDefaultTextEncodingName("utf-8");
			wsSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			detailinfoWebView.setVisibility(WebView.VISIBLE);
			detailinfoWebView.setWebViewClient(new MyWebViewClient());
		    detailinfoWebView.setBackgroundColor(Color.TRANSPARENT);
		    // loadUrl returns at once and page callbacks arrive later on the UI thread, so
		    // progressDialog is assigned before onPageFinished reads it.
		    detailinfoWebView.loadUrl(targetInfoURL);
		    progressDialog = ProgressDialog.show(InfoDetail.this,"","載入中...",true,true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		    progressDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void callBackFunction(int code) {
		super.callBackFunction(code);
		if(progressDialog.isShowing()){
			  progressDialog.dismiss();
		}
		if(cf != null){
			if(code != 101721){
				cf.ShowAlertDialog(9005 ,
						999);
				return;
			}
			cf.ShowAlertDialog(9002 ,
					999);
		}
	}
	@Override
	public void callBackFunction(Bundle bundle){
		super.callBackFunction(bundle);
		System.gc();
		// Only this flag is handled, and other bundles get just the superclass call. The web view
		// gets the same settings as in onCreate, and the current page is replaced by the memo
		// inserted as-is into HTML at font size 7.
		if(bundle.getInt("Intent.Flag")==10175){
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			detailItem = (NewsDetailItem)bundle.getParcelable("Target Info String");
			RelativeLayout base = (RelativeLayout) findViewById(R.id.base);
			((TextView) base.findViewWithTag("2001")).setText(detailItem.getReleaseTitle());
			((TextView) base.findViewWithTag("2002")).setText(detailItem.getReleaseDept());
			TextView tv = (TextView) base.findViewWithTag("2003");
			WebView detailinfoWebView = (WebView) this.findViewById(R.id.webView);
			WebSettings wsSetting = detailinfoWebView.getSettings();
			wsSetting.setUseWideViewPort(true);
			wsSetting.setLoadsImagesAutomatically(true);
			wsSetting.setDomStorageEnabled(true);
			wsSetting.setLoadWithOverviewMode(true);
			wsSetting.setBuiltInZoomControls(true);
			wsSetting.setSupportZoom(true);
			wsSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			wsSetting.setDefaultTextEncodingName("utf-8");
			wsSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			detailinfoWebView.setVisibility(WebView.VISIBLE);
			detailinfoWebView.setWebViewClient(new MyWebViewClient());
			detailinfoWebView.setBackgroundColor(Color.TRANSPARENT);
			// The base address resolves relative links in the memo, and "about:blank" becomes the
			// history entry.
			detailinfoWebView.loadDataWithBaseURL("http://hospital.example/",
                    String.format("<font size=\"7\">%s</font><br>", detailItem.getReleaseMemo()), "text/html", "UTF-8", "about:blank");
		}
	}

	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// Goes to MainMenu rather than InfoList, marking the page change before finishing as
		// returnSelectPage does.
		Intent intent = new Intent();
		 intent.setClass(this, MainMenu.class);
		 startActivity(intent);
		 if(cf != null)
			 cf.setGoToNextPage(true);
		 this.finish();
	}
	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}
	 private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private void returnSelectPage(){
		Intent intent = new Intent();
	 	 intent.setClass(this, InfoList.class);
	   	 startActivity(intent);
	   	 // The flag makes onStop skip its stopService message. onPause still sends stopService
	   	 // every time.
	   	 cf.setGoToNextPage(true);
	   	 this.finish();

	}
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back and Home both navigate to InfoList. The key code is then changed, so the
		   // superclass receives a key other than Back.
		   if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			   returnSelectPage();
			   keyCode = KeyEvent.KEYCODE_0 ;
		   }
		   return super.onKeyDown(keyCode, event);
	   }

		@Override
		protected void onPause() {
			cf.sendMessageToService(CommandPool.stopService);
			super.onPause();
		}
	    @Override
	    protected void onStop() {
	    	if(!cf.isGoToNextPage())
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

private class MyWebViewClient extends WebViewClient{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// endsWith is case-sensitive and sees the query string, so "a.pdf?x=1" loads inside the
    	// WebView. Returning true means the WebView never loads the address itself, which is why
    	// other links are loaded here by hand.
    	if(url.endsWith(".pdf")){
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setDataAndType(Uri.parse(url), "application/pdf");
    		// If no app handles PDFs, the catch shows a toast and the user stays on this page.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		try {
    			context.startActivity(intent);
    		} catch(ActivityNotFoundException ex) {
    			Toast.makeText(InfoDetail.this.context, "如果要順利顯示您所下載的套餐資訊，請下載如Google PDF Viewer之類的軟體才可以順利顯示。", Toast.LENGTH_SHORT).show();
    		}
    	}
    	else{
    		view.loadUrl(url);
    	}

        return true;
    }
    @Override
    public void onPageStarted(WebView view, String url,
            Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs for every finished page, including the memo and later links, so the dialog is
        // dismissed only while it is showing.
        if (InfoDetail.this.progressDialog.isShowing())
            InfoDetail.this.progressDialog.dismiss();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
        SslError error) {
    	SslCertificate ssl = error.getCertificate();
    	// Certificates that cf.isSSLCertOk accepts proceed without a prompt. Otherwise the user
    	// chooses to continue or cancel the load.
    	if(cf.isSSLCertOk(ssl)){
    		handler.proceed();
    	}else{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setTitle("SSL 憑證錯誤");
	    	builder.setMessage("無法驗證伺服器SSL憑證。\n仍要繼續嗎?");
	    	builder.setPositiveButton("繼續", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			handler.proceed();
	    		}
	    	});
	    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			handler.cancel();
	    		}
	    	});
	    	final AlertDialog dialog = builder.create();
	    	dialog.show();
    	}
    }
}

}
