/*
 * Activity that lets a user log in with a mobile number and password, ask for a forgotten password
 * by mail, or create an account, switching between a login panel and a create-account panel. Each
 * request shows a cancelable progress dialog and is passed to the helper kept on the application
 * object. Replies come back through getMessageFromSubClassByBundle(JSONArray), which dispatches on
 * each entry's "fu" field. A successful login saves the user and its target list through cf and
 * opens DailyList. In onCreate, a saved user with a telephone starts an automatic login, and
 * isAutoLogin then decides whether the reply extends that saved user or builds a new one from the
 * form.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.ThreeHyperUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.ThreeHypersHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper reports results to this activity because onCreate passes it to changParentFunction.
 */
public class ThreeHyperLogin extends CommonFunctionCallBackActivity implements
		GetInternetDataCallBack {
	// declare global variable
	private int nowShowIndex;
	/**
	 * Progress dialog of the request in flight; each request replaces it, and the callbacks
	 * dismiss it only while it is still showing.
	 */
	public ProgressDialog statusShower = null;

	/**
	 * Index 0 is the login panel and index 1 the create-account panel; switchView and
	 * returnSelectPage always make one visible and the other invisible.
	 */
	private RelativeLayout[] subViews;
	/**
	 * True when the current login was started from saved credentials in onCreate; afterGetLogin
	 * uses it to pick which user object to fill, and a failed login resets it to false.
	 */
	private boolean isAutoLogin;
	private ThreeHyperUserInfo userInfo;
	private CommonFunction cf;
	/**
	 * Birth date as {year, month 1-12, day}; DatePickerDialog months are 0-based, so getBirthday
	 * subtracts one going in and adds one coming out.
	 */
	private int[] birthday;
	/**
	 * Sex label sent with a new account, one of the three items offered by getSex, starting at the
	 * first.
	 */
	private String sexType;

	private static final String TAG = "ThreeHyperLogin";
	private ApplicationShare share;

	private boolean showTitle;
	private RelativeLayout viewBase;
	/**
	 * The activity itself, kept so listeners can build the input dialog from it.
	 */
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cf must exist before anything else here runs, since the lifecycle methods, validators
		// and alerts all go through it.
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2035,
				1100);
		setContentView(R.layout.three_hyper_login);
		viewBase = (RelativeLayout) findViewById(R.id.viewBase);

		subViews = new RelativeLayout[2];
		subViews[0] = (RelativeLayout) findViewById(R.id.threeHyper_login);
		subViews[1] = (RelativeLayout) findViewById(R.id.threeHyper_createNewAccount);
		((ImageButton) findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);

		// Logging and the service check start before the shared helper is touched.
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		share = (ApplicationShare) this.getApplication();

		// The helper lives on the application object, so it is created only once and then
		// re-pointed at this activity so its replies reach this instance.
		if (share.threeHypersHelper == null) {
			share.threeHypersHelper = new ThreeHypersHelper(this);
		}
		share.threeHypersHelper.changParentFunction(this);
		// The saved user loaded here decides below whether auto-login runs.
		share.threeHypersHelper.setNowUserInfo(cf.reloadThreeUserInfo());
		nowShowIndex = 1;
		birthday = new int[3];
		birthday[0] = 0;
		birthday[1] = 0;
		birthday[2] = 0;
		sexType = "男";

		// initial date data
		Calendar cal = Calendar.getInstance();
		// The default birth date is the same month and day forty years before today, with the
		// month stored 1-based, so the date picker opens there.
		birthday[0] = cal.get(Calendar.YEAR) - 40;
		birthday[1] = cal.get(Calendar.MONTH) + 1;
		birthday[2] = cal.get(Calendar.DAY_OF_MONTH);
		((Button) findViewById(R.id.createNew_birthday)).setText(birthday[0]
				+ "/" + birthday[1] + "/" + birthday[2]);
		((Button) findViewById(R.id.createNew_sex)).setText(sexType);

		// try to login automatically
		if (share.threeHypersHelper.getNowUserInfo().getTelephone() != null) {
			autoLogin(share.threeHypersHelper.getNowUserInfo().getTelephone(),
					share.threeHypersHelper.getNowUserInfo().getPassword());
			isAutoLogin = true;
		}
	}

	/**
	 * Runs when the user cancels any progress dialog: it dismisses the dialog and steps back one
	 * panel, or closes the activity from the login panel.
	 */
	protected void cancel(boolean isCancel) {
		if (statusShower != null) {
			statusShower.dismiss();
		}
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	/**
	 * Only the button with that id shows the create panel; any other view, including the login
	 * panel passed in after an account is created, brings back the login panel.
	 */
	public void switchView(View v) {
		switch (v.getId()) {
		case R.id.switchFromLoginToCreateNew:
			subViews[1].setVisibility(View.VISIBLE);
			subViews[0].setVisibility(View.INVISIBLE);
			break;
		default:
			subViews[0].setVisibility(View.VISIBLE);
			subViews[1].setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * The phone and password inputs are Buttons whose text is set through inputDataDialog; an
	 * empty one shows an alert and stops, otherwise the same path as auto-login is taken.
	 */
	public void login(View v) {
		Button id = (Button) findViewById(R.id.idNO);
		Button pw = (Button) findViewById(R.id.pwd);
		if (id.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "行動電話不可以空白", 0);
			return;
		}
		if (id.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "行動電話不可以空白", 0);
			return;
		}
		if (pw.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "密碼不可以空白", 0);
			return;
		}
		if (pw.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "密碼不可以空白", 0);
			return;
		}
		autoLogin(id.getText().toString(), pw.getText().toString());
	}

	/**
	 * The picker opens on the current birthday values and writes the pick back as
	 * "year/month/day", e.g. year Y, picker month 2, day 5 is stored as {Y, 3, 5} and shown as
	 * "Y/3/5".
	 */
	public void getBirthday(final View v) {
		DatePickerDialog bdPicker = new DatePickerDialog(v.getContext(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						birthday[0] = year;
						birthday[1] = monthOfYear + 1;
						birthday[2] = dayOfMonth;
						String bd = "" + year + "/" + (monthOfYear + 1) + "/"
								+ dayOfMonth;
						((Button) v).setText(bd);
						((Button) v).setContentDescription("");
					}
				}, birthday[0], birthday[1] - 1, birthday[2]);
		// The maximum is the current time, so a future birth date cannot be picked.
		bdPicker.getDatePicker().setMaxDate(new Date().getTime());
		bdPicker.show();

	}

	/**
	 * The chosen label is stored in sexType and shown on the tapped button.
	 */
	public void getSex(final View v) {
		final String[] items = { "男", "女", "無" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("請選擇性別");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				sexType = items[item];
				((Button) v).setText(sexType);
				((Button) v).setContentDescription("");
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Needs only the phone number; the reply arrives as a "getPassword" entry whose status 0 means
	 * the mail was sent.
	 */
	public void forgetPassword(View v) {
		Button id = (Button) findViewById(R.id.idNO);
		if (id.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "行動電話不可以空白", 0);
			return;
		}
		if (id.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "行動電話不可以空白", 0);
			return;
		}
		statusShower = ProgressDialog.show(this, "健康紀錄", "取得密碼進行中，請稍候",
				true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		// A touch outside cannot cancel the dialog, but it stays cancelable, so the back key still
		// runs cancel(true).
		statusShower.setCanceledOnTouchOutside(false);
		statusShower.show();

		share.threeHypersHelper.getPassword(id.getText().toString());
	}

	/**
	 * Checks run in order: both passwords present, first not empty, both equal, phone, then mail;
	 * the first failure shows its alert and returns before any dialog opens. The name is not
	 * checked here.
	 */
	public void creatNewAccount(View v) {
		Button pw1 = (Button) findViewById(R.id.createNew_pw1);
		Button pw2 = (Button) findViewById(R.id.createNew_pw2);
		Button tel = (Button) findViewById(R.id.createNew_tel);
		Button mail = (Button) findViewById(R.id.createNew_mail);

		if (pw1.getText() == null || pw2.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "密碼為必填欄位，請檢查後再試一次。",
					0);
			return;
		}
		if (pw1.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "密碼不可空白，請檢查後再試一次。",
					0);
			return;
		}
		if (!pw1.getText().equals(pw2.getText())) {
			cf.ShowAlertDialog("健康紀錄", "兩次密碼輸入不相符，請檢查後再試一次。",
					0);
			return;
		}
		if (tel.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "電話號碼為必填欄位，請檢查後再試一次。",
					0);
			return;
		}
		if (tel.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "電話號碼不可空白，請檢查後再試一次。",
					0);
			return;
		}

		if (mail.getText() == null) {
			cf.ShowAlertDialog("健康紀錄", "Mail為必填欄位，請檢查後再試一次。",
					0);
			return;
		}
		if (mail.getText().length() == 0) {
			cf.ShowAlertDialog("健康紀錄", "Mail不可空白，請檢查後再試一次。",
					0);
			return;
		}

		if (!pw1.getText().equals(pw2.getText())) {
			cf.ShowAlertDialog("健康紀錄", "兩次密碼輸入不相符，請檢查後再試一次。",
					0);
			return;
		}
		statusShower = ProgressDialog.show(this, "健康紀錄", "帳號建立進行中，請稍候",
				true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		statusShower.setCanceledOnTouchOutside(false);
		statusShower.show();
		try {
			// The keys no, name, sex, birthday, mail and pwd form the body passed to createNew;
			// birthday goes out with a 1-based month, e.g. {Y, 3, 5} becomes "Y/3/5".
			JSONObject data = new JSONObject();
			data.put("no", tel.getText());
			data.put("name",
					((Button) findViewById(R.id.createNew_name)).getText());
			Button sex = (Button) findViewById(R.id.createNew_sex);
			data.put("sex", sexType);
			data.put("birthday", birthday[0] + "/" + birthday[1] + "/"
					+ birthday[2]);
			data.put("mail", mail.getText());
			data.put("pwd", pw1.getText());
			share.threeHypersHelper.createNew(data);
		} catch (JSONException e) {
			// A JSONException while building the body is shown to the user with its message.
			cf.ShowAlertDialog("健康紀錄", "系統錯誤，錯誤訊息:" + e.getMessage(),
					0);
		}
	}

	/**
	 * Shared by manual and automatic login: it shows a cancelable progress dialog and sends the
	 * credentials, and afterGetLogin handles the reply.
	 */
	private void autoLogin(String id, String pw) {
		statusShower = ProgressDialog.show(this, "健康紀錄", "登入程序進行中，請稍候", true,
				true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		statusShower.setCanceledOnTouchOutside(false);
		statusShower.show();
		share.threeHypersHelper.login(id, pw);
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		this.startActivity(intent);
		if (cf != null) {
			cf.setGoToNextPage(true);
		}
		this.finish();
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	/**
	 * From the login panel (create panel hidden) the activity closes; from the create panel it
	 * returns to the login panel.
	 */
	private void returnSelectPage() {
		if (subViews[1].getVisibility() == View.INVISIBLE) {
			this.finish();
		} else {
			subViews[0].setVisibility(View.VISIBLE);
			subViews[1].setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// The service is stopped only when leaving for another page was flagged; otherwise pausing
		// leaves it running.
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

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			code = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(code, event);
	}

	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}

	/**
	 * One editing dialog serves every field button: the switch picks the prompt, input type and
	 * length limit by the button id and prefills the current text, e.g. phone fields allow 10
	 * characters, passwords 6 and mail 30.
	 */
	public void inputDataDialog(final View view2) {

		final Button view = (Button) view2;
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set the input layout on the dialog builder
		alertDialogBuilder.setView(promptsView);

		final TextView textView = (TextView) promptsView
				.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		// Key listener for digits with a decimal point allowed and no sign.
		final DigitsKeyListener listener = new DigitsKeyListener(false, true);
		switch (view2.getId()) {
		case R.id.createNew_mail:
			textView.setText("請輸入郵件位置，請注意，本郵件位置將成為您取回密碼唯一的管道，請謹慎輸入");
			userInput.setText(view.getText());
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					30) });
			view.setContentDescription("");
			break;
		case R.id.createNew_tel:
			userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
			userInput.setInputType(InputType.TYPE_CLASS_PHONE);
			textView.setText("請輸入行動電話，請注意，行動電話將成為您登入時的帳號");
			textView.setKeyListener(listener);
			view.setContentDescription("");
			userInput.setText(view.getText());
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			break;
		case R.id.createNew_name:
			textView.setText("請輸入姓名");
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			userInput.setText(view.getText());
			view.setContentDescription("");
			break;
		case R.id.createNew_pw1:
			textView.setText("請設定查詢密碼");
			userInput.setText(view.getText());
			// The create-account passwords use a visible-password type so the text stays readable;
			// the login password further down uses the masked type.
			userInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			view.setContentDescription("");
			break;
		case R.id.createNew_pw2:
			textView.setText("請再次輸入密碼");
			userInput.setText(view.getText());
			userInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			view.setContentDescription("");
			break;
		case R.id.idNO:
			textView.setText("請輸入電話");
			userInput.setText(view.getText());
			userInput.setInputType(InputType.TYPE_CLASS_PHONE);
			userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
			textView.setKeyListener(listener);
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			view.setContentDescription("");
			break;
		case R.id.pwd:
			textView.setText("請輸入密碼");
			userInput.setText(view.getText());
			userInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			view.setContentDescription("");
			break;
		default:
			break;
		}
		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							// On OK the check for that field runs; the button text is replaced
							// only if every check passed, otherwise an alert is shown and the old
							// text stays.
							public void onClick(DialogInterface dialog,
									int id) {
								boolean ok = true;

								if (view.getId() == R.id.createNew_mail) {
									boolean inputEnable = CommonFunction
											.isValidEmail(userInput.getText()
													.toString());
									if (!inputEnable) {
										cf.ShowAlertDialog("健康紀錄",
												"郵件格式有誤，請再次檢查",
												1);
										ok = false;
									}
									if (userInput.getText().length() > 10) {
										view.setTextSize(16);
									} else if (userInput.getText().length() > 20) {
										view.setTextSize(14);
									} else if (userInput.getText().length() > 20) {
										view.setTextSize(12);
									}
								}
								if (view.getId() == R.id.createNew_tel
										|| view.getId() == R.id.idNO) {
									// Empty phone input skips the numeric check and is written
									// back as empty; login and creatNewAccount reject it later.
									if (userInput.getText() != null
											&& userInput.getText().length() > 0) {
										// isNumeric returns -1 for input that is not numeric.
										boolean inputEnable = cf
												.isNumeric(userInput.getText()
														.toString()) != -1;
										if (!inputEnable) {
											cf.ShowAlertDialog("健康紀錄",
													"電話格式有誤，不可輸入非數字，請再次檢查",
													1);
											ok = false;
										}
									}
								}
								if (view.getId() == R.id.createNew_name) {
									if (userInput.getText() != null
											&& userInput.getText().length() > 0) {
										// Names may hold only digits, Latin letters and Chinese
										// characters, as the alert states; empty input is written
										// back without the check.
										boolean inputEnable = cf
												.isOnlyNECValid(userInput
														.getText().toString());
										if (!inputEnable) {
											cf.ShowAlertDialog(
													"健康紀錄",
													"姓名格式有誤，不可輸入非數字、英文字母與中文字，請再次檢查",
													1);
											ok = false;
										}
									}
								}
								if (ok) {
									view.setText(userInput.getText().toString());
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling leaves the button text as it was.
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	@Override
	public void callBackFunction(int function) {
		super.callBackFunction(function);

	}

	@Override
	public void getMessageFromSubClass(int status) {
		super.getMessageFromSubClass(status);
		if (statusShower != null && statusShower.isShowing()) {
			statusShower.dismiss();
		}
		switch (status) {
		case 0:
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					cf.ShowAlertDialog("傳輸錯誤", "目前無法完成讀取程序，可能是網路問題，請檢查網路設"
							+ "定或是稍候再試。", 0);
					Looper.loop();

				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle message) {

	}

	@Override
	public void getMessageFromSubClassByBundle(JSONArray message) {
		if (statusShower != null && statusShower.isShowing()) {
			statusShower.dismiss();
		}

		try {
			for (int k = 0; k < message.length(); k++) {
				JSONObject oKJSON = message.getJSONObject(k);
				String fu = oKJSON.getString("fu");
				switch (fu) {
				case "getPassword": {
					if (oKJSON.getInt("status") == 0) {
						cf.ShowAlertDialog(
								"健康紀錄",
								"已經成功將您的密碼郵寄到您當初登記的信箱中，請檢查。若是一直沒有收到郵件，也請檢查看看是否會在垃圾郵件中，謝謝。",
								0);
					} else {
						cf.ShowAlertDialog(
								"健康紀錄",
								"目前無法發密碼郵件，可能是網路問題或是在申請帳號時沒有填寫正確郵件，請稍候再試。",
								0);
					}
					break;
				}
				case "login": {
					afterGetLogin(oKJSON);
					break;
				}
				case "createNew": {
					// Status 0 means created and 1 means the account exists; both send the user to
					// the login panel, while any other status only shows an error.
					if (oKJSON.getInt("status") == 0) {
						cf.ShowAlertDialog("健康紀錄",
								"帳號已經建立完成，請直接登入，謝謝。",
								0);
						switchView(findViewById(R.id.threeHyper_login));
					} else if (oKJSON.getInt("status") == 1) {
						cf.ShowAlertDialog("健康紀錄",
								"帳號已存在，請直接登入，若是忘記之前登記的密碼，請使用\"忘記密碼\"，系統會將您之前使用的密碼傳"
										+ "送到您之前登記的信箱中。",
								0);
						switchView(findViewById(R.id.threeHyper_login));
					} else {
						cf.ShowAlertDialog("健康紀錄", "發生不明錯誤，請重新再試，謝謝。",
								0);
					}
					break;
				}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 0 is success, 1 a wrong phone or password, and anything else a system error; both
	 * failure cases clear isAutoLogin so the next try counts as manual.
	 */
	public void afterGetLogin(JSONObject o) throws JSONException {

		switch (o.getInt("status")) {
		case 0: {
			// A manual login builds a new user from the form text at reply time plus the reply's
			// targetList, then stores and saves it.
			if (!isAutoLogin) {
				Button id = (Button) findViewById(R.id.idNO);
				Button pw = (Button) findViewById(R.id.pwd);
				ThreeHyperUserInfo user = new ThreeHyperUserInfo();
				user.setTelephone(id.getText().toString());
				user.setPassword(pw.getText().toString());
				user.setTargets(new ArrayList<TargetInfo>());
				pw.setContentDescription("");

				JSONArray array = o.getJSONArray("targetList");
				for (int k = 0; k < array.length(); k++) {
					JSONObject object = array.getJSONObject(k);
					TargetInfo info = new TargetInfo(object);
					user.getTargets().add(info);
				}
				share.threeHypersHelper.setNowUserInfo(user);
				cf.writeUserInfo(user);
			} else {
				// is auto login
				JSONArray array = o.getJSONArray("targetList");
				// Auto-login keeps the saved user and appends the returned targets to its list,
				// creating the list first if the saved user had none.
				if (share.threeHypersHelper.getNowUserInfo().getTargets() == null) {
					share.threeHypersHelper.getNowUserInfo().setTargets(
							new ArrayList<TargetInfo>());
				}
				for (int k = 0; k < array.length(); k++) {
					JSONObject object = array.getJSONObject(k);
					TargetInfo info = new TargetInfo(object);
					share.threeHypersHelper.getNowUserInfo().getTargets()
							.add(info);
				}
				// The same object is set on the helper again before it is saved.
				share.threeHypersHelper.setNowUserInfo(share.threeHypersHelper
						.getNowUserInfo());
				cf.writeUserInfo(share.threeHypersHelper.getNowUserInfo());
			}
			if (statusShower != null && statusShower.isShowing()) {
				statusShower.dismiss();
			}
			// The login screen finishes after a successful start of DailyList, so going back from
			// there does not return here.
			Intent intent = new Intent();
			intent.setClass(this, DailyList.class);
			this.startActivity(intent);
			this.finish();
			break;
		}
		case 1: {
			cf.ShowAlertDialog("健康紀錄", "所輸入的帳號與密碼不相符，請檢查後重新輸入，"
					+ "造成不便還請見諒。謝謝", 1011);
			isAutoLogin = false;
			break;
		}
		default: {
			isAutoLogin = false;
			cf.ShowAlertDialog("健康紀錄", "系統異常，請稍後重新輸入，造成不便還請見諒。"
					+ "謝謝", 1012);
			break;
		}
		}
	}
}
