/*
 * Shows the stored result of a high-risk assessment as a list of collapsible entries. On create it
 * uses Gson to parse the JSON text kept by the shared MemberHelper into HealthRisk objects.
 * reloadData then turns each risk into a title row and, when that risk is expanded, a message row
 * beneath it. Tapping a title flips that risk's expanded flag in memory and rebuilds the rows, and
 * the adapter draws from the same showList that the activity refills.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

import android.content.Context;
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
import com.dradetor.mobile.register.common.libary.v2.data.HealthRisk;
import com.dradetor.mobile.register.common.libary.v2.data.ShowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Hrav4Record extends FMActivate {
	private ListView base;
	ArrayList<HealthRisk> healthRisks;
	private MyCustomAdapter baseAdapter;
	private ArrayList<ShowItem> showList;
	private ImageView memoImage;
	/**
	 * Replaced in onCreate by a four-row table, but getView reads only row 0, so every title uses
	 * the same expanded and collapsed backgrounds.
	 */
	private int[][] titlebackground = new int[3][2];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hra4record);
		setFunctionTheme();
		
		Gson g = new Gson();
		String h = Databall.Share().memberHelper.getHrav4RecordString();
		Type listType = new TypeToken<ArrayList<HealthRisk>>() {}.getType();
		// The TypeToken keeps the element type so that Gson builds HealthRisk objects. A null
		// string yields a null list, and reloadData would then throw in its loop.
		healthRisks = g.fromJson(h, listType);
		
		titlebackground = new int[][]{
				{R.mipmap.record_12_01,R.mipmap.record_12_02,0},
				{R.mipmap.record_13_01,R.mipmap.record_13_02,0},
				{R.mipmap.record_14_01,R.mipmap.record_14_02,1},
				{R.mipmap.record_15_01,R.mipmap.record_15_02,1}
				};
		
		showList = new ArrayList<ShowItem>();
		
		base = (ListView)findViewById(R.id.baseAccount);
		baseAdapter= new MyCustomAdapter(this, showList);
		base.setAdapter(baseAdapter);
		reloadData();
	}
	
	/**
	 * For example, three risks with only the second expanded give four rows: title 0, title 1, its
	 * message, then title 2.
	 */
	private void reloadData()
	{
		showList.clear();
		
		int i =0;
		for (HealthRisk item : healthRisks)
		{
			// The first argument is 0 for title rows and 1 for message rows, which getView checks;
			// i is the risk's index in healthRisks.
			showList.add(new ShowItem(0,i,0,item.isExtend(),item.getName()));
			
			if (item.isExtend())
			{
				showList.add(new ShowItem(1,i,0,false,item.getMessage()));
			}
			i++;
		}
		// updateData only notifies. The adapter already holds this same showList, so the refill is
		// what changes the display.
		baseAdapter.updateData(showList);
		
	}

	public class MyCustomAdapter extends BaseAdapter
	{
	    private final Context context;
	    private final ArrayList<ShowItem> items;
	    public MyCustomAdapter(Context context,ArrayList<ShowItem> theItems)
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
            
            // Every call inflates a fresh cell and ignores convertView. Title rows get the expand
            // button, and message rows get the risk_memo_cell layout.
            final ShowItem item = items.get(position);
            LayoutInflater inflater1 = LayoutInflater.from(context);
            if (item.getType() == 0)
            {
            	cellView= inflater1.inflate(R.layout.healthrecord_title_cell, conView, false);
            	ImageButton eb =(ImageButton)cellView.findViewById(R.id.extendButton);
        		eb.setTag(item.getGroupIndex());
        		eb.setSelected(item.isExtend());
        		if (item.isExtend())
        		{
        			eb.setBackgroundResource(titlebackground[0][0]);        			
        		}
        		else
        		{
        			eb.setBackgroundResource(titlebackground[0][1]);
        		}
        		eb.setOnClickListener(new View.OnClickListener() {
        	    	  public void onClick(View v) {
        		      				  
        	    		  int index = Integer.parseInt(v.getTag().toString());
        	    		  // The tag holds the risk index, so the toggle lands on the matching
        	    		  // HealthRisk. The flag changes only in this parsed list and is not
        	    		  // written back to the stored JSON text.
        	    		  healthRisks.get(index).setExtend(!healthRisks.get(index).isExtend());	        		      				  
        	    		  reloadData();		      				  
        		      			  
        	    	  }
        	    });
            }
            else
            {
            	cellView=inflater1.inflate(R.layout.risk_memo_cell, conView, false);
            }
            TextView lb = (TextView) cellView.findViewById(R.id.showTextview);
            
            lb.setText(item.getMemo());
                    
	        return cellView;
	    }
	    public void updateData(ArrayList<ShowItem> app)
	    {
	    	// The argument is not stored; this works only because the adapter and the activity
	    	// share one list.
	    	notifyDataSetChanged();	    	
	    }
	}




}
