/*
 * Shows one department's upcoming clinic sessions as a horizontal strip of date buttons above a
 * list, and leads the user from picking a session to the booking data-input screen.
 * showDateSelectItem builds one button per sorted date key, and showItemDetail rebuilds the list
 * for the highlighted date. The arrow buttons and the date buttons change nowSelect, which is both
 * the index into itemKeys and, plus 1000, the tag of the matching button. A list tap runs
 * askForBooking, then checkBooking, which makes an asynchronous registration-number query, then
 * confirmBooking and finally gotoDataInputPage, with targetBookingItem and targetRegNoItem
 * carrying state between them. The goToNextPage flag on cf decides whether onStop stops the
 * background service.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingSetupDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {
	/**
	 * Date key to that day's booking items for the department passed in the "type" extra; every
	 * value list must be non-empty because the first item of each list labels its date button.
	 */
	private Map<String, List<BookingItem>> nowShowClinicList;
	/**
	 * Rows currently shown in the list: real sessions plus header items whose time is above 40;
	 * the adapter shows one extra row after these.
	 */
	private ArrayList<BookingItem> showDataList;
	private ListView base;// 掛號大項
	private CommonFunction cf;
	private RegNoItem targetRegNoItem;
	private BookingItem targetBookingItem;
	/**
	 * Date keys in sorted order; position k here is the date whose button carries tag 1000 + k.
	 */
	private ArrayList<String> itemKeys;
	/**
	 * Generated view id of the first date button, used to size it and to place it in the TalkBack
	 * order.
	 */
	private int selectBtnID;
	/**
	 * Index into itemKeys of the highlighted date; every selection change must update it before
	 * showItemDetail is called.
	 */
	private int nowSelect;
	/**
	 * HTML note from the "Cinfo" extra, rendered in the extra last row of the list.
	 */
	private String memoString = "";
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: nowShowClinicList must be loaded before showDateSelectItem, and
		// that call must run before any use of selectBtnID, because it assigns the id to the first
		// date button.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebookinglist);// 顯示主畫面
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
				2011, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		showDataList = new ArrayList<BookingItem>();
		itemKeys = new ArrayList<String>();
		 findViewById(R.id.ret).setOnClickListener(returnToLastPage);
		base = (ListView) findViewById(R.id.base);
		base.setOnItemClickListener(baseOnItemClickListener);
		Intent receiveIntent = getIntent();
		String receiveString = receiveIntent.getStringExtra("type");// 取出科別
		memoString = receiveIntent.getStringExtra("Cinfo");
		// The lookup result is assumed non-null; showDateSelectItem reads its key set straight
		// away.
		nowShowClinicList = share.getClinicHourTable
				.getBookingItemByDateByDept().get(receiveString);
		showDateSelectItem();
		final Button leftbtn = (Button) findViewById(R.id.leftButton);
		final Button rightbtn = (Button) findViewById(R.id.rightButton);
		final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.functionArea);
		findViewById(selectBtnID).setImportantForAccessibility(
				View.IMPORTANT_FOR_ACCESSIBILITY_YES); // TalkBack可訪問
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		// One-shot listener: after the first layout pass, it sets the two arrow buttons and the
		// first date button to the strip's measured height, then removes itself so later layouts
		// keep those sizes.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				int width = scrollView.getWidth();
				int height = scrollView.getHeight();
				ViewGroup.LayoutParams lp = leftbtn.getLayoutParams();
				lp.height = height;
				leftbtn.setLayoutParams(lp);
				ViewGroup.LayoutParams lp1 = rightbtn.getLayoutParams();
				lp1.height = height;
				rightbtn.setLayoutParams(lp1);
				lp1 = findViewById(selectBtnID).getLayoutParams();
				lp1.height = height;
				findViewById(selectBtnID).setLayoutParams(lp1);
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});
		
		
		ImageButton retbtn = (ImageButton)findViewById(R.id.ret);
		TextView titleview = (TextView)findViewById(R.id.titleName);
		
		// These calls chain the TalkBack reading order: back button and heading views, then the
		// selected date button, the right arrow, the left arrow and finally the list.
		retbtn.setAccessibilityTraversalBefore(R.id.toptext1);
		titleview.setAccessibilityTraversalAfter(R.id.ret);
		titleview.setAccessibilityTraversalBefore(selectBtnID);
		findViewById(selectBtnID).setAccessibilityTraversalAfter(R.id.toptext1);
		findViewById(selectBtnID).setAccessibilityTraversalBefore(R.id.rightButton);
		rightbtn.setAccessibilityTraversalAfter(selectBtnID);
		rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
		leftbtn.setAccessibilityTraversalAfter(R.id.rightButton);
		leftbtn.setAccessibilityTraversalBefore(R.id.base);
		base.setAccessibilityTraversalAfter(R.id.leftButton);
		
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final LinearLayout buttom = (LinearLayout) findViewById(R.id.functionLayout);
				buttom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				ImageButton btm;
				// Index 0 is the earliest date, so moving left is only possible from 1 upward;
				// otherwise an alert tells the user there is no earlier clinic.
				if (nowSelect >= 1) {
					int count = buttom.getChildCount();
					// The current button loses its highlight and TalkBack visibility before
					// nowSelect changes, because the tag lookup depends on nowSelect.
					btm = (ImageButton) buttom.findViewWithTag(1000 + nowSelect);
					btm.setBackgroundResource(R.mipmap.timetable02);
					btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					nowSelect -= 1;
					btm = (ImageButton) buttom.findViewWithTag(1000 + nowSelect);
					btm.setBackgroundResource(R.mipmap.timetable020001);
					showItemDetail(nowSelect);
					
					int width = btm.getWidth();
					// Scroll target is one step short of the new button's slot, so the previous
					// date stays visible. For example, width 100 and nowSelect 3 give 110 × 3 −
					// 100 = 230; the 10 matches the right margin set in showDateSelectItem.
					int scrollX = (10 + width) * nowSelect - width ;
					scrollView.smoothScrollTo(scrollX, 0);
					btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES); // TalkBack可訪問
					btm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED); // TalkBack焦點移到選取的按鈕
					// The traversal links are rebuilt after each move so TalkBack reads the newly
					// selected button before the arrows.
					btm.setAccessibilityTraversalBefore(R.id.rightButton);
					rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
					leftbtn.setAccessibilityTraversalBefore(R.id.base);
				}
				else {
					
					final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.functionArea);
					int width = scrollView.getWidth();
					int height = scrollView.getHeight();
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("這是最近門診")
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
		
		rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final LinearLayout buttom = (LinearLayout) findViewById(R.id.functionLayout);
				buttom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				ImageButton btm;

				int count = buttom.getChildCount();
				// Each date adds two children to the strip, a button holder and a spacer; four
				// children are subtracted first. For example, 18 children give (18 − 4) / 2 = 7.
				int maxDays = (buttom.getChildCount() - 4) / 2;
				// An alert tells the user this is the last day once nowSelect is past the derived
				// count.
				if (nowSelect > maxDays) {
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setMessage("這是最後一天")
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					// Both branches below make the same move to the next date: unhighlight,
					// increment nowSelect, highlight the button tagged 1000 + nowSelect, refresh
					// the list and scroll. For example, width 100 and nowSelect 3 scroll to 110 ×
					// 3 = 330.
					if (nowSelect > maxDays - 1) {
						btm = (ImageButton) buttom.findViewWithTag(1000
								+ nowSelect);
						btm.setBackgroundResource(R.mipmap.timetable02);
						btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						nowSelect += 1;
						btm = (ImageButton) buttom.findViewWithTag(1000
								+ nowSelect);
						btm.setBackgroundResource(R.mipmap.timetable020001);
						showItemDetail(nowSelect);
						int daywidth = btm.getWidth();
						scrollView.smoothScrollTo((10 + btm.getWidth())
								* nowSelect, 0);
						
						btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES); // TalkBack可訪問
						btm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED); // TalkBack焦點移到選取的按鈕
						btm.setAccessibilityTraversalBefore(R.id.rightButton);
						rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
						leftbtn.setAccessibilityTraversalBefore(R.id.base);
					} else {
						btm = (ImageButton) buttom.findViewWithTag(1000
								+ nowSelect);
						btm.setBackgroundResource(R.mipmap.timetable02);
						btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						nowSelect += 1;
						btm = (ImageButton) buttom.findViewWithTag(1000
								+ nowSelect);
						btm.setBackgroundResource(R.mipmap.timetable020001);
						showItemDetail(nowSelect);

						scrollView.smoothScrollTo((10 + btm.getWidth())
								* nowSelect, 0);
						btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES); // TalkBack可訪問
						btm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED); // TalkBack焦點移到選取的按鈕
						btm.setAccessibilityTraversalBefore(R.id.rightButton);
						rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
						leftbtn.setAccessibilityTraversalBefore(R.id.base);
					}
				}
			}
		});
	}
	
	/**
	 * Marks the exit as a deliberate page change so onStop leaves the service running, then
	 * finishes this activity.
	 */
	private void returnSelectPage() {
		cf.setGoToNextPage(true);
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		finish();
	}
	
	// ----------------------------------------------------------------------------------
	@Override
	public void callBackFunctionRestart() {
		// A restart callback from the base class leaves this screen the same way the back button
		// does.
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	// ----------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		// The service is checked again each time the screen returns to the foreground.
		cf.checkService();
		super.onResume();
	}

	// ----------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		// The stop message is sent on every pause, whatever onStop decides.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	// ----------------------------------------------------------------------------------
	@Override
	protected void onStop() {
		// goToNextPage is set by returnSelectPage and gotoDataInputPage; only other stops send the
		// stop message here.
		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	// ----------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		// cf is released here at the end of the activity's life.
		cf.stopIntent();
		super.onDestroy();
	}
	
	private final OnClickListener returnToLastPage = new	OnClickListener(){
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	
	/**
	 * Only tappable session rows start a booking. The last row holds the memo, and rows with time
	 * above 40 are section headers from showItemDetail.
	 */
	private final OnItemClickListener baseOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 最後一列是備註，時段標題列 (time above 40) 也不是門診項目
			if (position >= showDataList.size() || showDataList.get(position).getTime() > 40) {
				return;
			}
			BookingItem target = showDataList.get(position);
			// Same-day sessions are refused with an alert before any booking dialog appears.
			if(AboutTimeClass.isToday(target.getYear(), target.getMonth(), target.getDay())) {
				cf.showAlertDialog("日期錯誤", "不接受當日門診掛號，請重新選擇");
				return;
			}
			// Taps on full sessions do nothing; the chosen item is stored for checkBooking and
			// gotoDataInputPage.
			if (!target.isFull()) {
				targetBookingItem = target;
				askForBooking(target);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Back and Home leave through returnSelectPage. The key code passed on is swapped for
			// KEYCODE_0, so the base class does not also handle it as a back press.
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化星期條選取畫面
	private void showDateSelectItem() {
		// Builds one date button per date key inside functionLayout, highlights the first and
		// shows its sessions; it sets selectBtnID and nowSelect as a side effect.
		final LinearLayout buttom = (LinearLayout) findViewById(R.id.functionLayout);
		final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.functionArea);
		// 選取星期項目格式化
		FrameLayout.LayoutParams disFL0 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		disFL0.gravity = Gravity.CENTER;
		// The 10-pixel right margin on each date holder is the gap the arrow scroll formulas add
		// to the button width.
		disFL0.setMargins(0, 0, 10, 0);
		// 日期項目之間的間隔
		FrameLayout.LayoutParams disFL1 = new FrameLayout.LayoutParams(
				4,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		disFL1.gravity = Gravity.CENTER;

		BitmapDrawable buttonBitmap = (BitmapDrawable) getResources()
				.getDrawable(R.mipmap.timetable02);
		// The unselected button image's intrinsic size sets the width of each date's text column
		// and the height of the left arrow.
		int btWidth = buttonBitmap.getIntrinsicWidth();
		int btHeight = buttonBitmap.getIntrinsicHeight();

		final Button leftbtn = (Button) findViewById(R.id.leftButton);
		final Button rightbtn = (Button) findViewById(R.id.rightButton);
		leftbtn.setHeight(btHeight);
		// 以ButtonBitmap寬度作為主要參數
		LinearLayout.LayoutParams yearLP = new LinearLayout.LayoutParams(
				btWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		yearLP.topMargin = 2;
		yearLP.bottomMargin = 2;
		yearLP.gravity = Gravity.CENTER;
		// 星期文字同樣以ButtonBitmap寬度作為主要參數
		LinearLayout.LayoutParams weekdayLP = new LinearLayout.LayoutParams(
				btWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		weekdayLP.gravity = Gravity.CENTER;
		// 星期文字顯示物件
		RelativeLayout.LayoutParams weekdayViewLP = new RelativeLayout.LayoutParams(
				btWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		weekdayViewLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		ViewTreeObserver buttomVto = scrollView.getViewTreeObserver();
		// One-shot listener that makes functionLayout as tall as the scroll view after the first
		// layout, then removes itself.
		buttomVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				int width = scrollView.getWidth();
				int height = scrollView.getHeight();

				ViewGroup.LayoutParams lp = buttom.getLayoutParams();
				lp.height = height;
				buttom.setLayoutParams(lp);
				scrollView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		itemKeys = new ArrayList<String>(nowShowClinicList.keySet());
		// String sort sets the left-to-right order of the buttons, so button k and itemKeys index
		// k always refer to the same date.
		Collections.sort(itemKeys);
		
		boolean itemHasSelect = true;
		int tag = 1000;
		
		for (String datekey : itemKeys) {
			// get(0) means each date list must hold at least one item; its date and weekday label
			// the button.
			BookingItem temp = nowShowClinicList.get(datekey).get(0);// 取每日第一個項目作為星期選取的代表
			RelativeLayout item = new RelativeLayout(this);
			item.setLayoutParams(disFL0);
			buttom.addView(item);
			final ImageButton btm;
			
			btm = new ImageButton(this);

			ViewTreeObserver vto = scrollView.getViewTreeObserver();
			// Each button registers its own one-shot listener to match the strip height after
			// layout.
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					int width = scrollView.getWidth();
					int height = scrollView.getHeight();
					
					ViewGroup.LayoutParams lp2 = btm.getLayoutParams();
					lp2.height = height;
					btm.setLayoutParams(lp2);
					scrollView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});

			// Only the first date is highlighted; it gets a generated id for the TalkBack links in
			// onCreate, and nowSelect starts at 0.
			if (itemHasSelect) {
				btm.setBackgroundResource(R.mipmap.timetable020001);
				btm.setId(selectBtnID = View.generateViewId());
				nowSelect = 0;
				itemHasSelect = false;
			} else {
				btm.setBackgroundResource(R.mipmap.timetable02);
			}
			// TalkBack reads the full date from this description, since the text views laid over
			// the button are hidden from accessibility.
			btm.setContentDescription(String.format(Locale.TAIWAN,
					"%d年%d月%d日%s ", temp.getYear(), temp.getMonth(),
					temp.getDay(), temp.getWeekDayName()));
			btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			item.addView(btm);
			// Tags run 1000, 1001, … in key order; findViewWithTag(1000 + nowSelect) depends on
			// this to find a button.
			btm.setTag(Integer.valueOf(tag++));// 這個tag用來找回按鈕以切換選取狀態
			// 選單選擇的動作要放在這裡
			btm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final LinearLayout buttom = (LinearLayout) findViewById(R.id.functionLayout);
					ImageButton lastbtm = (ImageButton) buttom
							.findViewWithTag(1000 + nowSelect);
					lastbtm.setBackgroundResource(R.mipmap.timetable02);
					// The new index comes from the tapped button's tag, e.g. tag 1002 gives
					// nowSelect 2.
					nowSelect = Integer.parseInt(v.getTag().toString()) - 1000;
					ImageButton selectbtm = (ImageButton) buttom
							.findViewWithTag(1000 + nowSelect);
					selectbtm.setBackgroundResource(R.mipmap.timetable020001);
					showItemDetail(nowSelect);
					Log.d("ButtonSize", "寬度: " + selectbtm.getWidth() + ", 高度: "
							+ selectbtm.getHeight());
				}
			});

			LinearLayout weekday = new LinearLayout(this);
			weekday.setLayoutParams(weekdayViewLP);

			weekday.setOrientation(LinearLayout.VERTICAL);
			item.setPadding(0, 0, 0, 0);
			// The vertical year, date and weekday text column is centred over the button image
			// inside the same RelativeLayout.
			item.addView(weekday);// 日期文字疊在按鈕上

			TextView yearText = new TextView(this);
			yearText.setLayoutParams(weekdayLP);
			yearText.setText(String.format(Locale.TAIWAN, "%d年", temp.getYear()));
			yearText.setTextColor(Color.WHITE);
			yearText.setGravity(Gravity.CENTER);
			yearText.setTextSize(16);
			yearText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			weekday.addView(yearText);

			TextView dateText = new TextView(this);
			dateText.setLayoutParams(yearLP);
			dateText.setText(String.format(Locale.TAIWAN, "%d月%d日",
					temp.getMonth(), temp.getDay()));
			dateText.setTextColor(Color.WHITE);
			dateText.setGravity(Gravity.CENTER);
			dateText.setTextSize(16);
			dateText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			weekday.addView(dateText);

			TextView weekdayText = new TextView(this);
			weekdayText.setLayoutParams(weekdayLP);
			weekdayText.setText(temp.getWeekDayName());
			weekdayText.setTextColor(Color.WHITE);
			weekdayText.setGravity(Gravity.CENTER);
			weekdayText.setTextSize(16);
			weekdayText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			weekday.addView(weekdayText);

			FrameLayout nullItem = new FrameLayout(this);
			nullItem.setLayoutParams(disFL1);
			buttom.addView(nullItem);
		}
		// Fills the list for the first date, since building the strip alone does not populate it.
		showItemDetail(nowSelect);
	}

	// --------------------------------------------------------------------------------------
	// 顯示詳細Item
	private void showItemDetail(int showDate) {
		// Rebuilds showDataList for the date at index showDate, putting a header row before the
		// first session of each of the three time slots that has sessions.
		List<BookingItem> showData = nowShowClinicList.get(itemKeys
				.get(showDate));
		if (showData != null) {
			showDataList.clear();
			final int ClinicMAX = 3;
			// 999 marks a slot with no sessions; getTime is used as an index here, so it must be
			// 0, 1 or 2.
			int clinicIndex[] = { 999, 999, 999 };
			int tempClinic = 0;
			for (BookingItem clinic : showData) {
				if (tempClinic < clinicIndex[clinic.getTime()]) {
					clinicIndex[clinic.getTime()] = tempClinic;
				}
				tempClinic++;
			}
			tempClinic = 0;
			// Header positions follow slot order, so items are assumed grouped by ascending slot.
			// For example, times [0,0,2] give clinicIndex {0,999,2} and rows [H41, a, b, H43, c].
			for (int i = 0; i < showData.size(); i++) {
				BookingItem clinic = showData.get(i);
				if (tempClinic < ClinicMAX) {
					while (clinicIndex[tempClinic] == 999) {
						tempClinic++;
						if (tempClinic == ClinicMAX) {
							break;
						}
					}
					if (tempClinic < ClinicMAX
							&& clinicIndex[tempClinic] == i) {
						// 時段標題項目
						BookingItem temp = new BookingItem();
						// Header times are 41 + slot, keeping them above 40 so the click listener
						// and the adapter can tell them apart.
						temp.setTime(41 + tempClinic);
						showDataList.add(temp);
						tempClinic++;
					}
				}
				showDataList.add(clinic);
			}
			// The String array only sets the row count, with one extra for the memo row; every
			// row's content comes from showDataList.
			if (showDataList.size() > 0) {
				// 多一列用來顯示備註
				base.setAdapter(new MyCustomAdapter(this,
						R.layout.onlineclinichourlistitem1, new String[showDataList
								.size() + 1]));
			}
		}
	}
	
	
	/**
	 * Chooses one of three row layouts from the position and showDataList, always inflating a
	 * fresh view instead of reusing convertView.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// The position one past the data rows is the memo row; if memoString is empty, its
			// layout is shown unchanged.
			if (position == showDataList.size()) {
				convertView = inflater.inflate(
						R.layout.onlineclinichourlistitem, parent, false);
				if (memoString.length() > 0) {
					TextView memo = (TextView) convertView.findViewById(R.id.memo);
					memo.setText(Html.fromHtml(memoString, Html.FROM_HTML_MODE_COMPACT));	
				}
				
			}  else {
				BookingItem temp = showDataList.get(position);
				// Header row: the TalkBack label comes from CommandPool.timeList at the slot index
				// (time − 41).
				if (temp.getTime() > 40) {
					convertView = inflater.inflate(
							R.layout.onlineclinichourlistitem1, parent, false);
					ImageView weekday = (ImageView) convertView
							.findViewById(R.id.weekday);
					weekday.setContentDescription(CommandPool.timeList[temp
							.getTime() - 41]);
					// The image name is built from the slot number, e.g. time 42 gives
					// "timetable0402".
					String imageName = String.format(Locale.getDefault(),
							"timetable04%02d", temp.getTime() - 40);
					int id = getResources().getIdentifier(imageName, "mipmap",
							getPackageName());
					// getIdentifier returns 0 when no such image exists, and then the layout's
					// default image stays.
					if (id > 0)
						weekday.setImageResource(id);
				} else {
					convertView = inflater.inflate(
							R.layout.onlineclinichourlistitem2, parent, false);
					TextView docName = (TextView) convertView
							.findViewById(R.id.docName);
					String name = temp.getDocName();
					// Names longer than five characters wrap after the third, e.g. a six-character
					// name becomes 3 + newline + 3.
					if(name.length() > 5) {
						name = name.substring(0, 3) + "\n" + name.substring(3);
					}
					docName.setText(name);
					TextView memo = (TextView) convertView.findViewById(R.id.memo);
					String deptName = temp.getDeptName();
					String mainMemo = temp.getMemo();
					StringBuilder builder = new StringBuilder();
					// The memo cell shows the department name on the first line and the session
					// memo below it.
					builder.append(deptName).append("\n").append(mainMemo);
					memo.setText(builder.toString());
				}
			}
			return convertView;
		}
	}

	// 詢問是否要掛號
	private void askForBooking(BookingItem scheduleItem) {
		// Asks the user to confirm the chosen session; only the positive button goes on to
		// checkBooking, and Cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("掛號確認");
		builder.setMessage(scheduleItem.toAskBookingString());
		builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkBooking();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	// 查詢診號
	private void checkBooking() {
		// Covers the screen while BookingTool queries the registration number for
		// targetBookingItem, which must already be set by the list tap.
		showCover("讀取中", "等待該門診掛號資訊");
		final ScheduleItem target = targetBookingItem
				.getScheduleItem();
		BookingTool.queryRegNo(target, new BookingTool.BookingToolCallback() {
			@Override
			public void queryRegNoResult(boolean status, RegNoItem regno) {
				// The next step happens only when the query succeeds and msgId is "0"; a failed
				// call or any other msgId shows an alert instead.
				if (status) {
					// 如果有資料
					if (regno.getMsgId().equals("0")) {
						// The result is stored for gotoDataInputPage, and the confirmation text is
						// built from the app name and the returned number.
						targetRegNoItem = regno;
						String bookingMsg = target.getBookingMsg(
								getResources().getString(R.string.app_name),
								regno.getdNo());
						confirmBooking(bookingMsg);
					} else {
						cf.showAlertDialog("", regno.getCmsg());
					}
				} else {
					cf.showAlertDialog("", "發生不明錯誤，可能是網路問題，請稍後再試。");
				}
				// The cover is removed after every outcome, once any dialog has been shown.
				hideCover();
			}
		});
	}

	// 最後的詢問畫面
	private void confirmBooking(String message) {
		// Last confirmation: only the neutral "確定掛號" button continues to the data-input page, and
		// the negative button discards the booking.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("掛號回覆");
		builder.setMessage(message);
		builder.setNeutralButton("確定掛號",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoDataInputPage();
					}
				});
		builder.setNegativeButton("放棄掛號", null);
		builder.show();
	}

	// ---------------------------------------------------------------------------------------
	// 前往資料填寫畫面
	private void gotoDataInputPage() {
		// Sends the chosen session and its registration-number result as Gson JSON strings under
		// the "booking item" and "reg no item" extras.
		Intent intent = new Intent();
		Gson gson = new Gson();
		intent.setClass(context, OnLineBookingSetupDataInput.class);
		intent.putExtra("booking item", gson.toJson(targetBookingItem));
		intent.putExtra("reg no item", gson.toJson(targetRegNoItem));
		// Setting the flag keeps onStop from stopping the service while the next activity opens;
		// this activity stays on the back stack.
		cf.setGoToNextPage(true);
		startActivity(intent);
	}
}
