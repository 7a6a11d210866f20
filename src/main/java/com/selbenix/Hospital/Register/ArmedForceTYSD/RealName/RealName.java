/*
 * Runs a daily health declaration form in one of two modes. Mode 0 is the public mode, with
 * reason, name, ID and phone fields. Mode 1 is the staff mode, with morning and afternoon
 * temperatures, an off-day toggle and a department. All answers live in one RealNameDataItem.
 * Click listeners and input-dialog callbacks change it and then call showData, which redraws the
 * whole form from that item through a one-row ListView adapter. The OK button fills in fields for
 * the current mode, runs the checks in a fixed order, uploads with RealNameHelper, saves the
 * returned item newest-first on success and moves on to RealNameResult.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.RealName;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameCheckItem;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameDataItem;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameUserItem;
import com.dradetor.mobile.register.common.libary.subfunction.RealNameHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RealName extends CommonFunctionCallBackActivity
{
	/**
	 * Kept as a named field so that anonymous listeners and dialogs can use the activity as their
	 * Context.
	 */
	private final Context context = this;
	private CommonFunction cf;
	private ProgressDialog progressDialog;
	// data
	private RealNameDataItem realNameDataItem;
	/**
	 * Set once in onCreate from the stored user record. It decides which mode button may be
	 * chosen, which defaults showData seeds and which fields okOnClick fills in before the checks.
	 */
	private boolean isStaff;
	/**
	 * 0 shows the reason section and 1 shows the temperature section. funcBtnClick derives it from
	 * the button tag, so 2001 gives 0 and 2002 gives 1.
	 */
	private int funcIndex;
	private MyCustomAdapter myCustomAdapter;
	/**
	 * Holds the chosen department across redraws, because getView builds a new label on every pass
	 * and sets it from this value.
	 */
	private String saveDpetName;
	/**
	 * Points at the label in the most recently built row, so the department picker updates the
	 * view that is on screen.
	 */
	private TextView deptName;
	/**
	 * The mode button now shown as selected, so a later switch can deselect it before selecting
	 * the new one.
	 */
	private ImageButton lastFuncIB;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.real_name);

		// Built before any other use of cf, because onPause, onStop, onResume and onDestroy all go
		// through it.
		cf = new CommonFunction(this.getClass().getSimpleName(), context, false, 2047, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		findViewById(R.id.ret).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				returnSelectPage();
			}
		});

		// 如果userItem的身分證號id是空字串, 代表尚未驗證
		RealNameUserItem userItem = RealNameUserItem.readInfo(context);
		// An empty stored ID means the device user has not been verified, and such a user can only
		// fill in the public form.
		isStaff = (userItem.getId().length() != 0);
		if (!isStaff)
		{
			funcIndex = 0;
			lastFuncIB = (ImageButton) findViewById(R.id.ib_public);
		}
		else
		{
			funcIndex = 1;
			lastFuncIB = (ImageButton) findViewById(R.id.ib_staff);
			// Staff start with the department they chose last time, because the picker saves it to
			// the stored user record.
			saveDpetName = userItem.getDept();
		}
		// Must run before showData so that the starting mode button is highlighted to match
		// funcIndex.
		lastFuncIB.setSelected(true);

		showData();
	}

	/**
	 * Handles the two mode buttons, whose tags are "2001" (public) and "2002" (staff).
	 */
	public void funcBtnClick(View view)
	{
		int index = Integer.parseInt((String) view.getTag());
		// An unverified user cannot enter staff mode and is instead offered the verification
		// screen.
		if (index == 2002 && !isStaff)
		{
			new AlertDialog.Builder(context)
					.setTitle("尚未驗證")
					.setMessage("員工/官兵需要驗證後才可以使用")
					.setPositiveButton("前往驗證", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setClass(context, InspectionList.class);
							// Tells the verification screen it was opened from this form. This
							// activity then finishes instead of waiting for a result.
							intent.putExtra("is from real name", true);
							startActivityForResult(intent, 2047);
							finish();
						}
					})
					.setNegativeButton("取消", null)
					.show();
			return;
		}
		// Verified staff cannot switch back to the public form, so this press is ignored and the
		// staff button stays selected.
		if (index == 2001 && isStaff)
		{
			return;
		}

		lastFuncIB.setSelected(false);
		lastFuncIB = (ImageButton) view;
		lastFuncIB.setSelected(true);
		// For example, tag 2002 minus 2001 gives funcIndex 1, which getView reads to show the
		// temperature section.
		funcIndex = index - 2001;

		showData();
	}

	/**
	 * A null data item, at start or after reset, means a new item and a new adapter. Otherwise
	 * only the adapter is notified, and getView rebuilds the row from the current item.
	 */
	private void showData()
	{
		if (realNameDataItem == null)
		{
			realNameDataItem = new RealNameDataItem();

			// Staff start from the usual answers: 36 for both temperatures and the first option
			// checked in the status, travel, cluster and contact sections.
			if (isStaff)
			{
				realNameDataItem.setAm_temperature(36);
				realNameDataItem.setPm_temperature(36);
				realNameDataItem.getStatus().get(0).setChecked(true);
				realNameDataItem.getTravel().get(0).setChecked(true);
				realNameDataItem.getCluster().get(0).setChecked(true);
				realNameDataItem.getContact().get(0).setChecked(true);
			}

			ListView systeminfo = (ListView) findViewById(R.id.base);
			// The one-element array gives the list exactly one row, and that row holds the whole
			// form.
			myCustomAdapter = new MyCustomAdapter(context, R.layout.real_name_show_item, new String[1]);
			systeminfo.setAdapter(myCustomAdapter);
		}
		else
		{
			myCustomAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The String elements are never read. getView draws every field straight from
	 * realNameDataItem.
	 */
	private class MyCustomAdapter extends ArrayAdapter<String>
	{
		public MyCustomAdapter(Context Context, int textViewResourceId, String[] objects)
		{
			super(Context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call and convertView is ignored. This way each redraw
			// applies the current data item and listeners from scratch, with no state left over
			// from an old view.
			View root = inflater.inflate(R.layout.real_name_show_item, parent, false);

			ViewGroup reasonLayout = root.findViewById(R.id.reasonLayout);
			ViewGroup temperatureLayout = root.findViewById(R.id.temperatureLayout);
			// Both mode sections start hidden, and exactly one is then shown according to
			// funcIndex.
			reasonLayout.setVisibility(View.GONE);
			temperatureLayout.setVisibility(View.GONE);
			if (funcIndex == 0)
			{
				reasonLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				temperatureLayout.setVisibility(View.VISIBLE);
			}

			root.findViewById(R.id.ib_ok).setOnClickListener(okOnClick);
			root.findViewById(R.id.ib_reset).setOnClickListener(resetOnClick);

			ViewGroup statusLayout = root.findViewById(R.id.statusLayout);
			ViewGroup travelLayout = root.findViewById(R.id.travelLayout);
			ViewGroup clusterLayout = root.findViewById(R.id.clusterLayout);
			ViewGroup contactLayout = root.findViewById(R.id.contactLayout);

			// 事由
			{
				Button btnName = reasonLayout.findViewById(R.id.btn_name);
				Button btnID = reasonLayout.findViewById(R.id.btn_id);
				Button btnTEL = reasonLayout.findViewById(R.id.btn_tel);
				Button btnOther = reasonLayout.findViewById(R.id.btn_other);
				btnName.setOnClickListener(reasonBtnOnClick);
				btnID.setOnClickListener(reasonBtnOnClick);
				btnTEL.setOnClickListener(reasonBtnOnClick);
				btnOther.setOnClickListener(reasonBtnOnClick);
				btnName.setText(realNameDataItem.getName());
				btnID.setText(realNameDataItem.getId());
				btnTEL.setText(realNameDataItem.getTel());
				btnOther.setText(realNameDataItem.getOtherReason());

				// The copy exists only for getLast(). It holds the same item objects, so reading
				// the checked state matches the data item, and getLast() throws
				// NoSuchElementException if the list is empty.
				LinkedList<RealNameCheckItem> items = new LinkedList<>(realNameDataItem.getReason());
				for (int i = 0; i < items.size(); i += 1)
				{
					// Each section's option buttons carry string tags from "1001" upward in list
					// order, so item i is the button tagged 1001+i. For example, the third status
					// item is tag "1003".
					ImageButton ib = reasonLayout.findViewWithTag(String.valueOf(1001 + i));
					ib.setSelected(items.get(i).isChecked());
					ib.setOnClickListener(reasonBtnOnClick);
				}

				//其他部分需要處理啟用狀態
				btnOther.setEnabled(items.getLast().isChecked());
			}

			// 體溫
			{
				Button amBtn = temperatureLayout.findViewById(R.id.btn_am_temperature);
				Button pmBtn = temperatureLayout.findViewById(R.id.btn_pm_temperature);
				ImageButton offDayib = temperatureLayout.findViewById(R.id.ib_offDay);
				ImageButton deptSelectButton = temperatureLayout.findViewById(R.id.selectDept);
				deptName = temperatureLayout.findViewById(R.id.deptName);
				amBtn.setOnClickListener(temperatureBtnOnClick);
				pmBtn.setOnClickListener(temperatureBtnOnClick);
				deptSelectButton.setOnClickListener(selectDeptBtnOnClick);
				offDayib.setOnClickListener(temperatureBtnOnClick);

				String t0 = String.valueOf(realNameDataItem.getAm_temperature());
				String t1 = String.valueOf(realNameDataItem.getPm_temperature());

				// A zero temperature counts as not entered and is shown as an empty button instead
				// of "0.0".
				amBtn.setText( t0.equals("0.0") ? "" : t0);
				pmBtn.setText( t1.equals("0.0") ? "" : t1);
				// Comes from the saved field, not from the data item, because the picker writes
				// only to saveDpetName and the stored user record.
				deptName.setText(saveDpetName);
				offDayib.setSelected(realNameDataItem.isOffDay());
			}

			// 健康狀態
			{
				Button btnOther = statusLayout.findViewById(R.id.btn_other);
				btnOther.setOnClickListener(statusBtnOnClick);
				btnOther.setText(realNameDataItem.getOtherStatus());

				LinkedList<RealNameCheckItem> items = new LinkedList<>(realNameDataItem.getStatus());
				for (int i = 0; i < items.size(); i += 1)
				{
					ImageButton ib = statusLayout.findViewWithTag(String.valueOf(1001 + i));
					ib.setSelected(items.get(i).isChecked());
					ib.setOnClickListener(statusBtnOnClick);
				}

				//其他部分需要處理啟用狀態
				btnOther.setEnabled(items.getLast().isChecked());
			}

			// 旅遊史
			{
				Button btnTime = travelLayout.findViewById(R.id.btn_time);
				Button btnCountry = travelLayout.findViewById(R.id.btn_country);
				btnTime.setOnClickListener(travelBtnOnClick);
				btnCountry.setOnClickListener(travelBtnOnClick);
				btnTime.setText(realNameDataItem.getTravelTime());
				btnCountry.setText(realNameDataItem.getTravelCountry());

				LinkedList<RealNameCheckItem> items = new LinkedList<>(realNameDataItem.getTravel());
				for (int i = 0; i < items.size(); i += 1)
				{
					ImageButton ib = travelLayout.findViewWithTag(String.valueOf(1001 + i));
					ib.setSelected(items.get(i).isChecked());
					ib.setOnClickListener(travelBtnOnClick);
				}

				//其他部分需要處理啟用狀態
				boolean isTraveled = items.getLast().isChecked();
				btnTime.setEnabled(isTraveled);
				btnCountry.setEnabled(isTraveled);
			}

			// 集群史
			{
				List<RealNameCheckItem> items = realNameDataItem.getCluster();
				for (int i = 0; i < items.size(); i += 1)
				{
					ImageButton ib = clusterLayout.findViewWithTag(String.valueOf(1001 + i));
					ib.setSelected(items.get(i).isChecked());
					ib.setOnClickListener(clusterBtnOnClick);
				}
			}

			// 接觸史
			{
				List<RealNameCheckItem> items = realNameDataItem.getContact();
				for (int i = 0; i < items.size(); i += 1)
				{
					ImageButton ib = contactLayout.findViewWithTag(String.valueOf(1001 + i));
					ib.setSelected(items.get(i).isChecked());
					ib.setOnClickListener(contactBtnOnClick);
				}
			}
			return root;
		}
	}

	/**
	 * Routes the reason section's text buttons to input dialogs and toggles the option buttons.
	 * Reason options are independent checkboxes, so several can be checked at once.
	 */
	private final OnClickListener reasonBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int i = view.getId();
			if (i == R.id.btn_name)
			{
				inputDialog(context, view, "請輸入姓名", InputType.TYPE_CLASS_TEXT, null, 20, false, reasonInputDialogResult);
			}
			else if (i == R.id.btn_id)
			{
				// An ID is capped at 10 characters and upper-cased by the AllCaps filter that
				// inputDialog adds when its isEnglishWord argument is true.
				inputDialog(context, view, "請輸入身分證號", InputType.TYPE_CLASS_TEXT, null, 10, true, reasonInputDialogResult);
			}
			else if (i == R.id.btn_tel)
			{
				// DigitsKeyListener(false, false) accepts only unsigned whole digits, so the phone
				// number cannot hold a sign or a decimal point.
				inputDialog(context, view, "請輸入聯絡電話", InputType.TYPE_CLASS_NUMBER, new DigitsKeyListener(false, false), 10, false, reasonInputDialogResult);
			}
			else if (i == R.id.btn_other)
			{
				inputDialog(context, view, "請輸入其他到院事由", InputType.TYPE_CLASS_TEXT, null, 10, false, reasonInputDialogResult);
			}
			else
			{
				// Views without one of the text-button IDs are option buttons. Their tag must be a
				// numeric string, or parseInt throws.
				int tag = Integer.parseInt((String) view.getTag());
				if (tag >= 1001 && tag <= 1004)
				{
					RealNameCheckItem item = realNameDataItem.getReason().get(tag-1001);
					item.setChecked(!item.isChecked());
					// Unchecking the last reason option, tag 1004, also clears its text, so no
					// stale "other" reason is uploaded.
					if (tag == 1004 && !item.isChecked())
					{
						realNameDataItem.setOtherReason("");
					}
					showData();
				}
			}
		}
	};

	/**
	 * One callback serves all four reason text buttons and uses the ID of the view that opened the
	 * dialog to choose the field.
	 */
	private final InputDialogResult reasonInputDialogResult = new InputDialogResult()
	{
		@Override
		public void input(View v, String inputText)
		{
			int i = v.getId();
			if (i == R.id.btn_name)
			{
				realNameDataItem.setName(inputText);
			}
			else if (i == R.id.btn_id)
			{
				realNameDataItem.setId(inputText);
			}
			else if (i == R.id.btn_tel)
			{
				realNameDataItem.setTel(inputText);
			}
			else if (i == R.id.btn_other)
			{
				realNameDataItem.setOtherReason(inputText);
			}
			showData();
		}
	};

	private final OnClickListener temperatureBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int i = view.getId();
			if (i == R.id.btn_am_temperature)
			{
				// DigitsKeyListener(false, true) accepts digits and a decimal point, and the
				// length filter of 4 fits a value such as "36.5".
				inputDialog(context, view, "請輸入上午量測體溫", InputType.TYPE_CLASS_NUMBER, new DigitsKeyListener(false, true), 4, false, temperatureInputDialogResult);
			}
			else if (i == R.id.btn_pm_temperature)
			{
				inputDialog(context, view, "請輸入下午量測體溫", InputType.TYPE_CLASS_NUMBER, new DigitsKeyListener(false, true), 4, false, temperatureInputDialogResult);
			}
			else
			{
				// Any other view reaching this listener is the off-day button. Its state is
				// toggled first, and both temperatures are zeroed only when the tag is 1001 and
				// off day is now on.
				int tag = Integer.parseInt((String) view.getTag());
				realNameDataItem.setOffDay(!realNameDataItem.isOffDay());
				if (tag == 1001 && realNameDataItem.isOffDay())
				{
					realNameDataItem.setAm_temperature(0.0);
					realNameDataItem.setPm_temperature(0.0);
				}
				showData();
			}
		}
	};

	private final OnClickListener selectDeptBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			final String deptString[] = {"小兒科", "內科部", "心衛中心", "牙科部", "主計室", "外科部", "民診處", "皮膚科", "企管室", "耳鼻喉科", "行政組", "沁心小站", "放射科", "放射腫瘤科", "社區醫學部", "門急診部", "急診部", "政戰部", "家醫科", "核子醫學科", "病理檢驗部", "院本部", "骨科部", "婦產科", "採購室", "教學研究室", "眼科", "通資電管理組", "麻醉科", "復健科", "黃崗日照中心", "黃崗照顧之家", "勤務隊", "感染管制室", "新竹分院", "精神科", "衛保室", "衛整組", "衛整組-體檢中心", "醫品組", "醫勤組", "醫勤組-社服室", "醫勤組-急診掛號室", "醫勤組-病房文書", "醫勤組-病歷室", "醫勤組-掛號室", "醫勤組-圖書館", "醫勤組-營養室", "醫勤組-轉診台", "醫學研究室", "醫學美容中心", "醫療部", "藥劑科", "護理部", "護理部-RCC", "護理部-一病房", "護理部-七病房", "護理部-九病房", "護理部-八病房", "護理部-三病房", "護理部-五病房", "護理部-六病房", "護理部-廿一病房", "護理部-廿二病房", "護理部-廿三病房", "護理部-廿病房", "護理部-手術室", "護理部-出院準備服務", "護理部-血液透析室", "護理部-供應中心", "護理部-居家護理", "護理部-門診部", "護理部-急診室", "護理部-第1加護病房", "護理部-第2加護病房", "護理部-第3加護病房", "護理部-第5加護病房", "護理部-護佐", "護理部-護理之家"};
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("請選擇所屬部門別");
			builder.setItems(deptString, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface p1, int p2)
				{
					cf.nslog(deptString[p2]);
					// The choice goes to the field, to the label on screen and to the stored user
					// record at once. okOnClick later reads the department back from that record
					// for staff.
					saveDpetName = deptString[p2];
					deptName.setText(saveDpetName);
					RealNameUserItem userItem = RealNameUserItem.readInfo(context);
					userItem.setDept(saveDpetName);
					RealNameUserItem.writeInfo(context,userItem);
				}
			});
			builder.create().show();
		}
	};

	private final InputDialogResult temperatureInputDialogResult = new InputDialogResult()
	{
		@Override
		public void input(View v, String inputText)
		{
			// An empty or unreadable entry becomes 0, the "not entered" marker, so clearing the
			// field is caught again on submit. Typing any temperature turns off day back off.
			double temperature;
			try
			{
				temperature = inputText.equals("") ? 0 : Double.parseDouble(inputText);
			}
			catch (NumberFormatException e)
			{
				temperature = 0;
			}
			// Only the morning and afternoon buttons open this dialog, and the same ID test picks
			// which temperature to set.
			int i = v.getId();
			if (i == R.id.btn_am_temperature)
			{
				realNameDataItem.setAm_temperature(temperature);
			}
			else if (i == R.id.btn_pm_temperature)
			{
				realNameDataItem.setPm_temperature(temperature);
			}
			if (i == R.id.btn_am_temperature || i == R.id.btn_pm_temperature)
			{
				realNameDataItem.setOffDay(false);
			}
			showData();
		}
	};

	/**
	 * Option buttons in the status section. The first option, tag 1001, excludes all the others,
	 * and any other choice unchecks it.
	 */
	private final OnClickListener statusBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.btn_other)
			{
				inputDialog(context, view, "請輸入其他身體症狀", InputType.TYPE_CLASS_TEXT, null, 10, false, statusInputDialogResult);
			}
			else
			{
				int tag = Integer.parseInt((String) view.getTag());
				if (tag >= 1001 && tag <= 1007)
				{
					RealNameCheckItem item = realNameDataItem.getStatus().get(tag-1001);
					boolean isChecked = item.isChecked();
					item.setChecked(!isChecked);
					// Checking the first option unchecks options from index 1 onward and clears
					// the symptom text. For example, with tags 1003 and 1007 checked, pressing
					// 1001 leaves only 1001 checked.
					if (tag == 1001 && item.isChecked())
					{
						for (int i = 1; i < realNameDataItem.getStatus().size(); i += 1)
						{
							realNameDataItem.getStatus().get(i).setChecked(false);
						}
						realNameDataItem.setOtherStatus("");
					}
					else
					{
						// Also runs when the first option is unchecked. In that case it sets false
						// on an item that is already false.
						realNameDataItem.getStatus().get(0).setChecked(false);
					}
					// Unchecking the highest accepted tag, 1007, clears the free-text symptom so
					// that no old text stays attached.
					if (tag == 1007 && !item.isChecked())
					{
						realNameDataItem.setOtherStatus("");
					}
					showData();
				}
			}
		}
	};

	private final InputDialogResult statusInputDialogResult = new InputDialogResult()
	{
		@Override
		public void input(View v, String inputText)
		{
			if (v.getId() == R.id.btn_other)
			{
				realNameDataItem.setOtherStatus(inputText);
			}
			showData();
		}
	};

	/**
	 * Travel options act as radio buttons that can also be turned off. Every other item is
	 * unchecked, then the pressed one is toggled, so at most one stays checked.
	 */
	private final OnClickListener travelBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int i = view.getId();
			if (i == R.id.btn_time)
			{
				inputDialog(context, view, "請輸入旅遊時間", InputType.TYPE_CLASS_TEXT, null, 10, false, travelInputDialogResult);
			}
			else if (i == R.id.btn_country)
			{
				inputDialog(context, view, "請輸入旅遊國家", InputType.TYPE_CLASS_TEXT, null, 10, false, travelInputDialogResult);
			}
			else
			{
				// The range check admits only tags 1001 and 1002. Any other tag is ignored without
				// redrawing.
				int tag = Integer.parseInt((String) view.getTag());
				if (tag >= 1001 && tag <= 1002)
				{
					int index =  tag - 1001;
					List<RealNameCheckItem> items = realNameDataItem.getTravel();
					for (int j = 0; j < items.size(); j += 1)
					{
						if(index != j)
						{
							RealNameCheckItem item = items.get(j);
							item.setChecked(false);
						}
					}
					RealNameCheckItem item = items.get(index);
					item.setChecked(!item.isChecked());
					// Choosing the first travel option clears the time and country, so a later
					// switch to the last option starts with empty fields.
					if (tag == 1001 && item.isChecked())
					{
						realNameDataItem.setTravelTime("");
						realNameDataItem.setTravelCountry("");
					}
					showData();
				}
			}
		}
	};

	private final InputDialogResult travelInputDialogResult = new InputDialogResult()
	{
		@Override
		public void input(View v, String inputText)
		{
			int i = v.getId();
			if (i == R.id.btn_time)
			{
				realNameDataItem.setTravelTime(inputText);
			}
			else if (i == R.id.btn_country)
			{
				realNameDataItem.setTravelCountry(inputText);
			}
			showData();
		}
	};

	/**
	 * Uses the same pattern as travel: at most one option checked, and pressing the checked one
	 * again leaves none checked.
	 */
	private final OnClickListener clusterBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int tag = Integer.parseInt((String) view.getTag());
			if (tag >= 1001 && tag <= 1002)
			{
				int index = tag - 1001;
				List<RealNameCheckItem> items = realNameDataItem.getCluster();
				for (int j = 0; j < items.size(); j += 1)
				{
					if (index != j)
					{
						RealNameCheckItem item = items.get(j);
						item.setChecked(false);
					}
				}
				RealNameCheckItem item = items.get(index);
				item.setChecked(!item.isChecked());
				showData();
			}
		}
	};

	/**
	 * Uses the same pattern as cluster: uncheck the other options, then toggle the pressed one. No
	 * text field is linked to these options.
	 */
	private final OnClickListener contactBtnOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int tag = Integer.parseInt((String) view.getTag());
			if (tag >= 1001 && tag <= 1002)
			{
				int index = tag - 1001;
				List<RealNameCheckItem> items = realNameDataItem.getContact();
				for (int j = 0; j < items.size(); j += 1)
				{
					if (index != j)
					{
						RealNameCheckItem item = items.get(j);
						item.setChecked(false);
					}
				}
				RealNameCheckItem item = items.get(index);
				item.setChecked(!item.isChecked());
				showData();
			}
		}
	};

	private final OnClickListener resetOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Dropping the item makes showData build a new one with the mode's defaults and attach
			// a new adapter.
			realNameDataItem = null;
			showData();
		}
	};

	private final OnClickListener okOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Staff identity fields always come from the stored user record and overwrite any
			// values in the data item. The last reason option is forced on, with a fixed reason
			// text, so the reason checks pass.
			if (isStaff)
			{
				RealNameUserItem userItem = RealNameUserItem.readInfo(context);
				realNameDataItem.setName(userItem.getName());
				realNameDataItem.setId(userItem.getId());
				realNameDataItem.setTel(userItem.getTel());
				realNameDataItem.setDept(userItem.getDept());
				realNameDataItem.setType(0);

				// Checks the real reason item, because the LinkedList copy holds references to the
				// same elements.
				new LinkedList<>(realNameDataItem.getReason()).getLast().setChecked(true);
				realNameDataItem.setOtherReason("員工/官兵");
			}
			else
			{
				// Setting off day skips both temperature checks for the public form, which has no
				// temperature fields.
				realNameDataItem.setOffDay(true);
				realNameDataItem.setType(1);
				realNameDataItem.setDept("民眾");
			}

			// Only the first failing check sets the message. The option checks run only after
			// name, department, ID, phone and temperatures have all passed.
			String errorString = "";
			if (realNameDataItem.getName().length() == 0)
			{
				errorString = "請輸入姓名";
			}
			else if (realNameDataItem.getDept().length() == 0)
			{
				errorString = "請輸入部門";
			}
			else if (realNameDataItem.getId().length() == 0)
			{
				errorString = "請輸入身分證號";
			}
			else if (realNameDataItem.getTel().length() == 0)
			{
				errorString = "請輸入聯絡電話";
			}
			else if (!realNameDataItem.isOffDay() && String.valueOf(realNameDataItem.getAm_temperature()).equals("0.0"))
			{
				errorString = "請輸入上午量測體溫";
			}
			else if (!realNameDataItem.isOffDay() && String.valueOf(realNameDataItem.getPm_temperature()).equals("0.0"))
			{
				errorString = "請輸入下午量測體溫";
			}
			else
			{
				// 確認是否有進行選擇與輸入
				LinkedList<RealNameCheckItem> reasons = new LinkedList<>(realNameDataItem.getReason());
				boolean reasonChecked = checkState(reasons);
				boolean reasonRight = !reasons.getLast().isChecked() || realNameDataItem.getOtherReason().length() != 0;
				LinkedList<RealNameCheckItem> status = new LinkedList<>(realNameDataItem.getStatus());
				boolean statusChecked = checkState(status);
				boolean statusRight = !status.getLast().isChecked() || realNameDataItem.getOtherStatus().length() != 0;
				LinkedList<RealNameCheckItem> travel = new LinkedList<>(realNameDataItem.getTravel());
				boolean travelChecked = checkState(travel);
				// The && binds tighter than ||, so if the last travel option is checked, both time
				// and country must be non-empty.
				boolean travelRight = !travel.getLast().isChecked() || realNameDataItem.getTravelTime().length() != 0 && realNameDataItem.getTravelCountry().length() != 0;
				LinkedList<RealNameCheckItem> cluster = new LinkedList<>(realNameDataItem.getCluster());
				boolean clusterChecked = checkState(cluster);
				LinkedList<RealNameCheckItem> contact = new LinkedList<>(realNameDataItem.getContact());
				boolean contactChecked = checkState(contact);

				if (!reasonChecked)
				{
					errorString = "請選擇到院事由";
				}
				else if (!reasonRight)
				{
					errorString = "請輸入其他到院事由";
				}
				else if (!statusChecked)
				{
					errorString = "請選擇身體症狀";
				}
				else if (!statusRight)
				{
					errorString = "請輸入其他身體症狀";
				}
				else if (!travelChecked)
				{
					errorString = "請選擇旅遊史";
				}
				else if (!travelRight)
				{
					errorString = "請輸入旅遊時間和旅遊國家";
				}
				else if (!clusterChecked)
				{
					errorString = "請選擇群聚史";
				}
				else if (!contactChecked)
				{
					errorString = "請選擇接觸史";
				}
			}

			// check input data
			if (errorString.length() != 0)
			{
				new AlertDialog.Builder(context)
						.setTitle("")
						.setMessage(errorString)
						.setPositiveButton("確定", null)
						.show();
				return;
			}

			// 可以上傳與儲存資料
			progressDialog = ProgressDialog.show(context, "", "資料處理中，請稍候", true, true, new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
				}
			});
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			new RealNameHelper().upload(realNameDataItem, new RealNameHelper.RealNameHelperCallback()
			{
				@Override
				public void uploadDidFinish(boolean isSuccess, String errorString, RealNameDataItem item)
				{
					if (isSuccess)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日-EEEE-HH:mm", Locale.TAIWAN);
						sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
						// The save date uses Taiwan locale names and the Asia/Taipei zone, so the
						// stamp does not depend on the device's time zone.
						item.setSaveDate(sdf.format(new Date()));

						List<RealNameDataItem> saveList = RealNameDataItem.readInfo(context);
						// Inserting at index 0 keeps the stored history newest-first.
						saveList.add(0, item);
						RealNameDataItem.writeInfo(context, saveList);

						// go to result page
						Intent intent = new Intent();
						intent.setClass(context, RealNameResult.class);
						startActivityForResult(intent, 2047);
						finish();
					}
					else
					{
						new AlertDialog.Builder(context)
								.setTitle("")
								.setMessage(errorString)
								.setPositiveButton("確定", null)
								.show();
					}

					// Runs for both outcomes, and the null and isShowing checks keep a second
					// dismiss from happening.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
			});
		}
	};

	/**
	 * Returns true as soon as any item is checked. An empty list returns false, which the submit
	 * checks treat as nothing chosen.
	 */
	private boolean checkState(List<RealNameCheckItem> list)
	{
		for (RealNameCheckItem i : list)
		{
			if (i.isChecked())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a dialog's text together with the view that opened it, so one callback can serve
	 * several buttons.
	 */
	private interface InputDialogResult
	{
		void input(View v, String inputText);
	}

	private void inputDialog(Context context, View v, String title, int inputType, DigitsKeyListener digitsKeyListener, int lengthFilter, boolean isEnglishWord, InputDialogResult inputDialogResult)
	{
		// 取得自訂 View
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.datainputdialog, null);
		TextView txtTitle = textEntryView.findViewById(R.id.textView1);
		final EditText etTextDialogUserInput = textEntryView.findViewById(R.id.editTextDialogUserInput);
		txtTitle.setText(title);
		// setRawInputType changes only the keyboard type. The optional key listener and the
		// filters below are what limit the characters actually entered.
		etTextDialogUserInput.setRawInputType(inputType);
		if (digitsKeyListener != null)
		{
			etTextDialogUserInput.setKeyListener(digitsKeyListener);
		}
		{
			// Filters run in array order, so text is cut to lengthFilter characters and
			// upper-cased when isEnglishWord is true.
			final InputFilter[] FilterArray = isEnglishWord ?
					new InputFilter[]{new LengthFilter(lengthFilter), new InputFilter.AllCaps()} :
					new InputFilter[]{new LengthFilter(lengthFilter)};

			etTextDialogUserInput.setFilters(FilterArray);
		}

		etTextDialogUserInput.requestFocus();

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(textEntryView)
				.setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (inputDialogResult != null)
						{
							// The text is passed through unchanged, and an empty string is a valid
							// result that each callback handles.
							inputDialogResult.input(v, etTextDialogUserInput.getText().toString());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();

		// show the soft keyboard with the dialog
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	private void returnSelectPage()
	{
		finish();
	}

	/**
	 * Called when the progress dialog is cancelled. It dismisses the dialog if it is showing and
	 * leaves the screen. The boolean argument is not read.
	 */
	protected void cancel(boolean cancel)
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		returnSelectPage();
	}

	@Override
	protected void onPause()
	{
		// The service is told to stop only when cf's go-to-next-page flag is set. onStop repeats
		// the same check.
		if (cf.isGoToNextPage())
		{
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if (cf.isGoToNextPage())
		{
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// Checks the service again every time the screen comes back to the foreground.
		cf.checkService();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// After finishing, the key is passed on as KEYCODE_0, so the superclass does not also run
		// its own back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public void callBackFunctionRestart()
	{
		super.callBackFunctionRestart();
		// Opens the main menu and sets cf's go-to-next-page flag, which onPause and onStop test
		// before sending stopService, and then finishes this screen.
		Intent i = new Intent();
		i.setClass(context, MainMenu.class);
		startActivity(i);
		if (cf != null)
		{
			cf.setGoToNextPage(true);
		}
		returnSelectPage();
	}
}
