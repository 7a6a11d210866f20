/*
 * Shows a news page in a WebView, loading the URL passed in the intent extra "Target News String".
 * A loading cover shown right after loadUrl is hidden when a page finishes or when a service
 * result arrives. Links load inside the same view, except PDF links, which go to an external
 * viewer. On an SSL error the load goes on only if cf.isSSLCertOk accepts the server certificate.
 * Back, Home and the return button all reopen NewsList and close this page.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class NewsDetail extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newsdetail);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2024, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		
		// The launching intent must carry extras with this key; the value is used as the URL to
		// load.
		final String targetNewsString = getIntent().getExtras().getString( "Target News String");

		final ImageButton btn = (ImageButton) this.findViewById(R.id.ret);
		btn.setOnClickListener(returnToLastPage);
		
        WebView targetWebView = (WebView) findViewById(R.id.webView);
        final WebSettings webSettings = targetWebView.getSettings();
        // A wide viewport with overview mode lets a page laid out for desktop widths fit the
        // screen, zoomed out.
        webSettings.setUseWideViewPort(true); // 網頁解析度自動符合螢幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);// 顯示 縮放縮放工具列
        webSettings.setSupportZoom(true); // 允許縮放。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultTextEncodingName("utf-8");// 設定編碼格式
        // LOAD_DEFAULT lets the WebView use its cache as the HTTP cache headers allow.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        targetWebView.setVisibility(View.VISIBLE);
        targetWebView.setWebViewClient(new MyWebViewClient());
        // A colour of 0 is fully transparent, so the layout behind the WebView shows through until
        // the page paints.
        targetWebView.setBackgroundColor(0);
        targetWebView.loadUrl(targetNewsString);
        
        // The cover is shown after loadUrl starts and is removed by hideCover in onPageFinished or
        // in callBackFunction.
        showCover("", "載入中...");
	}
	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// stopService is sent again only when the page was left without returnSelectPage or
		// callBackFunctionRestart setting the flag.
		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		int tmpInt = keyCode;
		// Back and Home return to the news list; the key is passed on as KEYCODE_0
		if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
			this.returnSelectPage();
			tmpInt = KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(tmpInt, event);
	}
	
	private void returnSelectPage() {
		Intent intent = new Intent();
		intent.setClass(NewsDetail.this, NewsList.class);
		startActivity(intent);
		// Set before finish so onStop does not send stopService while moving to NewsList.
		cf.setGoToNextPage(true);
		NewsDetail.this.finish();
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			returnSelectPage();
		}
	};

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// PDF links are handed to an external viewer
			if (url.endsWith(".pdf")) {
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(Uri.parse(url),  "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(pdfIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(context, "如果要順利顯示您所下載的套餐資訊，請下載如Google PDF Viewer之類的軟體才可以順利顯示。",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true in every branch means the WebView never navigates on its own; other
			// links load only through the explicit loadUrl call.
			return true;
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideCover();
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			SslCertificate serverCet = error.getCertificate();
			// A certificate accepted by cf.isSSLCertOk lets the load continue; any other
			// certificate cancels the load.
			if (cf.isSSLCertOk(serverCet)) {
				handler.proceed();
			} else {
				handler.cancel();
			}
		}
	}
	@Override
	public void callBackFunction(int myCommandRet) {
		super.callBackFunction(myCommandRet);
		// Any numeric result removes the loading cover; 100821 shows alert 9002 and every other
		// code shows alert 9005.
		hideCover();
		switch(myCommandRet){
		case 100821:
			cf.ShowAlertDialog(9002, 999);
			break;
		default:
			cf.ShowAlertDialog(9005, 999);				
		}
				
	}
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		// The flag is set before MainMenu starts, so onStop skips its stopService message.
		cf.setGoToNextPage(true);
		startActivity(intent);
		finish();
	}
}
