/*
 * Shows one inspection report, chosen by the work number in the intent extras, as a list whose
 * contents switch between a doctor-advice summary and up to ten numbered data groups through
 * bottom tab buttons. onCreate loads InspectionReportData and stops with a page-closing alert if
 * it is unusable. Otherwise it picks the first tab that has content, hides tabs for missing groups
 * and sets the matching adapter on the ListView. changeData then swaps tabs, with nowSelectTag
 * tracking the current one so the old button can be deselected. A CommonFunction helper ties the
 * page to a background service: it is checked on create and resume, stopped on pause and released
 * on destroy.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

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
import com.dradetor.mobile.register.common.libary.data.InspectionDataItem;
import com.dradetor.mobile.register.common.libary.data.InspectionReportData;

import java.util.ArrayList;

public class InspectionReport extends CommonFunctionCallBackActivity {

  private CommonFunctionCallBackActivity parentFuction;
  final Context context = this;
  private String ebd_WorkNo;
  private InspectionReportData inspectionReportData;
  private ListView base;
  public ProgressDialog statusShower = null;
  private LinearLayout btmArea;
  private ArrayList<InspectionDataItem> inspectionDataItem;
  /**
   * Tag of the selected tab button; set to -1 only while onCreate searches for the first data
   * group.
   */
  private int nowSelectTag;
  /**
   * doctorAdviceName and doctorAdviceTitle are parallel arrays: list position i shows title i
   * beside the advice entry keyed by name i.
   */
  private String[] doctorAdviceName;
  private String[] doctorAdviceTitle;
  private CommonFunction cf;
  private int startIndex;

  /**
   * Dismisses the status dialog and closes the page.
   */
  protected void cancel(boolean canceled) {
    statusShower.dismiss();
    returnSelectPage();
  }

  @Override
  public void callBackFunction(Bundle b) {
    super.callBackFunction(b);
    // Only a callback bundle whose "Intent.Flag" is 98031 acts here, and only by dismissing the
    // status dialog if it exists and is showing.
    if (b.getInt("Intent.Flag") == 98031) {
      if (statusShower != null) {
        if (statusShower.isShowing()) {
          statusShower.dismiss();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Log
    cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2039, 1100);
    //Init View
    setContentView(R.layout.inspection_report_list);
    //Get Intent
    Intent parentIntent = getIntent();
    Bundle parentData = parentIntent.getExtras();
    // Read under the same key the date-list page uses when it launches a report page.
    ebd_WorkNo = parentData.getString("edb work no");
    btmArea = (LinearLayout) findViewById(R.id.functionLayout);
    parentFuction = this;
    //Init Top
    ImageButton button = (ImageButton) findViewById(R.id.ret);
    button.setOnClickListener(returnToLastPage);
    //Log
    cf.startLog(CommandList.FlurryID);
    //Start Service
    cf.checkService();

    // Four display titles, matched by position to the four keys in doctorAdviceName.
    doctorAdviceTitle = new String[] { "\u75c5\u6b77\u865f",
        "\u9ad4\u6aa2\u65e5\u671f",
        "\u9ad4\u6aa2\u5e8f\u865f",
        "\u8cc7\u6599\u6d41\u6c34\u865f"
    };
    doctorAdviceName = new String[] { "ECO_MEDNO", "ECO_LOOKDT", "ECO_SEQ", "ECO_COMSEQ" };
    inspectionReportData = new InspectionReportData(this, ebd_WorkNo);
    // The checks run in order: data not matching the chosen work number, then neither advice nor
    // data present, then choosing a first tab. Each failure shows a 999 alert, which closes the
    // page on confirm, and returns before any adapter is set.
    if(!inspectionReportData.isAvailable()) {
      showAlertDialog("體檢報告", "\u6240\u8b80\u53d6\u5230\u7684\u8cc7\u8a0a\u8207\u6240\u9078\u64c7\u7684\u9ad4\u6aa2\u4ee3\u865f\u4e0d\u7b26\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\uff0c\u9020\u6210\u4e0d\u4fbf\u9084\u8acb\u898b\u8ad2\u3002\u8b1d\u8b1d", 999);
      return;
    } else if(!inspectionReportData.isDataAvailable() && !inspectionReportData.isDoctorAdviceAvailable()) {
      showAlertDialog("體檢報告", "\u6240\u8b80\u53d6\u5230\u7684\u8cc7\u8a0a\u4e0d\u8ad6\u662f\u91ab\u5e2b\u7e3d\u8a55\u6216\u662f\u9ad4\u6aa2\u8cc7\u8a0a\u90fd\u6c92\u6709\u8cc7\u6599\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\u5176\u4ed6\u65e5\u671f\uff0c\u9020\u6210\u4e0d\u4fbf\u9084\u8acb\u898b\u8ad2\u3002\u8b1d\u8b1d", 999);
      return;
    } else {
      base = (ListView) findViewById(R.id.base);
      // jump makes only the first group found become the initial tab, while the loop keeps running
      // so that every empty group's button is hidden.
      boolean jump = false;
      // Bottom tab buttons are tagged 1001 (doctor advice) and 1001 + n (data group n)
      if(inspectionReportData.isDoctorAdviceAvailable()) {
        nowSelectTag = 1001;
        startIndex = 1001;
        reloadDoctorAdvice();
      } else if(inspectionReportData.isDataAvailable()){
        nowSelectTag = -1;
        ImageButton doctorAdvice = (ImageButton) btmArea.findViewWithTag(String.valueOf(1001));
        doctorAdvice.setVisibility(View.GONE);
        // Group keys run "1" to "10"; e.g. if group "1" is missing and "2" exists, button 1002 is
        // hidden and 1003 becomes the initial tab.
        for(int i = 1; i < 11 ; i++) {
          if(inspectionReportData.getDataByGroup().get(String.valueOf(i)) == null) {
            ImageButton ib = (ImageButton) btmArea.findViewWithTag(String.valueOf(1001 + i));
            ib.setVisibility(View.GONE);
            continue;
          } else if(!jump) {
            nowSelectTag = 1001 + i;
            startIndex = 1001 + i;
            jump = true;
          }
        }
        // Still -1 means no group from 1 to 10 had data although isDataAvailable reported true.
        if(nowSelectTag == -1) {
          showAlertDialog("體檢報告", "\u6240\u8b80\u53d6\u5230\u7684\u8cc7\u8a0a\u4e0d\u8ad6\u662f\u91ab\u5e2b\u7e3d\u8a55\u6216\u662f\u9ad4\u6aa2\u8cc7\u8a0a\u90fd\u6c92\u6709\u8cc7\u6599\uff0c\u53ef\u80fd\u662f\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\u5176\u4ed6\u65e5\u671f\uff0c\u9020\u6210\u4e0d\u4fbf\u9084\u8acb\u898b\u8ad2\u3002\u8b1d\u8b1d", 999);
          return;
        }
        reloadData(nowSelectTag);
      }

      // Marks the initial tab as selected; changeData relies on this button to find and clear the
      // old selection.
      ImageButton button1 = (ImageButton) btmArea.findViewWithTag(String.valueOf(nowSelectTag));
      button1.setSelected(true);
    }
  }

  @Override
  protected void onResume() {
    // Also called in onCreate, so the service check runs on first start and on each return to the
    // page.
    cf.checkService();
    super.onResume();
  }

  @Override
  public void callBackFunctionRestart() {
    super.callBackFunctionRestart();
    Intent returnToMaimMenu = new Intent();
    returnToMaimMenu.setClass(this, MainMenu.class);
    startActivity(returnToMaimMenu);
    // Setting this flag makes onStop send the stop command as well.
    if (cf != null) cf.setGoToNextPage(true);
    finish();
  }

  private void returnSelectPage() {
    finish();
  }

  private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

    public void onClick(View v) {
      returnSelectPage();
    }
  };

  @Override
  protected void onPause() {
    // The stop command is sent on every pause, and onStop sends it again only when the page has
    // flagged a move to the next page.
    cf.sendMessageToService(CommandPool.stopService);
    super.onPause();
  }

  @Override
  protected void onStop() {
    if (cf.isGoToNextPage()) {
      cf.sendMessageToService(CommandPool.stopService);
    }
    super.onStop();
  }

  @Override
  public void callBackFunctionReturn() {
    super.callBackFunctionReturn();
    returnSelectPage();
  }

  @Override
  protected void onDestroy() {
    cf.stopIntent();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and home close the page; a harmless key code is passed on so the default handler does not act on them
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        returnSelectPage();
        keyCode = KeyEvent.KEYCODE_0;
        break;
      case KeyEvent.KEYCODE_HOME:
        returnSelectPage();
        keyCode = KeyEvent.KEYCODE_0;
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Renders one data group: an item with index -1 becomes a splitter row, an item with index 999
   * shows its value in red, and other items show name and value.
   */
  public class MyCustomDataAdapter extends ArrayAdapter<InspectionDataItem> {
    private final ArrayList<InspectionDataItem> inspectionDateList;

    public MyCustomDataAdapter(Context context, int textViewResourceId, ArrayList<InspectionDataItem> objects) {
      super(context, textViewResourceId, objects);
      inspectionDateList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      LayoutInflater inflater = getLayoutInflater();
      InspectionDataItem dataItem = inspectionDateList.get(position);
      if(dataItem.getIndex() == -1) {
        View rowSpliter = inflater.inflate(R.layout.inspection_report_item_spliter, parent, false);
        return rowSpliter;
      } else {
        View row = inflater.inflate(R.layout.inspection_report_item_type1, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.titleString);
        textView.setText(dataItem.getName());
        // A value equal to the text "null", in any case, leaves the data field at its layout
        // default.
        if (!dataItem.getValue().equalsIgnoreCase("null")) {
          textView = (TextView) row.findViewById(R.id.dataString);
          textView.setText(dataItem.getValue());
          if (dataItem.getIndex() == 999) {
            textView.setTextColor(Color.RED);
          }
        }
        return row;
      }
    }
  }

  /**
   * Only the length of the array passed in matters: positions below doctorAdviceName.length show a
   * titled advice field in the first layout, and the one extra position shows the "ECO_COMMENT"
   * entry in the second layout.
   */
  public class MyCustomDoctorAdviceAdapter extends ArrayAdapter<String> {

    public MyCustomDoctorAdviceAdapter(Context context, int textViewResourceId, String[] objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      LayoutInflater inflater = getLayoutInflater();
      if(position < doctorAdviceName.length) {
        InspectionDataItem dataInfo = inspectionReportData.getDoctorAdviceList().get(doctorAdviceName[position]);
        View row = inflater.inflate(R.layout.inspection_report_item_type1, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.titleString);
        textView.setText(doctorAdviceTitle[position]);
        textView = (TextView) row.findViewById(R.id.dataString);
        textView.setText(dataInfo.getValue());

        return row;
      } else {
        InspectionDataItem dataInfo = inspectionReportData.getDoctorAdviceList().get("ECO_COMMENT");
        View row = inflater.inflate(R.layout.inspection_report_item_type2, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.dataString);
        textView.setText(dataInfo.getValue());
        return row;
      }
    }
  }

  /**
   * Handles a bottom tab button by its tag. Clicking the already selected tab does nothing. A tab
   * with no content shows a flag-0 alert that leaves the page open. Otherwise the old button is
   * deselected, the new one selected, nowSelectTag updated and the list reloaded.
   */
  public void changeData(View v) {
    int inputTag = Integer.parseInt(v.getTag().toString());
    if(inputTag == 1001) {
      if (!inspectionReportData.isDoctorAdviceAvailable()) {
        showAlertDialog("體健報告", "\u91ab\u5e2b\u7e3d\u8a55\u6c92\u6709\u8cc7\u6599\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\uff0c\u8b1d\u8b1d", 0);
      } else if (nowSelectTag != inputTag) {
        ImageButton ib = (ImageButton) btmArea.findViewWithTag(String.valueOf(nowSelectTag));
        ib.setSelected(false);
        ImageButton ib1 = (ImageButton) v;
        ib1.setSelected(true);
        nowSelectTag = inputTag;
        reloadDoctorAdvice();
      }
    } else if(inspectionReportData.getDataByGroup().get(String.valueOf(inputTag - 1001)) == null) {
      showAlertDialog("體健報告", "\u672c\u9805\u6b21\u6c92\u6709\u8cc7\u6599\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\uff0c\u8b1d\u8b1d", 0);
    } else if(nowSelectTag != inputTag){
      ImageButton ib = (ImageButton)btmArea.findViewWithTag(String.valueOf(nowSelectTag));
      ib.setSelected(false);
      ImageButton ib1 = (ImageButton)v;
      ib1.setSelected(true);
      nowSelectTag = inputTag;
      reloadData(nowSelectTag);
    }
  }

  /**
   * With flag 999 the confirm button closes the page; any other flag only dismisses the dialog.
   */
  public void showAlertDialog(String title, String msg, int flag) {
    final int alertFlag = flag;

    // Create an alert builder
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(title);
    builder.setMessage(msg);

    // add a button
    builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(alertFlag == 999) {
          returnSelectPage();
        }
      }
    });

    // create and show the alert dialog
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void reloadData(int index) {
    // Turns the tab tag back into a group key, e.g. 1003 gives "2", and hands the group's list
    // straight to a new adapter.
    inspectionDataItem = inspectionReportData.getDataByGroup().get(String.valueOf(index - 1001));
    MyCustomDataAdapter listBaseAdapter = new MyCustomDataAdapter(InspectionReport.this, R.layout.inspection_report_item_type1, inspectionDataItem) ;
    base.setAdapter(listBaseAdapter);
  }

  private void reloadDoctorAdvice() {
    // The elements stay null; the array only sizes the list to one row per title plus one row for
    // the comment, five in all.
    String[] doctorAdviceStringArray = new String[doctorAdviceTitle.length + 1];
    MyCustomDoctorAdviceAdapter listBaseAdapter = new MyCustomDoctorAdviceAdapter(InspectionReport.this, R.layout.inspection_report_item_type1, doctorAdviceStringArray) ;
    base.setAdapter(listBaseAdapter);
  }
};
