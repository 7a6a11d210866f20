/*
 * Keeps the current news in newsList and draws one row for each item; every 10083 bundle replaces
 * both the list and the adapter, and the first request is sent at the end of onCreate. The single
 * progressDialog field holds whichever loading dialog is open, and both callback paths close it.
 * isHaveNextPage turns off the next-page prompt once the service reports that no new page exists.
 * Whether the service keeps running depends on cf's go-to-next-page flag, which is set only when
 * the page moves to another activity.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.NewsItem;

import java.util.ArrayList;

/**
 * List page for the hospital's news. The service fetches the news feed (1008) and sends the list
 * back in a bundle (10083); a tap opens the article in NewsDetail, and the user is asked before a
 * further page is requested (10086).
 */
public class NewsList extends CommonFunctionCallBackActivity {
	/**
	 * True from onCreate until the service answers GetNewsNextPage_NoNewPage; after that, reaching
	 * the last row asks nothing.
	 */
	private boolean isHaveNextPage;
	/**
	 * Replaced, not appended to, by each 10083 bundle; the adapter's row count and the item click
	 * both index into this list.
	 */
	private ArrayList<NewsItem> newsList;
	private CommonFunction cf;

	private ListView base;
	private ProgressDialog progressDialog;

	/**
	 * Called when the user cancels a loading dialog; the page is closed rather than left without
	 * data.
	 */
	protected void cancel(boolean checkServiceFlag) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cf = new CommonFunction(getClass().getSimpleName(), this, false,
				CommandPool.HospitalRegisterNewsServiceActivityID, 1100);
		this.setContentView(R.layout.commonview);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
		topLayout.setContentDescription("最新消息");
		TextView toptext1 = (TextView) findViewById(R.id.toptext1);
		toptext1.setText("最新消息");
		newsList = new ArrayList<>();

		final ImageButton btn = (ImageButton) this.findViewById(R.id.ret);
		btn.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		isHaveNextPage = true;
		// Cancelable, so Back while loading runs cancel; the setting below stops a touch outside
		// the dialog from doing the same.
		progressDialog = ProgressDialog.show(context, "", "最新消息載入中...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface arg0) {
				cancel(true);
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);

		base = (ListView) findViewById(R.id.base);
		base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
				// NewsDetail starts a new list when it is left, so this one finishes.
				cf.setGoToNextPage(true);
				final Intent intent = new Intent();
				intent.setClass(NewsList.this, NewsDetail.class);
				// NewsDetail gets the item's URL under the extra key "Target News String".
				intent.putExtra("Target News String", newsList.get(position).getUrlString());
				NewsList.this.startActivity(intent);
				NewsList.this.finish();
			}
		});

		base.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// When scrolling stops at the last row, offer to load the next page
				if (scrollState == SCROLL_STATE_IDLE && isHaveNextPage
						&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
					// Each scroll that comes to rest on the last row asks again, as long as more
					// pages may exist.
					final AlertDialog.Builder builder = new AlertDialog.Builder(NewsList.this);
					builder.setTitle("最新消息");
					builder.setMessage("是否要在讀取下一頁?");
					builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							// The new dialog replaces the field, so the callbacks dismiss this
							// one.
							progressDialog = ProgressDialog.show(NewsList.this, "請稍候", "最新消息載入中...", true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(final DialogInterface arg0) {
									cancel(true);
								}
							});
							progressDialog.setCanceledOnTouchOutside(false);
							// A 10083 bundle redraws the whole list from whatever it carries;
							// GetNewsNextPage_NoNewPage ends paging.
							cf.sendMessageToService(CommandPool.GetNewsNextPage);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		});
		// Sent last, once the list view and its listeners are in place.
		cf.sendMessageToService(CommandPool.isGetNewsList);
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// Restart goes to MainMenu; the flag is set so that onStop does not stop the service, and
		// cf is checked for null before use.
		Intent intent = new Intent();
		intent.setClass(NewsList.this, MainMenu.class);
		startActivity(intent);
		if (cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

	private void returnSelectPage() {
		// Only finishes; the go-to-next-page flag stays unset, so onStop stops the service.
		this.finish();
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			returnSelectPage();
		}
	};

	@Override
	protected void onPause() {
		// Sent on every pause, whatever the flag.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		int tmpInt = keyCode;
		// Back and Home close the page; the key is passed on as KEYCODE_0
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			this.returnSelectPage();
			tmpInt = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(tmpInt, event);
	}

	@Override
	public void callBackFunction(final int myCommandRet) {
		super.callBackFunction(myCommandRet);
		// Any numeric answer ends the wait before its alert is shown.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (myCommandRet) {
		case CommandPool.GetNewsNextPage_NoNewPage:
			// Paging stops for the rest of this page's life; the ids 9006 and 888 are passed to cf
			// unchanged.
			isHaveNextPage = false;
			cf.ShowAlertDialog(9006, 888);
			break;
		case 100821:
			cf.ShowAlertDialog(9002, 999);
			break;
		// Every code not listed above gets the same alert.
		default:
			cf.ShowAlertDialog(9005, 999);
			break;
		}
	}

	@Override
	public void callBackFunction(final Bundle myBundle) {
		super.callBackFunction(myBundle);
		// Bundles with any other flag are ignored and leave the dialog open.
		if (myBundle.getInt("Intent.Flag") == 10083) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			newsList = myBundle.getParcelableArrayList(CommandPool.newNewsList);
			// The array holds only nulls; its length sets the row count, and getView reads the
			// matching NewsItem from newsList.
			base.setAdapter(new MyCustomAdapter(this, R.layout.newsitem, new String[newsList.size()]));
		}
	}

	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, and convertView is not reused.
			View row = inflater.inflate(R.layout.newsitem, parent, false);
			NewsItem item = newsList.get(position);
			((TextView) row.findViewById(R.id.newString)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.dateSTring)).setText(item.getDateString());
			return row;
		}
	}
}
