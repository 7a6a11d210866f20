/*
 * Shows a paged list of news items that a background service delivers through CommonFunction.
 * onCreate shows a progress dialog and requests the first list. The service answers through
 * callBackFunction(Bundle), which replaces newsList and rebuilds the adapter via showAllData, or
 * through callBackFunction(int) with a result code. When scrolling stops on the last row while
 * isHaveNextPage is set, a dialog offers to request the next page, and a 10177 result clears that
 * flag. Tapping a row opens InfoDetail with that item's URL and closes this page.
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

public class InfoList extends CommonFunctionCallBackActivity {
	/**
	 * Starts true and is cleared only by a 10177 result; while it is true, stopping on the last
	 * row offers another page.
	 */
	private boolean isHaveNextPage;
	private ArrayList<NewsItem> newsList;
	/**
	 * Row to select on the next redraw; scrollMyListViewToBottom sets it to the last index of the
	 * list just shown, so a later page resumes where the earlier list ended.
	 */
	private int nowShowNewsIndex;
	final Context 				context = this;
	private CommonFunction cf;

	private ListView base;
	private MyCustomAdapter listBaseAdapter;
	private ProgressDialog progressDialog;

	/**
	 * The flag is ignored: cancelling either progress dialog dismisses it and closes the page.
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
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2033, 1100);
		this.setContentView(R.layout.commonview);
		
		RelativeLayout topLayout  = (RelativeLayout) findViewById(R.id.top);
		topLayout.setContentDescription("衛教新知");
		
		TextView toptext1 = (TextView) findViewById(R.id.toptext1);
		toptext1.setText("衛教新知");
		newsList = new ArrayList<>();

		final ImageButton btn = (ImageButton) this.findViewById(R.id.ret);
		btn.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		//--------------------------------------------------
		isHaveNextPage = true;
		nowShowNewsIndex = 0;

		// Back can cancel the dialog but touches outside it cannot; cancelling runs cancel(true),
		// which finishes the activity.
		progressDialog = ProgressDialog.show(context, "", "衛教資訊載入中...", true, true, new DialogInterface.OnCancelListener() {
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
				// The flag is cleared before InfoDetail starts, and onStop sends stopService only
				// while the flag is set.
				cf.setGoToNextPage(false);
				// position indexes newsList directly because the adapter holds one placeholder per
				// news item, in the same order.
				final NewsItem item = newsList.get(position);
				final Intent intent = new Intent();
				intent.setClass(InfoList.this, InfoDetail.class);
				intent.putExtra("Target Info String", item.getUrlString());
				InfoList.this.startActivity(intent);
				InfoList.this.finish();
			}
		});

		base.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// When scrolling stops at the last row, offer to load the next page
				if (scrollState == SCROLL_STATE_IDLE) {
					// The prompt appears only while more pages remain and the last row is visible.
					if (isHaveNextPage && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(InfoList.this);
						builder.setTitle("衛教新知");
						builder.setMessage("是否要在讀取下一頁?");
						builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface arg0, final int arg1) {
								// The field is reassigned to this new dialog, so callBackFunction
								// and onDestroy dismiss the one currently shown.
								progressDialog = ProgressDialog.show(InfoList.this, "請稍候", "衛教新知資訊載入中...", true, true, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(final DialogInterface arg0) {
										cancel(true);
									}
								});
								progressDialog.setCanceledOnTouchOutside(false);
								cf.sendMessageToService(CommandPool.GetInfoNextPage);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
					}
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		});
		// The first page arrives in callBackFunction(Bundle) with flag 10173; an error arrives in
		// callBackFunction(int) as a result code.
		cf.sendMessageToService(CommandPool.isGetInfoList);
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// Returns to MainMenu and sets the go-to-next-page flag before finishing, which onStop
		// checks.
		Intent intent = new Intent();
		intent.setClass(InfoList.this, MainMenu.class);
		startActivity(intent);
		if(cf!=null)
			cf.setGoToNextPage(true);
		finish();		
	}

	private void returnSelectPage() {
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
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The dialog can still be showing if the activity dies before the service answers, so it
		// is dismissed first to avoid leaking its window.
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
		// Every numeric result ends the loading state; progressDialog is already set in onCreate.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (cf != null) {
			// 10031 shows nothing. 10177 also marks the list as complete, so the scroll prompt
			// stops appearing. 101721 and any other code show an alert.
			switch (myCommandRet) {
			case 10031:
				break;
			default:
				cf.ShowAlertDialog(9005, 999);
				break;
			case 10177:
				isHaveNextPage = false;
				cf.ShowAlertDialog(9006, 888);
				break;
			case 101721:
				cf.ShowAlertDialog(9002, 999);
				break;
			}
		}
	}

	@Override
	public void callBackFunction(final Bundle myBundle) {
		super.callBackFunction(myBundle);
		System.gc();
		// Only flag 10173 is handled; any other bundle is ignored apart from the superclass call.
		switch (myBundle.getInt("Intent.Flag")) {
		case 10173:
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The received list replaces newsList rather than being appended to it, so only this
			// bundle's items are shown.
			newsList = myBundle.getParcelableArrayList("new Info list");
			showAllData();
			break;
		}
	}
	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}
	public void showAllData() {
		// The array stays all null; it only gives the adapter its row count, while getView reads
		// each row's data from newsList by position.
		final String[] values = new String[newsList.size()];
		listBaseAdapter = new MyCustomAdapter(this, R.layout.newsitem, values);
		base.setAdapter(listBaseAdapter);
		scrollMyListViewToBottom();
	}
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; the title and
			// date fill the two TextViews and the message becomes the row's tag.
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.newsitem, parent, false);
			NewsItem item = newsList.get(position);
			TextView tv1 = (TextView) row.findViewById(R.id.newString);
			tv1.setText(item.getTitle());
			tv1 = (TextView) row.findViewById(R.id.dateSTring);
			tv1.setText(item.getDateString());
			row.setTag(item.getMessage());
			return row;
		}
	}

	private void scrollMyListViewToBottom() {
		// Posting defers the jump until the ListView has taken the new adapter.
		base.post(new Runnable() {
			@Override
			public void run() {
				// Jump to the remembered row, then remember the last row for the next page
				base.setSelection(nowShowNewsIndex);
				// With a first page of 10 items, row 0 is selected and 9 is stored; if the next
				// bundle holds 20 items, the view jumps to row 9 and stores 19. An empty list
				// gives -1, which is clamped to 0 so setSelection never receives a negative row.
				nowShowNewsIndex = newsList.size() - 1;
				if (nowShowNewsIndex < 0) {
					nowShowNewsIndex = 0;
				}
			}
		});
	}
}
