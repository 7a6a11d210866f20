/*
 * Collects a patient's ID number and ROC-calendar birth date through four tappable buttons, checks
 * them, and books the appointment chosen on the previous screen. onCreate reads a BookingItem and
 * a RegNoItem from JSON intent extras and, when a logged-in user exists, offers to prefill the
 * buttons. The OK button builds a RegPatientItem and passes it to authPatient. A known patient
 * goes straight to bookingFlow, while an unknown one is offered first-visit registration, which
 * asks for a name and then calls bookingFlow. A successful booking stores a reminder through
 * RemindHelper and finishes with RESULT_OK once the user confirms.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.AuthPatient;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.google.gson.Gson;

import java.util.Locale;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity
{
	private CommonFunction cf;
	/**
	 * The appointment passed in by the caller; bookingSuccessFlow later writes the register
	 * number, remind number and push token into it before it is handed to the reminder list.
	 */
	private BookingItem nowSelectItem;
	/**
	 * Set only by the OK branch of allFunctionkButtonlistener, so bookingFlow and
	 * askForNewUserName rely on that branch having run first; the first-visit path also adds the
	 * patient name to it.
	 */
	private RegPatientItem targetRegPatientItem;
	/**
	 * Root layout used to look up the input buttons by their string tags "1001" to "1004".
	 */
	private RelativeLayout base;
	private RemindHelper remindHelper;
	/**
	 * Push token read from the "RemindPlst" preferences; holds the literal text "null" when no
	 * token has been saved.
	 */
	private String pushID;
	/**
	 * May be null when nobody is logged in, and then no prefill prompt is shown.
	 */
	private UserItem newUserInfo;

	/**
	 * Intent extra keys; both extras carry JSON that onCreate turns back into objects with Gson.
	 */
	public static final String BOOKING_ITEM = "booking item";
	public static final String REG_NO_ITEM = "reg no item";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebookingsetupdatainput);
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
				2016, 1100);
		base = (RelativeLayout) findViewById(R.id.base);

		Intent intent = this.getIntent();
		Gson gson = new Gson();
		nowSelectItem = gson.fromJson(intent.getStringExtra(BOOKING_ITEM),
				BookingItem.class);
		RegNoItem RegNoItem = gson.fromJson(
				intent.getStringExtra(REG_NO_ITEM), RegNoItem.class);

		// 先整理出自己的useritem.
		newUserInfo = Databall.Share().memberHelper.getLoginUserItem();

		SharedPreferences preferences = context.getSharedPreferences(
				"RemindPlst", Activity.MODE_PRIVATE);
		// Shares the "RemindPlst" preferences file with the RemindHelper built just below, so the
		// token and the reminder store use the same file.
		pushID = preferences.getString("token", "null");
		// remindHelperInit
		remindHelper = new RemindHelper(pushID, context,
				"RemindPlst");
		((TextView) findViewById(R.id.registerNOTextView)).setText(String
				.valueOf(RegNoItem.getdNo()));
		// Only a logged-in user gets the offer to fill the form with their saved ID and birthday.
		if (newUserInfo != null)
		{
			askUserName(newUserInfo.getName());
		}

	}

	private void returnSelectPage()
	{
		OnLineBookingSetupDataInput.this.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (cf.isGoToNextPage())
		{
			cf.sendMessageToService(CommandPool.stopService);
		}

		cf.stopLog();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onPause()
	{
		// Sends stopService on every pause, while onStop sends it only when cf.isGoToNextPage() is
		// true.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and Home both close the page through returnSelectPage, and the key code is then
		// replaced with KEYCODE_0, so the superclass never receives the original back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME)
		{
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Click handler for the four input buttons: the tag minus 1001 picks the prompt and the length
	 * limit (0 ID with 10 chars, 1 year with 3, 2 month with 2, 3 day with 2). Any other tag
	 * leaves the dialog with no prompt text and no limit.
	 */
	public void inputDataDialog(final View v)
	{
		LayoutInflater li = LayoutInflater.from(context);
		View InputTwIdView = li.inflate(R.layout.datainputdialog, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(InputTwIdView);

		final TextView textView = (TextView) InputTwIdView
				.findViewById(R.id.textView1);

		final EditText userInput = (EditText) InputTwIdView
				.findViewById(R.id.editTextDialogUserInput);
		int intTag = Integer.parseInt(v.getTag().toString()) - 1001;
		switch (intTag)
		{
			case 0:
			{
				textView.setText("   請輸入身分證號   ");
				// Unlike the numeric fields, the ID keeps the full keyboard because the entry
				// starts with a letter.
				userInput.setFilters(new InputFilter[]
						{ new InputFilter.LengthFilter(10) });
				break;
			}
			case 1:
			{
				userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
				userInput
						.setFilters(new InputFilter[]
								{ new InputFilter.LengthFilter(3) });
				textView.setText("   請輸入國曆出生年   ");
				break;
			}
			case 2:
			{
				userInput
						.setFilters(new InputFilter[]
								{ new InputFilter.LengthFilter(2) });
				userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
				textView.setText("   請輸入出生月份   ");
				break;
			}
			case 3:
			{
				userInput
						.setFilters(new InputFilter[]
						{ new InputFilter.LengthFilter(2) });
				userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
				textView.setText("   請輸入出生日   ");
				break;
			}
			default:
				break;
		}

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int id)
							{
								// On confirm, the typed text is upper-cased and written onto the
								// tapped button itself. The button text is the only place the
								// value is stored until OK is pressed.
								Button bt = (Button) v;
								bt.setContentDescription("");
								bt.setText(userInput.getText().toString()
										.toUpperCase(Locale.getDefault()));

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int id)
							{
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Dispatches on the button tag: 1013 closes the page, 1012 clears the four input buttons (tags
	 * 1001 to 1004), and 1011 validates the inputs and starts authentication.
	 */
	public void allFunctionkButtonlistener(View v)
	{
		int buttonID = Integer.parseInt(v.getTag().toString());
		switch (buttonID)
		{
			case 1013:// cancel
			{
				returnSelectPage();
				return;
			}
			case 1012:// reset
			{
				for (int i = 0; i < 4; i++)
				{
					((Button) base.findViewWithTag(String
							.valueOf(1001 + i))).setText("");
				}
				return;
			}
			case 1011:// ok
			{
				// Builds "ID:year-MM-DD", with the ROC year unpadded, and splits it apart again
				// further down. For example, year 75, month 3 and day 7 give "<id>:75-03-07".
				StringBuilder sb = new StringBuilder();
				String sms = "";
				Button TWid = (Button) base.findViewWithTag(String
						.valueOf(1001));
				// The ID must be exactly 10 characters and also pass cf.isValidTWPID. The two
				// failure messages separate a wrong length from a failed check.
				if (TWid.getText().length() == 10 && cf.isValidTWPID(
						TWid.getText().toString()))
				{
					sb.append(TWid.getText().toString()).append(":");
				}
				else
				{
					if (TWid.getText().length() != 10)
					{
						sms = "身分證長度不正確，請再確認一次";
					}
					else
					{
						sms = "身分證驗證不正確，請檢查後再重新試一次";
					}
					cf.showAlertDialog("驗證錯誤", sms);
					return;
				}
				Button birYear = (Button) base.findViewWithTag(String
						.valueOf(1002));
				int strlength = birYear.getText().toString().length();
				if (strlength > 0)
				{
					// The int returned by cf.isNumeric is used from here on as the parsed field
					// value, and an empty field becomes -1 so that it fails the range check.
					strlength = cf
							.isNumeric(birYear.getText().toString());

				}
				else
				{
					strlength = -1;
				}

				// only the first invalid field is reported
				if (strlength > 200 || strlength < 0)
				{
					if (birYear.getText().length() > 0)
					{
						sms = "您所輸入的年為" + birYear.getText()
								+ ",請輸入國曆年份，勿使用西元年或是空白";
					}
					else
					{
						sms = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
					}
					cf.showAlertDialog("驗證錯誤", sms);
					return;
				}

				sb.append(strlength);

				Button birMonth = (Button) base.findViewWithTag(String
						.valueOf(1003));
				strlength = birMonth.getText().toString().length();
				if (strlength > 0)
				{
					strlength = cf.isNumeric(birMonth.getText().toString());
				}
				else
				{
					strlength = -1;
				}

				// The month must be 1..12; it is zero-padded to two digits, so 3 becomes "03".
				if (strlength > 12 || strlength < 1)
				{
					if (birMonth.getText().length() > 0)
					{
						sms = "您所輸入的月份為"
								+ birMonth.getText() + ",月份輸入不正確";
					}
					else
					{
						sms = "請輸入出生月份";
					}
					cf.showAlertDialog("驗證錯誤", sms);
					return;
				}
				sb.append("-").append(String
						.format(Locale.TAIWAN, "%02d", strlength))
						.append("-");

				Button birDay = (Button) base.findViewWithTag(String
						.valueOf(1004));
				strlength = birDay.getText().toString().length();
				if (strlength > 0)
				{
					strlength = cf.isNumeric(birDay.getText()
							.toString());
				}
				else
				{
					strlength = -1;
				}

				// The day is checked only against 1..31; it is not checked against the chosen
				// month.
				if (strlength > 31 || strlength < 1)
				{
					if (birDay.getText().length() > 0)
					{
						sms = "您所輸入的出生日為"
								+ birDay.getText() + ",日期輸入不正確";
					}
					else
					{
						sms = "請輸入出生日";
					}
					cf.showAlertDialog("驗證錯誤", sms);
					return;
				}

				sb.append(String
						.format(Locale.TAIWAN, "%02d", strlength));

				RegPatientItem patientItem = new RegPatientItem();
				String[] pidStrings = sb.toString().split(":");
				patientItem.setIDno(pidStrings[0]);
				String[] birStrings = pidStrings[1].split("-");
				// Adds 1911 to turn the ROC year into a Gregorian one, so "75-03-07" becomes the
				// birth date "1986-03-07".
				patientItem.setBirth(String.format(Locale.TAIWAN, "%d-%s-%s",
						(Integer.parseInt(birStrings[0]) + 1911),
						birStrings[1], birStrings[2]));
				targetRegPatientItem = patientItem;
				authPatient(patientItem);
				return;

			}
			default:
				break;
		}
	}

	/**
	 * Shows a loading cover and asks the server about the patient. The cover is hidden before the
	 * result is handled. Message id "0" means the patient is known and booking can go ahead. Any
	 * other id leads to the first-visit question, and a failed call shows a generic network error.
	 */
	private void authPatient(RegPatientItem regPatientItem)
	{
		showCover("", this
				.getString(R.string.data_loading_msg));
		AuthPatient.auth(regPatientItem,
				new AuthPatient.Callback()
				{

					@Override
					public void result(boolean success,
							AuthPatientItem authPatientItem)
					{
						hideCover();
						if (success)
						{
							if (authPatientItem.getMsgId()
									.equals("0"))
							{
								// success next flow
								bookingFlow();
							}
							else
							{
								showCreateNewAccount();
							}
						}
						else
						{
							cf.showAlertDialog("",
									"發生不明錯誤，可能是網路問題，請稍後再試。");
						}

					}
				});

	}

	/**
	 * Books nowSelectItem's schedule for targetRegPatientItem. Message id "0" counts as success,
	 * and any other id shows the server's message (getCmsg). The cover is hidden after any dialog
	 * has been raised.
	 */
	private void bookingFlow()
	{
		showCover("", this
				.getString(R.string.data_loading_msg));
		BookingTool.booking(targetRegPatientItem,
				nowSelectItem.getScheduleItem(),
				new BookingTool.BookingToolCallback()
				{
					@Override
					public void bookingResult(boolean success,
							RegBookingItem bookingItem)
					{
						if (success)
						{
							if (bookingItem.getMsgId().equals("0"))
							{
								bookingSuccessFlow(bookingItem);
							}
							else
							{
								cf.showAlertDialog("",
										bookingItem.getCmsg());
							}
						}
						else
						{
							cf.showAlertDialog("",
									"發生不明錯誤，可能是網路問題，請稍後再試。");
						}
						hideCover();
					}

				});
	}

	private void bookingSuccessFlow(RegBookingItem bookingItem)
	{
		nowSelectItem.setRegisterNo(bookingItem.getdNo());
		// The reminder number is five below the register number, with a floor of 1. For example,
		// number 12 gives 7, while numbers 1 to 6 all give 1.
		if (nowSelectItem.getRegisterNo() < 6)
		{
			nowSelectItem.setRemindNo(1);
		}
		else
		{
			nowSelectItem
					.setRemindNo(nowSelectItem.getRegisterNo() - 5);
		}
		// The reminder is stored with the push token, which may be the text "null" if none was
		// saved.
		nowSelectItem.setTokenString(pushID);
		remindHelper.remindListAdd((nowSelectItem));
		showBookingResult("預約成功，您所預約的號碼為"
				+ bookingItem.getdNo());
	}

	private void showBookingResult(String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("掛號回覆");
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNeutralButton("確定",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// RESULT_OK is set only after the user has acknowledged the success
						// dialog, and then the activity finishes.
						OnLineBookingSetupDataInput.this
								.setResult(Activity.RESULT_OK);
						OnLineBookingSetupDataInput.this
								.returnSelectPage();
					}
				});

		alertDialogBuilder.show();

	}

	/**
	 * Confirming fills the form from newUserInfo, while cancelling leaves the buttons empty for
	 * manual entry.
	 */
	private void askUserName(String string)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("訊息提示");
		alertDialogBuilder.setMessage("請問是否以預設 " + string + " 身份掛號?");
		alertDialogBuilder.setNeutralButton("確定",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						initUserInfo();
					}
				});
		alertDialogBuilder.setNegativeButton("取消", null);
		alertDialogBuilder.show();

	}

	/**
	 * The ID button is found by its tag, but the birthday buttons are found by resource id. They
	 * are assumed to be the same buttons that carry tags 1002 to 1004, which the OK handler reads.
	 */
	private void initUserInfo()
	{
		// 把基本資訊填入。
		((Button) base.findViewWithTag("1001"))
				.setText(newUserInfo.getIdNumber());
		((Button) findViewById(R.id.birthday_Year))
				.setText(String.valueOf(newUserInfo.getBirthdayYear()));
		((Button) findViewById(R.id.birthday_Month))
				.setText(String.valueOf(newUserInfo.getBirthdayMonth()));
		((Button) findViewById(R.id.birthday_Day))
				.setText(String.valueOf(newUserInfo.getBirthdayDay()));

	}

	private void showCreateNewAccount()
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("掛號回覆");

		// Quotes the ID currently shown on the tag-1001 button in the question. Choosing the
		// negative button just closes the dialog so the user can correct the ID.
		Button WATName = (Button) base.findViewWithTag("1001");
		builder1.setMessage(String.format(Locale.getDefault(),
				"您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？", WATName.getText()));

		builder1.setNeutralButton("我要初診掛號",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						askForNewUserName();

					}
				});

		builder1.setNegativeButton("我的身分證號碼錯了",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Asks for a name of up to 5 characters. A non-empty name is added to targetRegPatientItem and
	 * bookingFlow runs again without a new authentication step. An empty name shows an error and
	 * does not book.
	 */
	private void askForNewUserName()
	{
		LayoutInflater li = LayoutInflater.from(context);
		View InputTwIdView = li.inflate(R.layout.datainputdialog, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(InputTwIdView);

		final TextView textView = (TextView) InputTwIdView
				.findViewById(R.id.textView1);

		final EditText userInput = (EditText) InputTwIdView
				.findViewById(R.id.editTextDialogUserInput);

		textView.setText("請輸入姓名");

		userInput.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(5) });

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int id)
							{
								if (!userInput.getText().toString()
										.equals(""))
								{
									targetRegPatientItem.setPtName(userInput
											.getText()
											.toString());
									bookingFlow();
								}
								else
								{
									cf.showAlertDialog("輸入錯誤",
											"姓名不可空白");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int id)
							{

							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

}
