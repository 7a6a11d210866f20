/*
 * Lists the member's health records as groups that expand to show one memo row per record, and
 * lets the user start a new record of one of four types. On create it shows a cover, makes sure
 * the shared Databall holds a HealthRecordHelper, and asks that helper to fetch the records for
 * the current member. The callback hides the cover and either shows the error message or calls
 * reloadData. reloadData flattens the helper's groups into showList, which MyCustomAdapter draws,
 * and tapping a group title toggles that group through the helper and rebuilds the list.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.HealthRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.HealthRecordHelper;
import com.dradetor.mobile.register.common.libary.v2.data.HealthRecordGroup;
import com.dradetor.mobile.register.common.libary.v2.data.HealthRecordItem;
import com.dradetor.mobile.register.common.libary.v2.data.HealthRecordShowItem;

import java.util.ArrayList;

public class HealthRecordList extends FMActivate {		
	private ImageView memoImage;
	private ArrayList<HealthRecordShowItem> showList;
	private MyCustomAdapter baseAdapter;
	/**
	 * Replaced in onCreate by a four-row table. Rows are picked by a title row's group index, so a
	 * group index outside 0 to 3 would throw ArrayIndexOutOfBoundsException in getView.
	 */
	private int[][] titlebackground = new int[3][2];
	private ListView base;
	
	private final View.OnClickListener addNewData = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			Intent it = new Intent();
			it.setClass(context, HealthRecordCreate.class);
			// The pressed button's tag must hold a numeric string, because it becomes the record
			// type handed to HealthRecordCreate; a non-numeric tag throws NumberFormatException
			// here.
			it.putExtra("Health Record type", Integer.parseInt(arg0.getTag().toString()));
			startFMActivityForResult.launch(it);			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_record_list);
		setFunctionTheme();
		
		// All four add buttons share addNewData, and only their view tags tell the record types
		// apart.
		int[] inte = {R.id.addBS,R.id.addBP,R.id.addBody,R.id.addBO};
		
		for (int i=0;i<inte.length;i++)
		{
			ImageButton nb = (ImageButton)findViewById(inte[i]);
			nb.setOnClickListener(addNewData);
		}
		
		// Per group: expanded background, collapsed background, title text color (0 = white, 1 = black)
		titlebackground = new int[][]{
				{R.mipmap.record_12_01,R.mipmap.record_12_02,0},
				{R.mipmap.record_13_01,R.mipmap.record_13_02,0},
				{R.mipmap.record_14_01,R.mipmap.record_14_02,1},
				{R.mipmap.record_14_01,R.mipmap.record_14_02,1}
				};
		
		showList = new ArrayList<HealthRecordShowItem>();		
		memoImage = (ImageView)findViewById(R.id.memoImage);
		
		// The Base ListView for show spec. account ///
		base = (ListView)findViewById(R.id.baseAccount);		
		
		// The adapter gets the same showList instance that reloadData clears and refills, so the
		// list object is never replaced, only its contents.
		baseAdapter= new MyCustomAdapter(this, showList);    
		base.setAdapter(baseAdapter);
		
		showCover();
		// The helper is created at most once and kept on the shared Databall, so later screens
		// reuse whatever records it has loaded.
		if (Databall.Share().healthRecordHelper == null)
		{
			Databall.Share().healthRecordHelper = new HealthRecordHelper();
		}
		Databall.Share().healthRecordHelper.getHealthRecord(Databall.Share().memberHelper.getNo(), new HealthRecordHelper.HealthRecordCallback() {
			
			@Override
			public void DidFinish(final int theResultType, final String theResultMsg) {
				runOnUiThread(new Runnable() {
					public void run() {
						hideCover();
						// A positive result type is treated as a failure and only shows the
						// message. Zero or a negative value counts as success and rebuilds the
						// list.
						if (theResultType > 0)
						{
							showAlertDialog("", theResultMsg);
						}
						else
						{
							reloadData();
						}
					}
				});				
			}
		});
	}
	
	/**
	 * Rebuilds the rows from the helper's groups. Each group yields a title row, and an expanded
	 * group is followed by one memo row per record. For example, group A expanded with 3 records
	 * and group B collapsed give 5 rows: A, three memos, then B.
	 */
	private void reloadData()
	{
		showList.clear();	
		
		// Set show item
		int i=0;
		for (HealthRecordGroup item : Databall.Share().healthRecordHelper.getHealthRecordsGroups())
		{
			showList.add(new HealthRecordShowItem(item.isExtend(), 0, item.getType(),i,item.getName()));
			if (item.isExtend())
			{
				int j=0;
				for (HealthRecordItem theitem : item.getList())
				{
					showList.add(new HealthRecordShowItem(1,item.getType(),j, theitem.getMemo()));
					j++;
				}						
			}
			// i counts groups and j counts records within a group, both in helper order. They are
			// stored in each row so that taps can be mapped back to the helper.
			i++;
		}
		
		// With rows, the placeholder image is hidden and the adapter is notified. With none, the
		// list is hidden behind the placeholder and the adapter is left as it was.
		if (showList.size() > 0)
		{
			memoImage.setVisibility(View.GONE);
			base.setVisibility(View.VISIBLE);
			baseAdapter.updateData(showList);
		}
		else
		{
			memoImage.setVisibility(View.VISIBLE);
			base.setVisibility(View.GONE);
		}
		
	}
	
	

	public class MyCustomAdapter extends BaseAdapter
	{
	    private final Context context;
	    private ArrayList<HealthRecordShowItem> items;
	    public MyCustomAdapter(Context context,ArrayList<HealthRecordShowItem> theItems)
	    {
	        this.context = context;
	        this.items=theItems;
	    }
	    
	    @Override
	    public int getCount()
	    {
	        return items.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup conView) {
	        View cellView;
            
            // convertView is ignored, so a new cell is inflated on every call. The title or memo
            // layout is chosen by the row's cell type.
            final HealthRecordShowItem item = items.get(position);
            LayoutInflater inflater1 = LayoutInflater.from(context);
            if (item.getCellType() == 0)
            {
            	cellView= inflater1.inflate(R.layout.healthrecord_title_cell, conView, false);
            	ImageButton eb =(ImageButton)cellView.findViewById(R.id.extendButton);
        		// The tag carries the row's data index so the click handler below can tell the
        		// helper which group was tapped.
        		eb.setTag(item.getDataIndex());
        		eb.setSelected(item.isExtend());
        		if (item.isExtend())
        		{
        			eb.setBackgroundResource(titlebackground[item.getGroupIndex()][0]);        			
        		}
        		else
        		{
        			eb.setBackgroundResource(titlebackground[item.getGroupIndex()][1]);
        		}
        		eb.setOnClickListener(new View.OnClickListener() {
        	    	  public void onClick(View v) {
        		      				  
        	    		  int index = Integer.parseInt(v.getTag().toString());
        	    		  // The helper flips the group's expanded state, and reloadData then
        	    		  // rebuilds every row so the memos appear or disappear.
        	    		  Databall.Share().healthRecordHelper.setGroupClick(index);		      				  
        	    		  reloadData();		      				  
        		      			  
        	    	  }
        	    });
            }
            else
            {
            	cellView=inflater1.inflate(R.layout.healthrecord_memo_cell, conView, false);
            }
            TextView lb = (TextView) cellView.findViewById(R.id.showTextview);
            
            lb.setText(item.getShowString());
            if (item.getCellType()== 0)
            {
            	// Title text colour comes from the third column of the group's table row; memo
            	// rows are always black.
            	if (titlebackground[item.getGroupIndex()][2] == 0)
            	{
            		lb.setTextColor(Color.WHITE);
            	}
            	else
            	{
            		lb.setTextColor(Color.BLACK);
            	}        		            	
            }
            else
            {
         		lb.setTextColor(Color.BLACK);
         	}
            
	        return cellView;
	    }
	    public void updateData(ArrayList<HealthRecordShowItem> app)
	    {
	    	// The only caller passes the same showList, so the assignment keeps the shared list
	    	// and only the notify has an effect.
	    	items = app;
	    	notifyDataSetChanged();	    	
	    }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  // The switch is on resultCode, not requestCode. Only Health_Record_Reload triggers a
	  // rebuild, and any other result is ignored.
	  switch(resultCode) {
	        case HealthRecordCreate.Health_Record_Reload:
	        	reloadData();
	        	break;             
	        default:break;
	  }
	  
	}
		
	
}
