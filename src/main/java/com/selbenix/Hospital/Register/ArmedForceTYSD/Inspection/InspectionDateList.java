/*
 * Lists inspection dates handed over in the launching intent and, when one is picked, asks a
 * background service through CommonFunction for that inspection's report. Picking a row, or
 * tapping its date text, records the item, shows a cancellable progress dialog and sends a request
 * carrying the item's idno. Replies come back through callBackFunction: one flag only closes the
 * dialog, while the other closes it and opens InspectionReport with the same idno. The lifecycle
 * methods check the service on create and resume and tell it to stop on pause. The Back and Home
 * keys close the screen.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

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
import com.dradetor.mobile.register.common.libary.data.InspectionDateInfo;

import java.util.ArrayList;

public class InspectionDateList extends CommonFunctionCallBackActivity {

	final Context context = this;

	private ArrayList<InspectionDateInfo> inspectionDateList;
	private CommonFunction cf;
	private CommonFunctionCallBackActivity parentFuction;
	private MyCustomAdapter listBaseAdapter;
	private ListView base;
	
	private InspectionDateInfo selectItem;
    /**
     * Set each time getReportData shows a dialog, so that cancel and callBackFunction can dismiss
     * it; it stays null until the first pick.
     */
    public ProgressDialog statusShower = null;
    
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			returnSelectPage();			
		}
	};

	@Override
	protected void onCreate(Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);					
		// The 2037 passed here is also the request code used when opening InspectionReport.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2037, 1100);
		
		setContentView(R.layout.inspection_date_list);

		// Throws if the activity is started without extras. The same list backs the adapter and
		// the row lookups.
		inspectionDateList = getIntent().getExtras().getParcelableArrayList("the data that return from sever");

		ImageButton nb = (ImageButton) findViewById(R.id.ret);
		nb.setOnClickListener(returnToLastPage);
		
		// set Flurry
		cf.startLog(CommandList.FlurryID);
		
		// Check Service
		cf.checkService();
		
		parentFuction = this;
		
		base = (ListView)findViewById(R.id.base);
		listBaseAdapter= new MyCustomAdapter(this,R.layout.inspection_date_item, inspectionDateList);
		base.setAdapter(listBaseAdapter);
		base.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	    	
		    	getReportData(position);
		    }
		});
		
	}
	
	/**
	 * Cancelling the loading dialog abandons the request and closes the whole screen, not just the
	 * dialog.
	 */
	protected void cancel(boolean isAutoCancel)
	{
		statusShower.dismiss();
		returnSelectPage();
	}
		
	@Override
	protected void onResume() {
		// Check Service
		cf.checkService();

		super.onResume();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// A restart goes back to MainMenu and marks goToNextPage, so onStop also stops the service
		// before this screen finishes.
		Intent i = new Intent().setClass(this, MainMenu.class);
		startActivity(i);

		if ( cf != null ) {
			cf.setGoToNextPage(true);
		}
		finish();
	}
	
	@Override
	public void callBackFunction( Bundle data) {
		super.callBackFunction(data);	
		// getInt returns 0 when the flag is missing, which matches neither branch and does
		// nothing.
		int intentFlag = data.getInt("Intent.Flag");
		
		
		if ( intentFlag == 98031 ) {
			if ( (statusShower != null) && statusShower.isShowing())
			{
				statusShower.dismiss();
			}
		}		
		else if ( intentFlag == 98041 ) { // Get Report Data
			if ( (statusShower != null) && statusShower.isShowing())
			{
				statusShower.dismiss();
			}
			Intent it = new Intent();
			it.setClass(InspectionDateList.this, InspectionReport.class);
			// selectItem was set by getReportData before the request, so the report opens for the
			// row that was picked.
			it.putExtra("edb work no", selectItem.getEmh_idno());
			startActivityForResult(it, 2037);				
		}
	}
			
	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		
		returnSelectPage();
	}
	
	private void returnSelectPage()
	{
		finish();
	}
	
	@Override
	protected void onPause() {
		// onPause always asks the service to stop, while onStop does so only when goToNextPage is
		// true.
		cf.sendMessageToService(CommandPool.stopService);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {		
		if (cf.isGoToNextPage() == true) {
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
	public boolean onKeyDown( int intKeyCode, KeyEvent event) {
		switch ( intKeyCode ) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				// Back and Home both close the screen, and super receives KEYCODE_0 instead of the
				// original key.
				intKeyCode = KeyEvent.KEYCODE_0;
				returnSelectPage();
		}
		return super.onKeyDown( intKeyCode, event );
	}
	
	
	
	
    
    private void getReportData( int pos )
    {
		// Cleared before each request, so onStop skips its own stop request while the report is
		// loading.
		cf.setGoToNextPage(false);
		selectItem = inspectionDateList.get(pos);
		
		// The local dialog shadows the field. It is indeterminate and cancellable, and cancelling
		// it runs cancel(true).
		final ProgressDialog statusShower = ProgressDialog.show(context,"", "體檢報告資訊讀取中，請稍候...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		this.statusShower=statusShower;
		// Touches outside the dialog do not cancel it; only an explicit cancel such as Back
		// reaches the listener.
		statusShower.setCanceledOnTouchOutside(false);
    	
		Bundle theData = new Bundle();
		// 9804 is the request flag; callBackFunction opens the report when it receives flag 98041.
		theData.putInt("Intent.Flag", 9804);
		theData.putSerializable("edb work no", selectItem.getEmh_idno());
		cf.sendMessageToService(theData);
    }
    
    public class MyCustomAdapter extends ArrayAdapter<InspectionDateInfo>
    {
        public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<InspectionDateInfo> objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View theView, ViewGroup parent)
        {
        	// A new cell is inflated on every call, and the row's data is read from
        	// inspectionDateList, the same list passed to super.
        	View cellView = getLayoutInflater().inflate(R.layout.inspection_date_item, parent,false);

           
            InspectionDateInfo quotes = inspectionDateList.get(position);
            TextView lb = (TextView) cellView.findViewById(R.id.dateString);
            
            lb.setText(quotes.getErg_CheckinDate());
            // The position is stored as a string tag and parsed back on click, so tapping the date
            // text follows the same getReportData path as tapping the row.
            lb.setTag(String.valueOf(position));
            lb.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					int tempPosition=Integer.parseInt(v.getTag().toString());
  					getReportData(tempPosition);
  				}
  			});            	
            return cellView;
        }
    }
	
}
