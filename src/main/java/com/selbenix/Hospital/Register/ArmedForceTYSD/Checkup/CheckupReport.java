/*
 * Shows one checkup report, split into groups that are switched with the image buttons in
 * functionLayout. onCreate reads the exam code, report date and person id from the Intent and
 * builds CheckupReportData from them. It then hides the button of every missing group and loads
 * the first group that has data. Button tags are the group number plus 1001, and changeData and
 * reloadData both subtract 1001 to find the group's item list. nowSelectTag holds the tag of the
 * highlighted button and is kept in step with the list shown. Alerts tagged 999 close the page
 * when confirmed; any other tag only dismisses the alert.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckupDataItem;
import com.dradetor.mobile.register.common.libary.data.CheckupReportData;

import java.util.ArrayList;

public class CheckupReport extends CommonFunctionCallBackActivity
{ 		
		private CheckupReportData checkupReportData;
		private ListView base;
		private ArrayList<CheckupDataItem> checkupDataItems;
		/**
		 * Tag of the first button whose group has data, that is its group number plus 1001.
		 */
		private int startIndex;
		/**
		 * Tag of the highlighted button; -1 after the scan in onCreate means no group had data.
		 */
		private int nowSelectTag;
		private String ldb_emdno;
		private String ldb_repdate;
		private String checkupReport_idNO;
	    final Context context = this;
		
	    private CommonFunction cf;
	    private LinearLayout btmArea;
	    private CommonFunctionCallBackActivity parentFuction;
	    
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Same service setup as the date list, but with request code 2044.
			cf = new CommonFunction(getClass().getSimpleName(),this, false, 2044, 1100);
			setContentView(R.layout.checkupreportlist);
			Intent i = getIntent();
			ldb_emdno = i.getExtras().getString("ldb emdno");
			ldb_repdate = i.getExtras().getString("ldb repdate");
			checkupReport_idNO = i.getStringExtra("id for persion");
			btmArea = (LinearLayout) findViewById(R.id.functionLayout);
			parentFuction = this;
			
			ImageButton returnButton = (ImageButton)findViewById(R.id.ret);
			returnButton.setOnClickListener(returnToLastPage);
			cf.startLog(CommandList.FlurryID);
			cf.checkService();
			
			checkupReportData = new CheckupReportData(this ,ldb_emdno, ldb_repdate,checkupReport_idNO);
			// When the fetched data does not match the requested code, the alert closes the page
			// on OK, and the rest of setup, including base, is skipped.
			if(!checkupReportData.isAvailable())
			{
				showAlertDialog("檢驗報告","所讀取到的資訊與所選擇的檢驗代號不符，請重新選擇，造成不便還請見諒。謝謝",999);
				return;
			}
			base = (ListView)findViewById(R.id.base);
			
			if(checkupReportData.isDataAvailable())
			{
				nowSelectTag = -1;
				int count = btmArea.getChildCount();	            		
				boolean firstSet = false;
				// button tags are the group number plus 1001
				for (int idx = 1 ; idx <= count ; idx++)
				{
	                // Example: with 3 buttons and only groups 2 and 3 present, group 1's button
	                // (tag 1002) is hidden and startIndex becomes 1003, so reloadData(1003) loads
	                // group "2".
	                if(checkupReportData.getDataByGroup().get(String.valueOf(idx)) == null)
	                	((ImageButton)btmArea.findViewWithTag(String.valueOf(1001+idx))).setVisibility(ImageButton.GONE);
	                else if(!firstSet)
	                {
	                	firstSet = true;
	                	startIndex = idx+1001;
	                	nowSelectTag = startIndex;
	                }                	
				}
				
				if(nowSelectTag == -1)
					showAlertDialog("檢驗報告","所讀取到的檢驗資訊都沒有資料，可能是解析錯誤，請重新選擇其他日期，造成不便還請見諒。謝謝",999);
				else
		    		reloadData(nowSelectTag);
			}
						
			// When no button carries this tag, such as -1 after an empty scan, nothing is
			// highlighted.
			ImageButton selectedButton = (ImageButton)btmArea.findViewWithTag(String.valueOf(nowSelectTag));
			if(selectedButton != null)
				selectedButton.setSelected(true);
		}
		
		/**
		 * Builds one row per CheckupDataItem: index -1 gives a separator row, and every other item
		 * gives a name and value row.
		 */
		public class MyCustomDataAdapter extends ArrayAdapter<CheckupDataItem>
		{
			private final ArrayList<CheckupDataItem> checkupDataList;
	
			 public MyCustomDataAdapter(Context context, int textViewResourceId, ArrayList<CheckupDataItem> objects)
			 {
			    super(context, textViewResourceId, objects);
			    this.checkupDataList = objects;
			 }
	
			 public View getView(int position, View convertView, ViewGroup parent)
			 {
				LayoutInflater inflater = getLayoutInflater();
			    CheckupDataItem data_item = checkupDataList.get(position);
			    if(data_item.getIndex() == -1)
			    {
			    	View item = inflater.inflate(R.layout.inspection_report_item_spliter, parent ,false);
				    return item;
			    }
			    
			    View item = inflater.inflate(R.layout.inspection_report_item_type1, parent ,false);
			    TextView name_txt = (TextView) item.findViewById(R.id.titleString);
			    name_txt.setText(data_item.getName());
			    
			    // A value equal to the text "null", in any letter case, leaves the value field as
			    // inflated; otherwise index 999 paints the value red.
			    if(!data_item.getValue().equalsIgnoreCase("null") )
			    {   
			    	TextView type_txt = (TextView) item.findViewById(R.id.dataString);
			    	type_txt.setText(data_item.getValue());

			    	if(data_item.getIndex() == 999)
			    		type_txt.setTextColor(Color.RED);
			    }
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
			// A copy is changed instead of the parameter: Back and Home close the page and reach
			// the superclass as KEYCODE_0.
			int tempKeyCode = keyCode;
			if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)         
			{
				returnSelectPage();
				tempKeyCode = KeyEvent.KEYCODE_0;			
			}        
			return super.onKeyDown(tempKeyCode, event);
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
	
			// Only 100031 is handled, and it removes the progress dialog if one is showing.
			if(getIntentFlag == 100031 )
			{
				if(statusShower != null)
				{
					if(statusShower.isShowing())
						statusShower.dismiss();
				}
			}
		}	
		
		/**
		 * Tag 999 makes the OK button close the page; 0 or any other value only dismisses the
		 * alert.
		 */
		public void showAlertDialog(String title , String message, final int tag)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
	 		alertDialog.setNeutralButton("確定",new DialogInterface.OnClickListener()
			{
		 		@Override
				public void onClick(DialogInterface dialog, int which)
		 		{
		 			if(tag == 999)
				    	returnSelectPage();	
				}
			});
			alertDialog.show();
		 }
	 	
		public void changeData(View v)
	 	{   
			// The tag is the button's group number plus 1001, so tag "1003" looks up group "2".
			int index = Integer.parseInt(v.getTag().toString());
            if(checkupReportData.getDataByGroup().get(String.valueOf(index-1001)) == null)
            {
	 			// Tag 0, so this alert leaves the report open on the current group.
	 			showAlertDialog("檢驗報告", "本項次沒有資料，請重新選擇，謝謝",0);
	 			return;
            }	 		
            
	 		// Tapping the button that is already highlighted does nothing; otherwise the old
	 		// button loses its highlight before the new group loads.
	 		if(nowSelectTag != index)
	 		{	
	 			((ImageButton)btmArea.findViewWithTag(String.valueOf(nowSelectTag))).setSelected(false);
	 			((ImageButton)v).setSelected(true);
	 			nowSelectTag = index;
	 			reloadData(index);
	 		}
	 	}
	 	
	 	private void reloadData(int index)
	 	{
			// The group's item list is passed straight to a new adapter; onCreate and changeData
			// check that the group exists before calling here.
			checkupDataItems =  checkupReportData.getDataByGroup().get(String.valueOf(index-1001));
			MyCustomDataAdapter listBaseAdapter = new MyCustomDataAdapter(this,R.layout.inspection_report_item_type1,checkupDataItems);
			base.setAdapter(listBaseAdapter);
	 	}
}
