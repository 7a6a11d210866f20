/*
 * Drives a phone-based identity check for viewing inspection reports, then asks the background
 * service for the report list. Users already stored on the device unlock with their ID number and
 * a local query password; new users enter their ID, confirm the registered mobile number, receive
 * an SMS code and set a password. Each step sends a flagged Bundle through CommonFunction to the
 * service, and the replies arrive in the two callBackFunction overloads, which pick the next
 * dialog or sub-view. The shared state is nowUserInfo, the stored userInfo map and the SMS code
 * with its expiry.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.RealName.RealName;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.InspectionUserInfo;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameUserItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InspectionList extends CommonFunctionCallBackActivity {
	public final static String IS_FROM_REAL_NAME = "is from real name";
	private final static String TAG = "InspectionList";
	private final Context context = this;
	private CommonFunction cf;
	private RelativeLayout viewBase;
	/**
	 * Three alternative panels: index 0 is shown when stored users exist, index 1 when none exist
	 * or when opened from the real-name flow, and index 2 once the SMS has been sent, for entering
	 * the code and a password.
	 */
	private RelativeLayout[] subViews;
	private int nowInspectionView;
	private ProgressDialog progressDialog = null;
	/**
	 * Users already verified on this device, keyed by ID number, as loaded and saved by
	 * CommonFunction.
	 */
	private HashMap<String, InspectionUserInfo> userInfo;

	/**
	 * User being verified or queried right now; filled in step by step from the ID entry and the
	 * service replies, and replaced by the stored entry on a password match.
	 */
	private InspectionUserInfo nowUserInfo;
	/**
	 * Expiry of the SMS code in epoch seconds, as sent by the service; checkTimeAndCode compares
	 * it with the current time in seconds.
	 */
	private int timeLimited;
	private int smsCheckCode;
	/**
	 * When set, a finished verification hands the user to RealName instead of saving a query
	 * password.
	 */
	private boolean isFromRealName;
	private String nameForRealName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspectionlist);

		// The CommonFunction helper owns the service link, the dialogs and user storage, so it
		// must exist before any other step here uses it.
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2035, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		Intent intent = getIntent();
		isFromRealName = intent.getBooleanExtra(IS_FROM_REAL_NAME, false);
		viewBase = (RelativeLayout) findViewById(R.id.viewBase);
		subViews = new RelativeLayout[3];
		subViews[0] = (RelativeLayout) findViewById(R.id.inspectionReportAndreadyCef);
		subViews[1] = (RelativeLayout) findViewById(R.id.inspectionReportNoneCef);
		subViews[2] = (RelativeLayout) findViewById(R.id.inspectionReportPasswordArea);

		final ImageButton imageButton2 = (ImageButton) findViewById(R.id.ret);
		imageButton2.setOnClickListener(returnToLastPage);

		nowUserInfo = new InspectionUserInfo();

		userInfo = cf.reloadUserInspectionInfo();
		// Picks the first panel: stored users go to panel 0; no stored users, or arrival from the
		// real-name flow, go to panel 1.
		if (!isFromRealName) {
			if (userInfo.size() == 0) {
				nowInspectionView = 1;
			} else {
				nowInspectionView = 0;
			}
		} else {
			nowInspectionView = 1;
		}
		switchToView();
		// Wires the six image buttons tagged 1003 to 1008 to one shared listener, which tells them
		// apart by view id.
		for (int i = 0; i < 6; i++) {
			final ImageButton imageButton = (ImageButton) viewBase.findViewWithTag(String.valueOf(i + 1003));
			imageButton.setOnClickListener(allButtonFunction);
		}
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			// From the SMS panel, back returns to whichever entry panel suits the stored users;
			// from any other panel it closes the activity.
			if (nowInspectionView == 2) {
				if (userInfo.size() == 0) {
					nowInspectionView = 1;
				} else {
					nowInspectionView = 0;
				}
				switchToView();
			} else {
				returnSelectPage();
			}
		}
	};

	private final View.OnClickListener allButtonFunction = new View.OnClickListener() {
		public void onClick(View v) {
			final int VID = v.getId();
			switch (VID) {
				// Starts verification: the ID typed on the tag-2001 button is checked, then the
				// service is asked (flag 9801) for the phone number registered for that ID; the
				// answer comes back as 98011.
				case R.id.getSMSBtm: {
					Button tmpB = ((Button) viewBase.findViewWithTag("2001"));
					if (cf.isValidTWPID(tmpB.getText().toString())) {
						nowUserInfo.setUserID(tmpB.getText().toString());
						progressDialog = ProgressDialog.show(context, "簡訊驗證", "取得登記行動電話號碼程序進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								// Cancelling the wait dialog leaves the whole page, not just the
								// request.
								cancel(true);
							}
						});
						progressDialog.setCanceledOnTouchOutside(false);
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag", 9801);
						bundle.putSerializable("id for persion", tmpB.getText().toString());
						cf.sendMessageToService(bundle);
					} else {
						cf.ShowAlertDialog("簡訊驗證", "身分證格式有誤，請重新輸入", 0);
					}

				}
					break;
				// Stored-user path: checks the ID and password against the local map before asking
				// for the report list.
				case R.id.getInspectionDate: {
					prepareGetInspectionDateList();
				}
					break;
				// Same request as getSMSBtm, but reads the ID from the tag-2002 button on the
				// other panel.
				case R.id.getSMSAgain: {
					Button tmpB = ((Button) viewBase.findViewWithTag("2002"));
					if (cf.isValidTWPID(tmpB.getText().toString())) {
						nowUserInfo.setUserID(tmpB.getText().toString());

						progressDialog = ProgressDialog.show(context, "簡訊驗證", "取得登記行動電話號碼程序進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								cancel(true);
							}
						});
						progressDialog.setCanceledOnTouchOutside(false);
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag", 9801);
						bundle.putSerializable("id for persion", tmpB.getText().toString());
						cf.sendMessageToService(bundle);
					} else {
						cf.ShowAlertDialog("再度取得簡訊驗證", "身分證格式有誤，請重新輸入", 0);
					}
				}
					break;
				case R.id.inputCheckCode: {
					checkTimeAndCode();
				}
					break;
				case R.id.reFill: {

					// Clears the ID (tag 2002) and password (tag 2003) buttons.
					for (int i = 0; i < 2; i++) {
						Button tmpB = ((Button) viewBase.findViewWithTag(String.valueOf(i + 2002)));
						tmpB.setText("");
					}

				}
					break;
				case R.id.clearCheckCode: {
					// Clears the SMS code (tag 2004) and new-password (tag 2005) buttons.
					for (int i = 0; i < 2; i++) {
						Button tmpB = ((Button) viewBase.findViewWithTag(String.valueOf(i + 2004)));
						tmpB.setText("");
					}
				}
					break;

			}
		}
	};

	private void returnSelectPage() {
		finish();

	}

	/**
	 * Shared by every progress dialog's cancel listener: dismisses the dialog if it is still up
	 * and then closes the activity.
	 */
	protected void cancel(boolean isCancel) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onPause() {

		// The service is stopped only when this page is left for good, as flagged through
		// setGoToNextPage; a 98021 reply clears that flag.
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			returnSelectPage();
			// Passes a different key code to the superclass, so the back or home press gets no
			// default handling there after the activity has already been finished.
			keyCode = KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();

	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// Restart opens MainMenu and marks the page as left, so the onPause and onStop checks stop
		// the service.
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if (cf != null) {
			cf.setGoToNextPage(true);
		}
		finish();
	}

	/**
	 * Asks for text in a modal dialog and writes it back onto the tapped field. The hint and
	 * length limit follow the view id, and the target follows the view tag minus 1001. For
	 * example, tag "2004" gives 1003, so the input lands on conformCode; tags outside 2001 to 2006
	 * write onto the tapped button itself.
	 */
	public void inputDataDialog(View v) {
		LayoutInflater mInflater = LayoutInflater.from(context);

		View mView = mInflater.inflate(R.layout.datainputdialog, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(mView);
		TextView tv = (TextView) mView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
		DigitsKeyListener numberListen = new DigitsKeyListener(false, true);

		// Throws if the tapped view has no numeric tag.
		final int vTage = Integer.parseInt(v.getTag().toString()) - 1001;
		switch (v.getId()) {
			case R.id.conformCode: // 簡訊驗證碼
			{
				// The SMS code takes digits only, up to six characters.
				userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
				tv.setText("   請輸入簡訊驗證碼   ");
				userInput.setKeyListener(numberListen);
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(6); // 限制驗證碼長度為6
				userInput.setFilters(FilterArray);
			}
				break;
			case R.id.idNO: // 身分證件號碼
			// Both ID fields share a ten-character limit but keep the default keyboard.
			case R.id.idNO2: {
				tv.setText("   請輸入身分證號   ");
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(10); // 限制身分證號碼長度為10
				userInput.setFilters(FilterArray);
			}
				break;
			case R.id.pwd: // 查詢密碼
			{
				tv.setText("   請輸入您所設定的查詢密碼   ");
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(6); // 限制密碼長度為6
				userInput.setFilters(FilterArray);
			}
				break;
			case R.id.pwd1: // 密碼
			{
				tv.setText("   請設定查詢密碼   ");
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(6); // 限制密碼長度為6
				userInput.setFilters(FilterArray);

			}
				break;
			default:
				break;
		}
		alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String password = userInput.getText().toString();
				// Every branch upper-cases the input, which matters for the letter in an ID
				// number.
				if (vTage == 1000) {
					((TextView) InspectionList.this.findViewById(R.id.idNO)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else if (vTage == 1001) {
					((TextView) InspectionList.this.findViewById(R.id.idNO2)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else if (vTage == 1002) {
					((TextView) InspectionList.this.findViewById(R.id.pwd)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else if (vTage == 1003) {
					((TextView) InspectionList.this.findViewById(R.id.conformCode)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else if (vTage == 1004) {
					((TextView) InspectionList.this.findViewById(R.id.pwd1)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else if (vTage == 1005) {
					((TextView) InspectionList.this.findViewById(R.id.pwd2)).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
					v.setContentDescription("");
				} else {

					((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void callBackFunction(Bundle bundle) {
		super.callBackFunction(bundle);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Single reply handler for the service: any open progress dialog is dismissed first,
		// because every request shown here opens one before sending.
		int tmpI = bundle.getInt("Intent.Flag");
		AlertDialog.Builder builder2 = null;
		switch (tmpI) {
			// The server was reached but its database reported an error; its own message is shown.
			case 9800: // 表示與Server連線成功，但是資料庫出錯
				cf.ShowAlertDialog("資料錯誤", bundle.getString("message from dbserver"), 0);
				break;
			// Reply to the phone lookup: stores the server-side ID and the registered phone, and
			// asks the user to confirm the number before any SMS is sent.
			case 98011: {
				builder2 = new AlertDialog.Builder(this);
				nowUserInfo.setEmh_idno(bundle.getString("id for persion"));
                String tel_tmp = bundle.getString("phone for Patient");
                if(tel_tmp == null){
                    nowUserInfo.setTelephone("");
                } else {
                    // Dashes are removed before validation, e.g. "0912-345-678" becomes
                    // "0912345678"; a missing phone becomes empty and so fails isValidMSISDN.
                    tel_tmp = tel_tmp.replaceAll("-", "");
                    nowUserInfo.setTelephone(tel_tmp);
                }

				if (isFromRealName) {
					// Only the real-name flow needs the patient's name, for the RealNameUserItem
					// written later.
					nameForRealName = bundle.getString("name for patient");
				}
				if (cf.isValidMSISDN(nowUserInfo.getTelephone())) {
					String tmpS = String.format("我們即將傳送內含六位數字的驗證簡訊到您所登記的手機 %s 。\n若電話不正確,請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。", nowUserInfo.getTelephone(), nowUserInfo.getTelephone());
					builder2.setTitle("驗證回覆");
					builder2.setMessage(tmpS);
					builder2.setNeutralButton("號碼正確，請繼續", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming sends flag 9802 with the phone number; a 98021 reply
							// means the SMS went out.
							progressDialog = ProgressDialog.show(context, "", "驗證簡訊傳送中...", true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									cancel(true);
								}
							});
							progressDialog.setCanceledOnTouchOutside(false);
							Bundle bundle = new Bundle();
							bundle.putInt("Intent.Flag", 9802);
							bundle.putSerializable("phone for Patient", nowUserInfo.getTelephone());
							cf.sendMessageToService(bundle);
						}
					});
					builder2.setNegativeButton("我要取消", null);
					builder2.show();
				} else {
					String tmpS = String.format("您所登記的手機 %s 格式不正確,為確保您個人隱私的安全，請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。", nowUserInfo.getTelephone());
					cf.ShowAlertDialog("驗證回覆", tmpS, 0);
				}
			}
			break;

			case 98021: {
				// SMS sent: switches to the code-and-password panel and keeps the expected code
				// and its expiry for checkTimeAndCode.
				nowInspectionView = 2;
				cf.setGoToNextPage(false);
				switchToView();
				String tmpS = String.format("您很快就會在門號為 %s 的手機上收到驗證簡訊，請輸入驗證簡訊與您所制定的密碼以保護您的個人隱私", nowUserInfo.getTelephone());
				cf.ShowAlertDialog("驗證回覆", tmpS, 0);
				timeLimited = bundle.getInt("time for sms check limited");
				smsCheckCode = bundle.getInt("code for sms check");

			}
			break;
			case 98024: // 表示簡訊商有問題
			{
				cf.ShowAlertDialog("電信問題", bundle.getString("message from InspectionReport SMS"), 0);
			}
			break;
			case 98031: {
				// Report list reply: an empty list shows a not-found message, otherwise the list
				// goes to InspectionDateList.
				ArrayList data = bundle.getParcelableArrayList("the data that return from sever");
				if (data.size() == 0) {
					cf.ShowAlertDialog("讀取回覆", String.format("查無身分證字號為%s的有效體檢資料。", nowUserInfo.getUserID()), 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, InspectionDateList.class);
					intent.putExtra("the data that return from sever", data);
					startActivityForResult(intent, 2035);
				}
			}
			break;
			default:

				break;
		}
	}

	@Override
	public void callBackFunction(int flag) {
		super.callBackFunction(flag);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		switch (flag) {
			case 98012: // 與伺服器連線出錯
				cf.ShowAlertDialog("傳輸錯誤", "目前無法完成驗證，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
				break;
			case 98013:
				cf.ShowAlertDialog("傳輸錯誤", "發生不明錯誤以致於目前無法完成驗證，稍候再試。", 0);
				break;
			case 98022: // 簡訊傳送錯誤
				cf.ShowAlertDialog("驗證錯誤", "目前無法發送驗證簡訊，可能是網路問題，請稍候再試。", 0);
				break;
			case 98023:
				cf.ShowAlertDialog("驗證錯誤", "發生不明錯誤以致於目前無法完成驗證，稍候再試。", 0);
				break;
			case 98032:
				cf.ShowAlertDialog("讀取錯誤", "目前無法讀取體檢列表，可能是網路問題，請稍候再試。", 0);
				break;
			case 98033:
				cf.ShowAlertDialog("讀取錯誤", "發生不明錯誤以致於目前無法完成驗證，稍候再試。", 0);
				break;
		}
	}

	/**
	 * Hides all panels, clears the buttons tagged 2003 to 2006 (password, code and new-password
	 * fields), then shows panel nowInspectionView. Indexes must stay within 0 to 2.
	 */
	private void switchToView() {
		for (RelativeLayout aView : subViews) {
			aView.setVisibility(View.GONE);
		}
		for (int i = 0; i < 4; i++) {
			Button tmpB = ((Button) viewBase.findViewWithTag(String.valueOf(i + 2003)));
			tmpB.setText("");
		}

		subViews[nowInspectionView].setVisibility(View.VISIBLE);
	}

	protected void checkTimeAndCode() {
		// Current time in epoch seconds, the same unit as timeLimited.
		int timeNow = (int) (new Date().getTime() / 1000);

		Button conformCodeButton = (Button) viewBase.findViewWithTag("2004");
		Button pwdButton = (Button) viewBase.findViewWithTag("2005");

		if (conformCodeButton.getText().toString() == null) {
			cf.ShowAlertDialog("驗證錯誤", "驗證碼不可空白，請重新輸入", 0);
			return;
		}
		if (conformCodeButton.getText().length() == 0) {
			cf.ShowAlertDialog("驗證錯誤", "驗證碼不可空白，請重新輸入", 0);
			return;
		}
		if (pwdButton.getText().toString() == null) {
			cf.ShowAlertDialog("驗證錯誤", "查詢密碼不可空白，請重新輸入", 0);
			return;
		}
		if (pwdButton.getText().length() == 0) {
			cf.ShowAlertDialog("驗證錯誤", "查詢密碼不可空白，請重新輸入", 0);
			return;
		}
        // Assumes the code field holds digits only, which the six-digit digit-only input dialog
        // enforces.
        int checkCodeTmp = Integer.parseInt(conformCodeButton.getText().toString());
		// An expired code sends the user back to the entry panel to start over; the expiry is
		// checked before the code itself.
		if (timeNow > timeLimited) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("驗證錯誤");
			builder.setMessage("您所收到的驗證簡訊已經過期，請重新開始");
			builder.setNeutralButton("我瞭解了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (userInfo.size() == 0) {
						nowInspectionView = 1;
					} else {
						nowInspectionView = 0;
					}
					switchToView();
				}
			});
			builder.show();
			return;
		}
		if (checkCodeTmp != smsCheckCode) {
			cf.ShowAlertDialog("驗證錯誤", "您所輸入的驗證碼不正確，請檢查後再輸入一次", 0);
			return;
		}
		if (pwdButton.getText().length() == 0) {
			cf.ShowAlertDialog("驗證錯誤", "查詢密碼不可空白，請先輸入查詢密碼後繼續", 0);
			return;
		}

		// Normal flow: saves the password with the user, keyed by ID so re-verifying the same ID
		// replaces the old entry, persists the map, returns to the stored-user panel and fetches
		// reports straight away.
		if (!isFromRealName) {
			nowUserInfo.setPassword(pwdButton.getText().toString());
			userInfo.put(nowUserInfo.getUserID(), nowUserInfo);
			cf.writeUserInspectionInfo(userInfo);

			nowInspectionView = 0;
			switchToView();

			readInspectReportList();
		} else {
			// Real-name flow: stores ID, name and phone as a real-name user, opens RealName and
			// closes this page without saving a password.
			RealNameUserItem realNameUserItem = new RealNameUserItem();
			realNameUserItem.setId(nowUserInfo.getUserID());
			realNameUserItem.setName(nameForRealName);
			realNameUserItem.setTel(nowUserInfo.getTelephone());
			RealNameUserItem.writeInfo(context, realNameUserItem);
			Intent intent = new Intent();
			intent.setClass(context, RealName.class);
			startActivityForResult(intent, 2035);
			finish();
		}
	}

	protected void prepareGetInspectionDateList() {
		long timeNow = (new Date().getTime()) / 1000;
		Button tmpB2 = ((Button) viewBase.findViewWithTag("2002"));
		Button tmpB3 = ((Button) viewBase.findViewWithTag("2003"));

		if (tmpB2.getText().toString() == null) {
			cf.ShowAlertDialog("輸入錯誤", "身分證字號不可空白，請重新輸入", 0);
			return;
		}
		if (tmpB2.getText().length() == 0) {
			cf.ShowAlertDialog("輸入錯誤", "身分證字號不可空白，請重新輸入", 0);
			return;
		}
		if (!(cf.isValidTWPID(tmpB2.getText().toString()))) {
			cf.ShowAlertDialog("輸入錯誤", "身分證字號格式不正確，請重新輸入", 0);
			return;
		}
		if (tmpB3.getText().toString() == null) {
			cf.ShowAlertDialog("輸入錯誤", "查詢密碼不可空白，請重新輸入", 0);
			return;
		}
		if (tmpB3.getText().length() == 0) {
			cf.ShowAlertDialog("輸入錯誤", "查詢密碼不可空白，請重新輸入", 0);
			return;
		}

		// Only IDs verified earlier on this device can be queried; an unknown ID is told to run
		// verification first.
		InspectionUserInfo infoTmp = userInfo.get(tmpB2.getText().toString());
		if (infoTmp == null) {
			cf.ShowAlertDialog("驗證錯誤", "此身分證字號未曾在本機驗證過，請按 \"啟動驗證\" 進行驗證程序", 0);
			return;
		}
		// Plain string comparison against the locally stored password; on a match the stored entry
		// becomes the current user, so its server-side ID is used in the request.
		if (infoTmp.getPassword().equals(tmpB3.getText().toString())) {
			nowUserInfo = infoTmp;
		} else {
			cf.ShowAlertDialog("查詢密碼錯誤", "您的查詢密碼與本機所記錄的不同，請檢查所輸入的密碼是否錯誤。若是您已經忘記您查詢密碼，請按 \"啟動驗證\" 重新開始驗證程序", 0);
			return;
		}
		readInspectReportList();
	}

	/**
	 * Requests the report list (flag 9803) with both the server-side ID and the typed ID. The
	 * reply is handled as 98031, or as 98032/98033 on failure.
	 */
	private void readInspectReportList() {
		progressDialog = ProgressDialog.show(context, "資料讀取中", "正在讀取您的體檢報告資訊，請稍候", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		// Clears the password and code fields while the request runs, so they cannot be seen on
		// the panel.
		for (int i = 0; i < 4; i++) {
			Button tmpB = ((Button) viewBase.findViewWithTag(String.valueOf(i + 2003)));
			tmpB.setText("");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("Intent.Flag", 9803);
		bundle.putString("id for patient", nowUserInfo.getEmh_idno());
		bundle.putString("id for persion", nowUserInfo.getUserID());

		cf.sendMessageToService(bundle);
	}
}
