/*
 * Shows a list of checkup dates passed in through the launching Intent and, when one is tapped,
 * asks the background service for that date's report before opening CheckupReport. A tap on the
 * row or on either of its text views goes to getReportData. That method stores the chosen entry in
 * selectItem, shows a cancelable progress dialog and sends a flag-10004 request through cf. The
 * service answers through callBackFunction: flag 100031 only closes the dialog, while 100041
 * closes it and starts CheckupReport with the chosen entry's codes and the person id, so
 * getReportData must run before that reply arrives. Lifecycle methods tell the service to stop on
 * pause, and again on stop only when cf marks a move to another page.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;

import java.util.ArrayList;

public class CheckupDateList extends CommonFunctionCallBackActivity
{ 		
	/**
	 * Entries from the Intent extra; the adapter shows this same list and getReportData indexes
	 * into it by position.
	 */
	private ArrayList<CheckupDateInfo> checkupDateList ;	
	private MyCustomAdapter listBaseAdapter;
	private ListView base;
	/**
	 * Person id from the Intent, forwarded unchanged to CheckupReport.
	 */
	private String checkupReport_idNO ;
	
    private CommonFunction cf;
    private CommonFunctionCallBackActivity parentFuction;   
    /**
     * Entry last chosen in getReportData; callBackFunction reads its codes when the flag-100041
     * reply arrives, so it must be set before then.
     */
    private CheckupDateInfo selectItem;
    final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The request code 2043 given here is the same one used when starting CheckupReport in
		// callBackFunction.
		cf = new CommonFunction(getClass().getSimpleName() ,this, false,2043,1100);
		setContentView(R.layout.checkupdatelist);
		Intent i = getIntent();
		checkupDateList = this.getIntent().getExtras().getParcelableArrayList("the data that return from sever");
		checkupReport_idNO = i.getStringExtra("id for persion");
		
		ImageButton returnButton = (ImageButton)findViewById(R.id.ret);
		returnButton.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);

		cf.checkService();
		parentFuction = this;	
		
        base = (ListView)findViewById(R.id.base);
        listBaseAdapter = new MyCustomAdapter(this,R.layout.checkupdateitem,checkupDateList);
		base.setAdapter(listBaseAdapter);
		
		base.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,int position, long id)
			{   				
				getReportData(position);
			}
		});
	}
	
	/**
	 * Builds each row from checkupDateList, showing the check-in date and a type label, with a
	 * click handler on both text views.
	 */
	public class MyCustomAdapter extends ArrayAdapter<CheckupDateInfo>
	{
		public MyCustomAdapter(Context context , int resourceId , ArrayList<CheckupDateInfo> objects)
		{
			super(context,resourceId,objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View item = getLayoutInflater().inflate(R.layout.checkupdateitem, parent ,false);
			CheckupDateInfo item_detail = checkupDateList.get(position);
			
			TextView title = (TextView)item.findViewById(R.id.dateString);
			title.setText(item_detail.getErg_CheckinDate());
			// The row position is kept as a String tag and parsed back in the click handler, so
			// each view knows which entry it belongs to.
			title.setTag(String.valueOf(position));
			// These text views take the tap themselves, so they repeat the row's click action
			// instead of relying on the list's item listener.
			title.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int tPos = Integer.parseInt(v.getTag().toString());
					getReportData(tPos);
				}
			});
			
			TextView tv_ergType = (TextView)item.findViewById(R.id.tv_ergType);
			// Type 0 shows the outpatient/emergency label; every other value, not only 1, shows
			// the inpatient label.
			if(item_detail.getErg_Type() == 0){
				tv_ergType.setText("門急診");	
			}else{
				tv_ergType.setText("住院");
			}
			
			tv_ergType.setTag(String.valueOf(position));
			tv_ergType.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					int tPos = Integer.parseInt(v.getTag().toString());
					getReportData(tPos);
				}
			});
						
			return item;
		}
	}
	
	private final View.OnClickListener returnToLastPage = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			returnSelectPage();
		}
	};
	
	/**
	 * Runs when the progress dialog is cancelled: it closes the dialog and then leaves this page.
	 */
	protected void cancel(boolean message)
	{
		statusShower.dismiss();
		returnSelectPage();
	}

	public ProgressDialog statusShower = null;
	@Override
	protected void onResume()
	{
		cf.checkService();
		super.onResume();
	}
	@Override
	public void callBackFunctionRestart()
	{   
		super.callBackFunctionRestart();
		Intent intent =new Intent();
		intent.setClass(this, MainMenu.class);
		this.startActivity(intent);
		// Marks the move to MainMenu so that onStop also sends the stop message.
		if(cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

	private void returnSelectPage()
	{   
		finish();
	}
	
	@Override
	protected void onPause()
	{
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		// Sends the stop a second time only when cf records a move to another page, as
		// callBackFunctionRestart sets it.
		if(cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		cf.stopIntent();
		super.onDestroy();
	}
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and Home both close the page; the key code is swapped for KEYCODE_0 so the
		// superclass handler does not also act on Back.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void callBackFunctionReturn()
	{   
		super.callBackFunctionReturn();
		returnSelectPage();		
	}	
	
	@Override
	public void callBackFunction(Bundle data)
	{   
		super.callBackFunction(data);
		int getIntentFlag = data.getInt("Intent.Flag");

		// For 100031 the null and isShowing checks cover a reply that arrives before any request
		// or after the dialog was already closed.
		if(getIntentFlag == 100031 )
		{
			if(statusShower != null)
			{
				if(statusShower.isShowing())
					statusShower.dismiss();
			}
		}
		else if(getIntentFlag == 100041 )
		{
			if(statusShower != null)
			{
				if(statusShower.isShowing())
					statusShower.dismiss();
			}
			
			// Opens the report with the exam code and check-in date of the entry saved in
			// selectItem, plus the person id from this page's Intent.
			Intent intent =new Intent();
    		intent.setClass(this, CheckupReport.class);
    		intent.putExtra("ldb emdno", selectItem.getErg_Exmcode());
    		intent.putExtra("ldb repdate", selectItem.getErg_CheckinDate());
    		intent.putExtra("id for persion", checkupReport_idNO);
    		
    		startActivityForResult(intent, 2043);
    		
		}
	}
	

	private void getReportData(int position)
	{
		// Clears the next-page flag, so onStop skips its stop message until something sets the
		// flag again.
		cf.setGoToNextPage(false);
		selectItem = checkupDateList.get(position);
		// An indeterminate, cancelable dialog: cancelling it, for example with Back, runs cancel
		// and closes this page, while touches outside it are ignored.
		statusShower = ProgressDialog.show(context,
                "",
                "檢驗報告資訊讀取中，請稍候...",
                true, true,new DialogInterface.OnCancelListener()
				{
		      		@Override
					public void onCancel(DialogInterface dialog)
		      		{   
						cancel(true);
		      		}
				}
        );
		statusShower.setCanceledOnTouchOutside(false);
		
		// Request for the chosen entry, made of flag 10004 plus its exam code and check-in date;
		// the reply comes back through callBackFunction.
		Bundle b = new Bundle();
		b.putInt("Intent.Flag", 10004);
		b.putSerializable("ldb emdno", selectItem.getErg_Exmcode());
		b.putSerializable("ldb repdate", selectItem.getErg_CheckinDate());

		cf.sendMessageToService(b);
	}
}
