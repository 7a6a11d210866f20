/*
 * Shows an Android form for entering or editing one day's blood-pressure record for the currently
 * selected target, then stores it in that target's record map and uploads it. onStart chooses the
 * mode. If the fragment has arguments, it edits the record at the given list position for one
 * fixed period. If it has none, it builds a new record for a date and period the user picks.
 * Button clicks open input, choice or date-picker dialogs that write their result back into the
 * button's own text. The send listener then reads all five buttons, validates the numbers and
 * copies them into dailyListBPItem. The cancel listener swaps the container back to
 * DailyListBPFragment.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BP;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.DailyList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.DailyList.DailyType;
import com.dradetor.mobile.register.common.libary.DateTool;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BP;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DailyListBPUpdateOrInsertFragment extends Fragment {
	private static final String TAG = "DailyListBPUpdateOrInse";
	
	private TargetInfo targetInfo;
	/**
	 * Set in onStart and read by the click listeners, so those listeners depend on onStart having
	 * run first.
	 */
	private ApplicationShare share;
	/**
	 * The record that the form edits, and the one the send listener stores. In update mode it is
	 * replaced in onStart; in insert mode it is reused if already set.
	 */
	private BP dailyListBPItem;
	
	public BP getDailyListBPItem() {
		return dailyListBPItem;
	}
	/**
	 * Lets a caller hand in a record before insert mode starts; onStart then keeps it and does not
	 * overwrite the date button text.
	 */
	public void setDailyListBPItem(BP dailyListBPItem) {
		this.dailyListBPItem = dailyListBPItem;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; every lookup and listener is done in onStart through
		// getActivity().findViewById, so the views must be attached to the activity by then.
		View rootView = inflater.inflate(R.layout.dailylistbpupdateorinsertfragment,null);
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		share=(ApplicationShare)getActivity().getApplication();
		Bundle args = getArguments();
		// Arguments mean update mode, which requires "Period" and "ListItemPosition". Without
		// arguments the fragment runs in insert mode.
		if(args != null){
			((DailyList) getActivity()).setCurrentDailyType(DailyType.dailytypebpupdate);
			String Period = args.getString("Period");
			int listItemPosition = args.getInt("ListItemPosition");
			// The record is re-fetched from the selected target on every start, so edits not yet
			// sent are dropped when the fragment restarts.
			dailyListBPItem = share.threeHypersHelper.getNowSelectTarget().getBP(listItemPosition);
			((Button) getActivity().findViewById(R.id.bt_send)).setOnClickListener(msgSendClick);
			((Button) getActivity().findViewById(R.id.bt_cancel)).setOnClickListener(msgCancelClick);
			
			Button btDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
			btDate.setText(dailyListBPItem.getD());
			// The date and period identify which stored values are being edited, so in update mode
			// both are shown but disabled and faded to half opacity.
			btDate.setEnabled(false);
			btDate.setAlpha(0.5f);
			
			Button btPeriod = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
			btPeriod.setText(Period);
			btPeriod.setEnabled(false);
			btPeriod.setAlpha(0.5f);
			
			
			// The period label picks the field set: "早上" maps the three buttons to P1H, P1L and
			// T1, and "下午" maps them to P2H, P2L and T2. With any other label, no measurement
			// button gets a listener.
			if(Period.equals("早上")){
				Button btS = (Button) getActivity().findViewById(R.id.bt_measureS);
				btS.setOnClickListener(dataInputDialogClick);
				// Only a positive stored value is written into a button; zero or negative values
				// leave the layout's own text in place.
				if(dailyListBPItem.getP1H()>0){
					btS.setText(String.valueOf(dailyListBPItem.getP1H()));
				}
					
				Button btD = (Button) getActivity().findViewById(R.id.bt_measureD);
				btD.setOnClickListener(dataInputDialogClick);
				if(dailyListBPItem.getP1L()>0){
					btD.setText(String.valueOf(dailyListBPItem.getP1L()));
				}
				
				Button btH = (Button) getActivity().findViewById(R.id.bt_measureH);
				btH.setOnClickListener(dataInputDialogClick);
				if(dailyListBPItem.getT1()>0){
					btH.setText(String.valueOf(dailyListBPItem.getT1()));
				}
			}
			else if(Period.equals("下午")){
				Button btS = (Button) getActivity().findViewById(R.id.bt_measureS);
				btS.setOnClickListener(dataInputDialogClick);
				if(dailyListBPItem.getP2H()>0){
					btS.setText(String.valueOf(dailyListBPItem.getP2H()));
				}
					
				Button btD = (Button) getActivity().findViewById(R.id.bt_measureD);
				btD.setOnClickListener(dataInputDialogClick);
				if(dailyListBPItem.getP2L()>0){
					btD.setText(String.valueOf(dailyListBPItem.getP2L()));
				}
				
				Button btH = (Button) getActivity().findViewById(R.id.bt_measureH);
				btH.setOnClickListener(dataInputDialogClick);
				if(dailyListBPItem.getT2()>0){
					btH.setText(String.valueOf(dailyListBPItem.getT2()));
				}
			}
		}
		else{
			((DailyList) getActivity()).setCurrentDailyType(DailyType.dailytypebpinsert);
			// The record is created only when none exists yet, so a restarted insert form keeps
			// the record and the date the user already chose.
			boolean firstStart = dailyListBPItem == null;
			if (firstStart) {
				dailyListBPItem = new BP();
			}
			((Button) getActivity().findViewById(R.id.bt_send)).setOnClickListener(msgSendClick);
			((Button) getActivity().findViewById(R.id.bt_cancel)).setOnClickListener(msgCancelClick);
			
			Button btDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
			Calendar c = Calendar.getInstance(); 
			// The display pattern must match the one that msgSendClick passes to
			// DateTool.stringToDate, or the date cannot be turned back into the map key.
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE); 
			String strDate = df.format(c.getTime());
			if (firstStart) {
				btDate.setText(strDate);
			}
			btDate.setOnClickListener(dataInputDialogClick);
			
			Button btPeriod = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
			btPeriod.setOnClickListener(dataInputDialogClick);
			
			Button btS = (Button) getActivity().findViewById(R.id.bt_measureS);
			btS.setOnClickListener(dataInputDialogClick);
			
			Button btD = (Button) getActivity().findViewById(R.id.bt_measureD);
			btD.setOnClickListener(dataInputDialogClick);
			
			Button btH = (Button) getActivity().findViewById(R.id.bt_measureH);
			btH.setOnClickListener(dataInputDialogClick);
		}
	}
	
	/**
	 * Callback for the insert-mode date picker. Its month value is zero-based, matching
	 * Calendar.MONTH, and it writes the chosen day in the same display pattern used in onStart.
	 */
	DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {   
		
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {   
        	final Calendar c = Calendar.getInstance();
    		c.set(Calendar.YEAR, year);
    		c.set(Calendar.MONTH, monthOfYear);
    		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
    		Button btDate = (Button)getActivity().findViewById(R.id.bt_measureDate);
	        btDate.setText(sdf.format(c.getTime()));
        }
     };
	
    /*********************************************************
     * 秀出Alert Dialog
     * @param dialogtitle Alert dialog的Title
     * @param dialogmessage Alert dialog的Message
     *********************************************************/
	private void showAlertMessage(String dialogtitle, String  dialogmessage) {
        // Builds a modal notice that cannot be dismissed by back or an outside touch; its single
        // button does nothing beyond closing the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(dialogtitle);
        dialog.setMessage(dialogmessage);
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog,
        			int which) {
        	}
        });
        dialog.setCancelable(false);
        dialog.show();
    }
	
	private final View.OnClickListener dataInputDialogClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_measureS:
				// All three measurement buttons open the same dialog: numeric input with decimals,
				// at most 10 characters. The typed text is checked for a valid number only later,
				// in msgSendClick.
				onClickShowInputDataDialog("請輸入量測值",v,InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ,10);
				break;
			case R.id.bt_measureD:
				onClickShowInputDataDialog("請輸入量測值",v,InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ,10);
				break;
			case R.id.bt_measureH:
				onClickShowInputDataDialog("請輸入量測值",v,InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ,10);
				break;
			case R.id.bt_measureDate:
				// With arguments, the date is offered as a choice among the dates of the target's
				// stored records. Without them, a date picker opens on today's date.
				if(getArguments() != null){
					int itemCount = share.threeHypersHelper.getNowSelectTarget().getBP().size();
					String[] btDateItems = new String[itemCount];
					for(int i=0;i<itemCount;i++)
						btDateItems[i] = share.threeHypersHelper.getNowSelectTarget().getBP().get(i).getD();
					onClickShowChoiceItemDialog(v,"請選擇日期",btDateItems);
				}
				else{
					final Calendar c = Calendar.getInstance();
			        DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
			        		datepicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					// Setting the maximum date to the current time keeps future days out of the
					// picker.
					dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
					dialog.show();
				}
				break;
			case R.id.bt_measurePeriod:
				String[] btPeriodItems = {"早上","下午"};
				onClickShowChoiceItemDialog(v,"請選擇時段",btPeriodItems);
				break;
			}
		}
	};
	
    private final View.OnClickListener msgSendClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button btDate = (Button) getActivity().findViewById(R.id.bt_measureDate);
			Button btPeriod = (Button) getActivity().findViewById(R.id.bt_measurePeriod);
			Button btS = (Button) getActivity().findViewById(R.id.bt_measureS);
			Button btD = (Button) getActivity().findViewById(R.id.bt_measureD);
			Button btH = (Button) getActivity().findViewById(R.id.bt_measureH);
			
			// Validation pass before anything is written. An empty button is allowed and leaves
			// that field unchanged. Non-empty text must parse as a Float: "120" or "98.5" passes,
			// but "1.2.3" shows an alert and aborts the whole send.
			for(Button b : new Button[]{btS, btD, btH}){
				if(b.getText()!=null && b.getText().length()>0){
					try{
						Float.valueOf(b.getText().toString());
					}catch(NumberFormatException e){
						showAlertMessage("提示","請輸入量測值");
						return;
					}
				}
			}
			
			Bundle args = getArguments();
			// Update mode writes into the record fetched in onStart, using the period from the
			// arguments rather than the disabled period button.
			if(args != null){
				String Period = args.getString("Period");
				if(Period.equals("早上")){
					if(btS.getText()!=null && btS.getText().length()>0)
						dailyListBPItem.setP1H(Float.valueOf(btS.getText().toString()));
					if(btD.getText()!=null && btD.getText().length()>0)
						dailyListBPItem.setP1L(Float.valueOf(btD.getText().toString()));
					if(btH.getText()!=null && btH.getText().length()>0)
						dailyListBPItem.setT1(Float.valueOf(btH.getText().toString()));
				}
				else if(Period.equals("下午")){
					if(btS.getText()!=null && btS.getText().length()>0)
						dailyListBPItem.setP2H(Float.valueOf(btS.getText().toString()));
					if(btD.getText()!=null && btD.getText().length()>0)
						dailyListBPItem.setP2L(Float.valueOf(btD.getText().toString()));
					if(btH.getText()!=null && btH.getText().length()>0)
						dailyListBPItem.setT2(Float.valueOf(btH.getText().toString()));
				}
			}
			else{
				// In insert mode a period must have been chosen; an empty period button stops the
				// send with a prompt.
				if(btPeriod == null || btPeriod.getText().equals("")){
					showAlertMessage("提示","請選擇時段");
					return;
				}
				
				String strDate = btDate.getText().toString();
				// Converts the displayed date into the "yyyyMMdd" form used as the map key; for
				// example, the same day in the display pattern becomes its eight-digit key.
				Date appointmentDate = DateTool.stringToDate(strDate, "yyyy年MM月dd日");
				strDate = DateTool.dateToString(appointmentDate, "yyyyMMdd");
				// If a record already exists for that day, it is edited instead of the new one.
				// Entering the afternoon values for a morning-only day therefore keeps the morning
				// values.
				if(share.threeHypersHelper.getNowSelectTarget().getBP()!=null && share.threeHypersHelper.getNowSelectTarget().getBP().get(strDate)!=null){
					dailyListBPItem = share.threeHypersHelper.getNowSelectTarget().getBP().get(strDate);
				}
				dailyListBPItem.setD(strDate);
				
				String strPeriod = btPeriod.getText().toString();
				if(strPeriod.equals("早上")){
					if(btS.getText()!=null && btS.getText().length()>0)
						dailyListBPItem.setP1H(Float.valueOf(btS.getText().toString()));
					if(btD.getText()!=null && btD.getText().length()>0)
						dailyListBPItem.setP1L(Float.valueOf(btD.getText().toString()));
					if(btH.getText()!=null && btH.getText().length()>0)
						dailyListBPItem.setT1(Float.valueOf(btH.getText().toString()));
				}
				else if(strPeriod.equals("下午")){
					if(btS.getText()!=null && btS.getText().length()>0)
						dailyListBPItem.setP2H(Float.valueOf(btS.getText().toString()));
					if(btD.getText()!=null && btD.getText().length()>0)
						dailyListBPItem.setP2L(Float.valueOf(btD.getText().toString()));
					if(btH.getText()!=null && btH.getText().length()>0)
						dailyListBPItem.setT2(Float.valueOf(btH.getText().toString()));
				}
			}
			
			// The target may not have a map yet, so one is created before the put.
			if(share.threeHypersHelper.getNowSelectTarget().getBP()==null){
				share.threeHypersHelper.getNowSelectTarget().setBP(new HashMap<String, BP>());
			}
			// The record is stored under its own date key, so saving the same day again replaces
			// the earlier entry. Sorting and uploading come after the put so both see the new
			// entry.
			share.threeHypersHelper.getNowSelectTarget().getBP().put(dailyListBPItem.getD(), dailyListBPItem);
			share.threeHypersHelper.getNowSelectTarget().sortBP();
			share.threeHypersHelper.uploadData();
		}
	};
	
	/**
	 * Leaves the form: it resets the daily type only when the type is one of this form's two
	 * modes, toggles the insert/update button's selected state, clears the web-chart button's
	 * selection and swaps the container back to the list fragment.
	 */
	private final View.OnClickListener msgCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DailyType currentDailyType = ((DailyList) getActivity()).getCurrentDailyType();
			if(currentDailyType == DailyType.dailytypebpinsert || currentDailyType == DailyType.dailytypebpupdate){
				((DailyList) getActivity()).setCurrentDailyType(DailyType.dailytypebp);
			}

			ImageButton btInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
			btInsertOrUpdate.setSelected(!btInsertOrUpdate.isSelected());
			ImageButton btShowWeb = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
			btShowWeb.setSelected(false);

			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.replaceFragment, new DailyListBPFragment());
			fragmentTransaction.commit();
		}
	};
	
	/**
	 * Shows the given labels as a list and writes the picked label into the clicked button, which
	 * must be a Button. The background thread only posts the text change back to the UI thread, so
	 * the net effect is the same as setting the text directly.
	 */
	public void onClickShowChoiceItemDialog(View v,String title,String[] choiceItems)
    {
		final Button choiceBtn = (Button)v;
		final String[] displyItems = choiceItems;

		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
    	builder.setTitle(title);
    	builder.setItems(displyItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int item) {
				Thread myThread=new Thread(new Runnable() {
					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								choiceBtn.setText(displyItems[item]);
							}
						});
					}
				});
				myThread.start();
			}
		});
    	AlertDialog alert=builder.create();
    	alert.show();
    }
	/**
	 * Opens a text-entry dialog prefilled with the clicked button's current text, with the cursor
	 * at its end. It applies the given input type and length limit, and on confirm copies the text
	 * back into that button without checking it. Callers in this class pass only the three
	 * measurement buttons.
	 */
	public void onClickShowInputDataDialog(String title,View v,int inputType,int count)
    {
    	//取得介面inflater
        LayoutInflater factory=LayoutInflater.from(getActivity());
        //將datainputdialog繫結
        final View DialogView=factory.inflate(R.layout.datainputdialog, null);
        //建立對話盒物件
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(DialogView);

        TextView tvTitel=(TextView)DialogView.findViewById(R.id.textView1);
        final EditText etUserInput = (EditText)DialogView.findViewById(R.id.editTextDialogUserInput);
        tvTitel.setText(title);
        switch(v.getId())
        {
        case R.id.bt_measureS:
        	final Button btS=(Button)getActivity().findViewById(R.id.bt_measureS);
        	etUserInput.setText(btS.getText());
        	etUserInput.setInputType(inputType);
        	etUserInput.setSelection(btS.getText().length());
        	etUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        	// Within each of the three cases, the dialog cannot be cancelled by back or an outside
        	// touch, so only the two buttons close it; the negative button cancels without
        	// changing the button text.
        	dialog.setCancelable(false).setPositiveButton("確定",
        	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
        		btS.setText(etUserInput.getText());
        		}}
            ).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            }
                    });
        	break;
        case R.id.bt_measureD:
        	final Button btD=(Button)getActivity().findViewById(R.id.bt_measureD);
        	etUserInput.setText(btD.getText());
        	etUserInput.setInputType(inputType);
        	etUserInput.setSelection(btD.getText().length());
        	etUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        	dialog.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
        		btD.setText(etUserInput.getText());
        		}}
            ).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            }
                    });
        	break;
        case R.id.bt_measureH:
        	final Button btH=(Button)getActivity().findViewById(R.id.bt_measureH);
        	etUserInput.setText(btH.getText());
        	etUserInput.setInputType(inputType);
        	etUserInput.setSelection(btH.getText().length());
        	etUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        	dialog.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
        		btH.setText(etUserInput.getText());
        		}}
            ).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            }
                    });
        	break;
        }
        final AlertDialog alertDialog=dialog.create();
        // Once the entry field gains focus, the soft keyboard is asked to stay visible, so the
        // user can type without first tapping the field.
        etUserInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
        alertDialog.show();
    }
}
