/*
 * Collects a high-risk assessment form of three yes/no questions (hypertension history, smoking
 * habit, diabetes history) and sends it through the shared MemberHelper. The form is a list of
 * InputFieldElement objects drawn by an InputAdapter, whose value callback writes each edit back
 * into the list. Submitting checks the required fields, shows a cover, and posts the patient
 * number, the work number from the launching intent and the three flags. On success it opens
 * Hrav4Record, and whatever result that screen returns finishes this one.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputAdapter;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputFieldElement;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Hrav4Create extends FMActivate {
	private ListView base;
	private String ebd_WorkNo;
	
	private ImageButton clearButton,createHealthRecordButton;
	private ArrayList<InputFieldElement> inputFieldElements;
		
    private InputAdapter myCustomAdapter;
	
	/**
	 * resetInputItemData builds a new list rather than clearing the old one. The adapter must be
	 * handed that list before it is notified, or it would keep drawing the old values.
	 */
	private final View.OnClickListener resetCreateData = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			resetInputItemData();			
			myCustomAdapter.setInputFieldElements(inputFieldElements);
			myCustomAdapter.notifyDataSetChanged();
		}
	};
	private final View.OnClickListener startCreateData = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {			
			for(InputFieldElement ife : inputFieldElements)
			{
				// Fields whose must value is 0 are required. The first empty one stops the submit
				// with a dialog naming its title, and nothing is sent.
				if (ife.getMust() == 0)
				{
					if (ife.getValue().length() == 0)
					{
						String message = ife.getTitle() + "是必填項目，請不要空白";
						showAlertDialog("高風險評估", message);
						return;
					}
				}				
			}	
			showCover();
			
			// The flags below read fields 0, 1 and 2 by position, so their order must match
			// createDataField.
			JsonObject jo = new JsonObject();
			jo.addProperty("patientNo", Databall.Share().memberHelper.getLoginUserItem().getNo());
			jo.addProperty("EBD_WORKNO", ebd_WorkNo);
			// "true" (has history) is sent as 0, anything else as 1
			jo.addProperty("hbp", inputFieldElements.get(0).getValue().equals("true") ? 0:1);
			jo.addProperty("smoke", inputFieldElements.get(1).getValue().equals("true") ? 0:1);
			jo.addProperty("diabetes", inputFieldElements.get(2).getValue().equals("true") ? 0:1);
			
			Databall.Share().memberHelper.getHrav4(jo, new MemberHelper.MemberCallback() {
				
				@Override
				public void DidFinish(final boolean isSuccessfully, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideCover();
							if (isSuccessfully)
							{
								// Hrav4Record is opened for a result, and onActivityResult then
								// finishes this screen whatever it returns.
								Intent it = new Intent();
								it.setClass(context, Hrav4Record.class);
								startFMActivityForResult.launch(it);
							}
							else
							{
								showAlertDialog("高風險評估", message);
							}
						}
					});
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_record_create);
		setFunctionTheme();
		
		// Set data
		resetInputItemData();
		// Throws if the activity is started without extras; a missing key leaves the work number
		// null.
		ebd_WorkNo = getIntent().getExtras().getString("edb work no");
		
		base =  (ListView)findViewById(R.id.baseAccount);
		myCustomAdapter= new InputAdapter(this,R.layout.input_edit_cell, inputFieldElements);
		
		myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01,R.mipmap.join_20_02,R.mipmap.join_20_03,R.drawable.clear}, new InputAdapter.ValueCallback() {

			@Override
			public void inputValueDidFinish(int index, String theString) {
				// This is the only path by which typed values reach inputFieldElements. The
				// callback reads the field when it is called, so after a reset it writes into the
				// new list.
				inputFieldElements.get(index).setValue(theString);								
			}
		},new InputAdapter.EventCallback() {
			
			@Override
			public void buttonClick(int index) {
				
			}
		});
		base.setAdapter(myCustomAdapter);
		base.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	    	
		    }
		});		
		clearButton = (ImageButton)findViewById(R.id.clearButton);
		clearButton.setOnClickListener(resetCreateData);
		
		createHealthRecordButton = (ImageButton)findViewById(R.id.createHealthRecordButton);
		createHealthRecordButton.setOnClickListener(startCreateData);
	}
	
	@Override
	protected void backToMenu() {
		super.backToMenu();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Any returning activity, with any request or result code, closes this form.
	  this.finish();
	}
	
	private ArrayList<InputFieldElement> createDataField(String dateString)
	{
		// Create data field 		
		ArrayList<InputFieldElement> theData = new ArrayList<InputFieldElement>();
		
		// Each title packs a label and its two choices separated by commas. Every field starts at
		// "true", so an untouched form sends 0 for all three flags.
		theData.add(new InputFieldElement("高血壓病史,有,無", "true", "", 5,1,0,10,0,0));
		
		theData.add(new InputFieldElement("吸菸習慣,有,無", "true", "", 5,1,1,10,0,0));
		
		theData.add(new InputFieldElement("糖尿病病史,有,無", "true", "", 5,1,2,10,0,0));

		// These two empty elements are not read when building the request, but they still pass
		// through the required-field loop.
		theData.add(new InputFieldElement());		
		theData.add(new InputFieldElement());

		return theData;	
	}
	
	/**
	 * Replaces inputFieldElements with a fresh list instead of clearing it, which is why callers
	 * must re-bind the adapter.
	 */
	private void resetInputItemData()
	{
		inputFieldElements=createDataField(DateHelper.dateTimeToRocString(0));
	}

}
