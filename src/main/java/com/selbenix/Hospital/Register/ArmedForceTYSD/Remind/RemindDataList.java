/*
 * Lists the visit reminders stored through RemindHelper under the "RemindPlst" preferences, plus
 * one final row for adding reminders. Tapping a reminder stores its position in nowSelectIndex and
 * opens a confirm dialog. Confirming removes that reminder through the helper and rebuilds the
 * list through showData. Tapping the final row opens RemindDataSetup, and the button inside it
 * opens the booking query marked as coming from reminders. totalItemCount must match the helper's
 * current list size, because both the click handler and the adapter use it to tell the final row
 * from reminder rows.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingReaderDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;

import java.util.ArrayList;
import java.util.Locale;

public class RemindDataList extends CommonFunctionCallBackActivity {
	
	/**
	 * Number of stored reminders; the position equal to it is the final add row.
	 */
	private int totalItemCount;
	private RemindHelper remindHelper;
	private ListView base;
	private CommonFunction cf;
	/**
	 * Position tapped last; read later by the dialog's confirm listener. -1 until a row is tapped.
	 */
	private int nowSelectIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);
        
        RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.top);
        topLayout.setContentDescription("看診提醒");	
        TextView toptext1 = (TextView)findViewById(R.id.toptext1);
        toptext1.setText("看診提醒");
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100);
        cf.sendMessageToService(CommandPool.keepAlive);
        
        ImageButton retBtn = (ImageButton)findViewById(R.id.ret);
    	retBtn.setOnClickListener(returnToLastPage);
    	SharedPreferences plst = getSharedPreferences("RemindPlst",MODE_PRIVATE);
    	// Token read from preferences, with the string "null" when none is saved; passed to
    	// RemindHelper.
    	String myToken = plst.getString("token", "null");
    	remindHelper = new RemindHelper(myToken,this,"RemindPlst");
    	ArrayList<BookingItem> allRemind = remindHelper.getAllremind();
    	totalItemCount = allRemind.size();
    	nowSelectIndex = -1;
    	base = (ListView)findViewById(R.id.base);
    	base.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id){
    			nowSelectIndex = position;
    			// the last row adds a reminder by date and session
    			if (position == totalItemCount) {
    				goToNextPage();
    				return;
    			}
    			// The list is fetched from the helper again rather than cached, so the dialog
    			// reflects current storage.
    			BookingItem myRemind = remindHelper.getAllremind().get(position);
    			String msg= String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?\n" + 
    						   "請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",
    						   myRemind.getMonth(),
    						   myRemind.getDay(),
    						   myRemind.getDeptName(),
    						   myRemind.getDocName()
    						   );
    			confirmCancelRemind("取消提醒",msg);
    		}
    	});
    	// Builds the adapter; this also refreshes totalItemCount from the helper.
    	showData();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	cf.checkService();
    	cf.startLog(CommandList.FlurryID);
    }
    
     
    @Override
    protected void onStop() {
    	super.onStop();
    	// Stops the service on stop only when the page was left on purpose; onPause already sends
    	// the same stop message unconditionally.
    	if(cf.isGoToNextPage())
    		cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }
    
    @Override
    protected void onPause() {
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();  
    	cf.stopIntent();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
			break;
		case KeyEvent.KEYCODE_HOME:
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
			break;
		default:
			break;
		}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Back, Home and the return button all just finish, without opening another page.
     */
    private void returnSelectPage() {
    	finish(); 	
    }
    
	private final View.OnClickListener returnToLastPage = new View.OnClickListener(){

    	@Override
		public void onClick(View arg0) {
    		returnSelectPage();
		}
    	
    };
    
    @Override
    public void callBackFunctionRestart() {
    	super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if(cf!=null)
			cf.setGoToNextPage(true);
		finish();
    }
    
    /**
     * Opens the reminder setup page and closes this list; showData rebuilds it from storage on the
     * next onCreate.
     */
    private void goToNextPage()
    {
    	Intent intent = new Intent();
    	intent.setClass(this,RemindDataSetup.class);
    	startActivity(intent);
		finish();
    }
    
    private void getBookingList()
    {
    	Intent intent = new Intent();
    	intent.setClass(this,OnLineBookingReaderDataInput.class);
    	// The extra tells the booking query page it was opened from the reminder list.
    	intent.putExtra("is from remind",true);
    	startActivity(intent);
		finish();
    }
    
    public void showData()
    {
    	ArrayList<BookingItem> allRemind = remindHelper.getAllremind();
    	totalItemCount = allRemind.size();
    	// one extra row for the "add new remind" button
    	String comment[] = new String[totalItemCount+1];
		MyCustomAdapter adapter = new MyCustomAdapter(this,R.layout.registerlistitem,comment);
		base.setAdapter(adapter);
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {
	 	
    	public MyCustomAdapter(Context context,int textViewResourceId,String[] objects) {
    		super(context,textViewResourceId,objects);
    	}
		
    	@Override  
    	public View getView(int pos,View cvi,ViewGroup parent) {
    		LayoutInflater inflater = getLayoutInflater();
    		View cv = inflater.inflate(R.layout.reminditem, parent, false);
    		ImageButton b;
    		LinearLayout memoArea;
    		// Every position except the last is a stored reminder, fetched from the helper by
    		// position.
    		if(pos!=totalItemCount) 
        	{
    			BookingItem remind = remindHelper.getAllremind().get(pos);
    			TextView remindNo = (TextView)cv.findViewById(R.id.remindIndex);
    			remindNo.setText(String.format(Locale.TAIWAN, "提醒 %d", pos+1));
    			
    			TextView tv = (TextView)cv.findViewById(R.id.dateString);
    			int year = remind.getYear();
    			// Years below 1000 are Republic of China era years and are shifted to Gregorian,
    			// e.g. 113 becomes 2024.
    			if(year<1000)
    				year+=1911;
    			tv.setText(String.format(Locale.TAIWAN, "%d年%d月%d日 %s", 
    					year,
    					remind.getMonth(),
    					remind.getDay(),
    					remind.getWeekDayName()));
    			tv = (TextView)cv.findViewById(R.id.timeString);
    			// getTime is used as an index into the session name table, so it must be within
    			// that table.
    			tv.setText(CommandPool.timeList[remind.getTime()]);
    			tv = (TextView)cv.findViewById(R.id.deptName);
    			tv.setText(remind.getDeptName());
    			tv = (TextView)cv.findViewById(R.id.docName);
    			tv.setText(String.format("%s 醫師", remind.getDocName()));
    			
    			tv = (TextView)cv.findViewById(R.id.registerNo);
    			tv.setText(String.format(Locale.TAIWAN, "看診號碼: %d", remind.getRegisterNo()));
    			tv = (TextView)cv.findViewById(R.id.remindNo);
    			tv.setText(String.format(Locale.TAIWAN, "提醒號: %d", remind.getRemindNo()));
    			// Gathers the row's texts into one description so a screen reader announces the
    			// whole reminder at once.
    			remindNo.setContentDescription(remindNo.getText().toString()+" "+
    										   ((TextView) cv.findViewById(R.id.dateString)).getText().toString()+
    										   ((TextView) cv.findViewById(R.id.timeString)).getText().toString()+
    										   ((TextView) cv.findViewById(R.id.deptName)).getText().toString()+
    										   ((TextView) cv.findViewById(R.id.docName)).getText().toString()+
    										   ((TextView) cv.findViewById(R.id.registerNo)).getText().toString()+"號"+
    										   ((TextView) cv.findViewById(R.id.remindNo)).getText().toString()+"號"
    					);
        	}
    		else
        	{
    			// The last row hides the reminder details and shows only the add-from-booking
    			// button.
    			memoArea = (LinearLayout) cv.findViewById(R.id.memoArea);
    			memoArea.setVisibility(View.GONE);
    			b = (ImageButton) cv.findViewById(R.id.addNewRemindFromBooking);
    			b.setVisibility(View.VISIBLE);
    			b.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					getBookingList();
    				}
    			});
        	}

    		return cv;  
    	}
    }
    
    private void confirmCancelRemind(String title,String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		DialogInterface.OnClickListener clickListener_cancel = null;
		DialogInterface.OnClickListener clickListener_sure = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Uses the position saved when the row was tapped, against the helper's
					// current list.
					cancelRemindItem(remindHelper.getAllremind().get(nowSelectIndex));
			}
		};
		// The button labelled cancel has no listener and only closes the dialog; the neutral
		// confirm button does the removal.
		dialog.setPositiveButton("取消",clickListener_cancel);
		dialog.setNeutralButton("確定",clickListener_sure);
		// Not cancelable, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
    }
    
    private void cancelRemindItem(BookingItem cancelItem)
    {
    	showCover("刪除提醒","刪除提醒作業進行中，請稍候");
    	// Removal goes through the helper; showData then rebuilds the adapter so totalItemCount
    	// matches the shorter list.
    	remindHelper.remindListRemove(cancelItem);
    	showData();
    	hideCover();
    }
    
}
