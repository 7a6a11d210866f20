/*
 * Shows a health-check report for the work number passed in the intent, split into tabs: a
 * doctor's advice tab and up to ten data groups. Each tab is an ImageButton in the bottom bar
 * whose tag is a number from 1001 to 1011, and the tag alone decides what is loaded. onCreate
 * loads the report and leaves through a dialog when nothing usable was read; otherwise it picks
 * the first tab that has data and marks its button selected. changeData handles a tab button's
 * view, keeping nowSelectTag in step with the one selected button and swapping the ListView
 * adapter. Two inner adapters draw the rows, one for a group's data items and one for the advice
 * fields.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.data.InspectionDataItem;
import com.dradetor.mobile.register.common.libary.data.InspectionReportData;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;

import java.util.ArrayList;

public class InspectionReportV2 extends FMActivate {
    private String ebd_WorkNo;
    private InspectionReportData inspectionReportData;
    private ArrayList<InspectionDataItem> inspectionDataItem;
    private LinearLayout btmArea;
    private int nowSelectTag;
    private int startIndex;
    private ListView base;
    private ImageButton hrav4Btn;
    private String[] doctorAdviceTitle, doctorAdviceName;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.inspection_report_list);
        btmArea = findViewById(R.id.functionLayout);
        // The work number is read under the key "edb work no" and passed unchanged to both the
        // report loader and the Hrav4Create screen.
        ebd_WorkNo = getIntent().getExtras().getString("edb work no");

        ImageButton retButton = findViewById(R.id.ret);
        retButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { backToMenu(); }
        });

        hrav4Btn = findViewById(R.id.checkHraV4Btn);

        // Visibility of the extra button is decided once, at creation, from the shared report
        // helper.
        if (Databall.Share().inspectionReportHelper.isHraV4()) {
            hrav4Btn.setVisibility(View.VISIBLE);
        } else {
            hrav4Btn.setVisibility(View.GONE);
        }
        hrav4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, Hrav4Create.class);
                intent.putExtra("edb work no", ebd_WorkNo);
                startFMActivityForResult.launch(intent);
                Log.d("TAG", "onClick: aaa");
            }
        });

        // These two arrays are parallel: the label at index i is shown beside the advice value
        // stored under the key at index i, so they must keep the same length and order.
        doctorAdviceTitle = new String[]{"病歷號", "體檢日期", "體檢序號", "資料流水號"};
        doctorAdviceName = new String[]{"ECO_MEDNO", "ECO_LOOKDT", "ECO_SEQ", "ECO_COMSEQ"};

        inspectionReportData = new InspectionReportData(this, ebd_WorkNo);
        if (!inspectionReportData.isAvailable()) {
            // Tag 999 makes the dialog's button return to the menu, and the early return leaves
            // base unset, so no list is ever filled.
            showAlertDialog("體檢報告", "所讀取到的資訊與所選擇的體檢代號不符，請重新選擇，造成不便還請見諒。謝謝", 999);
            return;
        }

        // The screen is only useful if at least one of the two sources has content; when both are
        // empty it leaves the same way.
        if (!inspectionReportData.isDataAvailable() && !inspectionReportData.isDoctorAdviceAvailable()) {
            showAlertDialog("體檢報告", "所讀取到的資訊不論是醫師總評或是體檢資訊都沒有資料，請重新選擇其他日期，造成不便還請見諒。謝謝", 999);
            return;
        }

        base = findViewById(R.id.base);

        // Tag 1001 is the doctor's advice tab; tags 1002..1011 map to data groups 1..10
        if (inspectionReportData.isDoctorAdviceAvailable()) {
            nowSelectTag = startIndex = 1001;
            reloadDoctorAdvice();
        } else if (inspectionReportData.isDataAvailable()) {
            // -1 means no tab has been chosen yet; it stays -1 only if the loop below finds no
            // group.
            nowSelectTag = -1;

            ImageButton imageButton = (ImageButton) btmArea.findViewWithTag("1001");
            imageButton.setVisibility(View.GONE);

            // Each group 1 to 10 without data hides its button (tag i + 1001), and the first group
            // with data becomes the start tab; e.g. groups 1 and 2 empty and 3 present hides 1002
            // and 1003 and sets nowSelectTag to 1004.
            boolean isStart=false;
            for(int i=1;i < 11;++i)
            {
                if (inspectionReportData.getDataByGroup().get("" + i) == null) {
                    imageButton = (ImageButton) btmArea.findViewWithTag("" + (i + 1001));
                    imageButton.setVisibility(View.GONE);
                }
                else if (!isStart)
                {
                    isStart=true;
                    startIndex = nowSelectTag = i + 1001;
                }
            }

            if (nowSelectTag == -1) {
                showAlertDialog("體檢報告", "所讀取到的資訊不論是醫師總評或是體檢資訊都沒有資料，可能是解析錯誤，請重新選擇其他日期，造成不便還請見諒。謝謝");
            }
            else
                reloadData(nowSelectTag);
        }

        // Highlights the starting tab, which is 1001 when advice exists; it is skipped at -1,
        // where no tab was chosen.
        if (nowSelectTag != -1) {
            ImageButton imageButton = (ImageButton) btmArea.findViewWithTag("" + nowSelectTag);
            imageButton.setSelected(true);
        }
    }

    public void changeData(View view) {
        // Tag 1001 is the advice tab; any other tag maps to group tag - 1001, so tag 1005 reads
        // group "4".
        int viewTag = Integer.parseInt(view.getTag().toString());

        if (viewTag == 1001) {
            if (!inspectionReportData.isDoctorAdviceAvailable()) {
                // Tag 0 only closes the dialog, leaving the current tab shown.
                showAlertDialog("體健報告", "醫師總評沒有資料，請重新選擇，謝謝", 0);
                return;
            }

            // Tapping the tab already shown does nothing; otherwise the old button is deselected
            // before the new one is selected, so exactly one stays highlighted.
            if (nowSelectTag == viewTag) return;

            ((ImageButton) btmArea.findViewWithTag("" + nowSelectTag)).setSelected(false);
            ((ImageButton) view).setSelected(true);
            nowSelectTag = viewTag;
            reloadDoctorAdvice();
        } else {
            if (inspectionReportData.getDataByGroup().get("" + (viewTag - 1001)) == null) {
                showAlertDialog("體健報告", "本項次沒有資料，請重新選擇，謝謝", 0);
                return;
            }

            if (nowSelectTag == viewTag) return;

            ((ImageButton) btmArea.findViewWithTag("" + nowSelectTag)).setSelected(false);
            ((ImageButton) view).setSelected(true);
            nowSelectTag = viewTag;
            reloadData(viewTag);
        }
    }

    /**
     * Only tag 999 leaves the screen after the button is pressed; any other tag just dismisses the
     * dialog.
     */
    public void showAlertDialog(String title, String message, final int tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (tag == 999) backToMenu();
                    }
                });

        builder.show();
    }

    private void reloadData(int viewIndex) {
        // The tag is turned back into the group key string and the list is kept in a field; a new
        // adapter is set on each switch.
        inspectionDataItem = inspectionReportData.getDataByGroup().get(
                "" + (viewIndex - 1001));
        base.setAdapter(new MyCustomDataAdapter(this,
                R.layout.inspection_report_item_type1, inspectionDataItem));
    }

    private void reloadDoctorAdvice() {
        // The array only sets the row count, titles plus one, giving five rows; its entries stay
        // null because the adapter reads the report data by position.
        String[] s = new String[doctorAdviceTitle.length + 1];
        base.setAdapter(new MyCustomDoctorAdviceAdapter(this,
                R.layout.inspection_report_item_type1, s));
    }

    public class MyCustomDataAdapter extends ArrayAdapter<InspectionDataItem> {
        private final ArrayList<InspectionDataItem> inspectionDateList;

        public MyCustomDataAdapter(Context context, int textViewResourceId,
                                   ArrayList<InspectionDataItem> InspectionDataList) {
            super(context, textViewResourceId, InspectionDataList);
            this.inspectionDateList = InspectionDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            LayoutInflater inflater = getLayoutInflater();
            InspectionDataItem inspectionDataItem = inspectionDateList
                    .get(position);

            // An index of -1 marks a separator entry, drawn with its own layout and no text.
            if (inspectionDataItem.getIndex() == -1) {
                return inflater.inflate(R.layout.inspection_report_item_spliter,
                        parent, false);
            }

            // A new row is inflated on every call; convertView is not reused.
            row = inflater.inflate(R.layout.inspection_report_item_type1,
                    parent, false);
            ((TextView) row.findViewById(R.id.titleString))
                    .setText(inspectionDataItem.getName());

            // A value spelled "null" in any case leaves the value field as laid out, and an index
            // of 999 draws the value in red.
            if (!inspectionDataItem.getValue().equalsIgnoreCase("null")) {
                TextView textView = row.findViewById(R.id.dataString);
                textView.setText(inspectionDataItem.getValue());

                if (inspectionDataItem.getIndex() == 999)
                    textView.setTextColor(Color.RED);
            }

            return row;
        }
    }

    public class MyCustomDoctorAdviceAdapter extends ArrayAdapter<String> {
        public MyCustomDoctorAdviceAdapter(Context context, int resource,
                                           String[] strings) {
            super(context, resource, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            LayoutInflater inflater = getLayoutInflater();

            // Positions 0 to 3 take label and key from the parallel arrays; the last position
            // shows the ECO_COMMENT value in the second layout, which has no title.
            if (position < doctorAdviceName.length) {
                InspectionDataItem inspectionDataItem = inspectionReportData
                        .getDoctorAdviceList().get(doctorAdviceName[position]);

                row = inflater.inflate(R.layout.inspection_report_item_type1,
                        parent, false);
                ((TextView) row.findViewById(R.id.titleString))
                        .setText(doctorAdviceTitle[position]);
                ((TextView) row.findViewById(R.id.dataString))
                        .setText(inspectionDataItem.getValue());
            } else {
                InspectionDataItem inspectionDataItem = inspectionReportData
                        .getDoctorAdviceList().get("ECO_COMMENT");

                row = inflater.inflate(R.layout.inspection_report_item_type2,
                        parent, false);
                ((TextView) row.findViewById(R.id.dataString))
                        .setText(inspectionDataItem.getValue());
            }

            return row;
        }
    }
}
