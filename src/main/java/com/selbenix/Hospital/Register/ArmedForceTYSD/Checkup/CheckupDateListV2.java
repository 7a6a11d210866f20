/*
 * Shows the checkup dates held by the shared Databall helper and opens CheckupReportV2 for the one
 * tapped. A tap on a row or on either of its text views calls getReportData. That method stores
 * the entry in selectItem, covers the screen and asks checkupReportHelper to fetch that entry's
 * report. The helper's callback switches to the UI thread and removes the cover. It then either
 * launches CheckupReportV2 with the entry's codes and the logged-in user's id, or shows the
 * returned message in an alert. Unlike CheckupDateList, no service messages or progress dialog are
 * used, and the list is not read from the Intent.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.v2.CheckupReportHelperV2;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;

import java.util.ArrayList;

public class CheckupDateListV2 extends FMActivate {

    private ArrayList<CheckupDateInfo> checkupDateList;
    private MyCustomAdapter listBaseAdapter;
    private ListView base;

    private CommonFunction cf;
    private CheckupDateInfo selectItem;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkupdatelist);

        // Read once when the page is created; the adapter and getReportData both index into this
        // list.
        checkupDateList = Databall.Share().checkupReportHelper.getDateList();

        ImageButton returnButton = (ImageButton) findViewById(R.id.ret);
        returnButton.setOnClickListener(returnToLastPage);


        base = (ListView) findViewById(R.id.base);
        listBaseAdapter = new MyCustomAdapter(this, R.layout.checkupdateitem, checkupDateList);
        base.setAdapter(listBaseAdapter);

        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                getReportData(position);
            }
        });
    }

    /**
     * Same row layout as CheckupDateList: a date plus a type label, where type 0 shows the
     * outpatient/emergency label and any other value shows the inpatient label.
     */
    public class MyCustomAdapter extends ArrayAdapter<CheckupDateInfo> {
        public MyCustomAdapter(Context context, int resourceId, ArrayList<CheckupDateInfo> objects) {
            super(context, resourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View item = getLayoutInflater().inflate(R.layout.checkupdateitem, parent, false);
            CheckupDateInfo item_detail = checkupDateList.get(position);

            TextView title = (TextView) item.findViewById(R.id.dateString);
            title.setText(item_detail.getErg_CheckinDate());
            // Position stored as a String tag and parsed back on click, because these clickable
            // text views take the tap before the list's item listener would get it.
            title.setTag(String.valueOf(position));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tPos = Integer.parseInt(v.getTag().toString());
                    getReportData(tPos);
                }
            });

            TextView tv_ergType = (TextView) item.findViewById(R.id.tv_ergType);
            if (item_detail.getErg_Type() == 0) {
                tv_ergType.setText("門急診");
            } else {
                tv_ergType.setText("住院");
            }

            tv_ergType.setTag(String.valueOf(position));
            tv_ergType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tPos = Integer.parseInt(v.getTag().toString());
                    getReportData(tPos);
                }
            });

            return item;
        }
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void callBackFunction(Bundle data) {
        super.callBackFunction(data);

    }


    private void getReportData(int position) {

        // Saved in a field so the callback below can read the entry's codes when it runs.
        selectItem = checkupDateList.get(position);
        showCover();


        // Fetches the report for the entry's exam code and check-in date; the outcome arrives only
        // through afterGetData.
        Databall.Share().checkupReportHelper.getCheckupReport(this, selectItem.getErg_Exmcode(), selectItem.getErg_CheckinDate(), new CheckupReportHelperV2.Callback() {
            @Override
            public void afterGetData(boolean success, String message) {

                // Removing the cover, navigating and showing alerts touch views, so they run on
                // the UI thread whichever thread calls afterGetData.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                       hideCover();
                        if (success) {
                            Intent intent = new Intent();
                            intent.setClass(context, CheckupReportV2.class);
                            intent.putExtra("ldb emdno", selectItem.getErg_Exmcode());
                            intent.putExtra("ldb repdate", selectItem.getErg_CheckinDate());
                            // The person id comes from the logged-in member rather than from an
                            // Intent extra.
                            intent.putExtra("id for persion", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                            startFMActivityForResult.launch(intent);
                        } else {
                            // On failure the helper's message is shown as it is, and the date list
                            // stays open.
                            showAlertDialog("檢驗報告", message);
                        }
                    }
                });
            }

        });

    }
}
