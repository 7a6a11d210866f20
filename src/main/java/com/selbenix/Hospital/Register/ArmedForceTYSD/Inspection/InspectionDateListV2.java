/*
 * Lists the inspection dates held by the shared Databall report helper and, when one is picked,
 * has that helper fetch its report before opening InspectionReportV2. onCreate reads the date list
 * once and binds it to the ListView through MyCustomAdapter. Both a row click and a click on a
 * row's date text lead to getReportData with the same position. getReportData remembers the chosen
 * item and shows a cover while the fetch runs. On the callback it returns to the UI thread and
 * either launches the report page with the item's id or shows an alert with the returned status.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.InspectionDateInfo;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.InspectionReportHelperV2;

import java.util.ArrayList;

public class InspectionDateListV2 extends FMActivate {

  private ListView base;
  private CommonFunctionCallBackActivity parentFuction;
  private ArrayList<InspectionDateInfo> inspectionDateList;
  private MyCustomAdapter listBaseAdapter;
  private InspectionDateInfo selectItem;
  final Context context = this;
  public ProgressDialog statusShower = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inspection_date_list);
    // This one list object is shared by the adapter, getView and getReportData, so a list position
    // indexes the same entry everywhere.
    inspectionDateList = Databall.Share().inspectionReportHelper.getDateList();
    ImageButton button = (ImageButton)findViewById(R.id.ret);
    button.setOnClickListener(returnToLastPage);
    base = (ListView)findViewById(R.id.base);
    base.setAdapter(new MyCustomAdapter(InspectionDateListV2.this, R.layout.inspection_date_item, inspectionDateList));
    base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same position also comes from the date-text listener set in getView, so both click
        // paths start the same fetch.
        getReportData(position);
      }
    });
  }

  private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      returnSelectPage();
    }
  };

  private void returnSelectPage() {
    finish();
  }

  private void getReportData(int position) {
    // Kept in a field because the asynchronous callback reads it later to fill the intent extra; a
    // new pick made before that callback arrives replaces it.
    selectItem = inspectionDateList.get(position);
    showCover();
    Databall.Share().inspectionReportHelper.getInspectionReport(context, selectItem.getEmh_idno(), new InspectionReportHelperV2.Callback() {
      @Override
      public void afterGetData(boolean succeded, String status) {
        // The callback may be delivered off the UI thread, so hiding the cover and showing the
        // dialog or starting the page are posted to the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideCover();
            if(succeded) {
              Intent intent = new Intent();
              intent.setClass(context, InspectionReportV2.class);
              // The key "edb work no" is the same one InspectionReport reads from its extras in
              // onCreate.
              intent.putExtra("edb work no", selectItem.getEmh_idno());
              startFMActivityForResult.launch(intent);
            } else {
              showAlertDialog("檢驗報告", status);
            }
          }
        });
      }
    });
  }

  public class MyCustomAdapter extends ArrayAdapter<InspectionDateInfo> {

    public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<InspectionDateInfo> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      LayoutInflater inflater = getLayoutInflater();
      View row = inflater.inflate(R.layout.inspection_date_item, parent, false);
      // The row is filled from the activity's list rather than the adapter's own copy, which is
      // the same list passed to the constructor.
      InspectionDateInfo dataInfo = inspectionDateList.get(position);
      TextView textView = (TextView)row.findViewById(R.id.dateString);
      textView.setText(dataInfo.getErg_CheckinDate());
      // The position is stored as a string tag and parsed back on click, e.g. the fourth row gets
      // tag "3" and calls getReportData(3).
      textView.setTag(String.valueOf(position));
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = Integer.parseInt(v.getTag().toString());
          getReportData(position);
        }
      });
      return row;
    }
  }
}
