/*
 * Shows one checkup report as a list split into groups that the user picks with buttons in the
 * bottom bar. onCreate reads the exam number, report date and id from the intent and builds a
 * CheckupReportData. It then hides the buttons of empty groups and preselects the first group that
 * has data. changeData switches groups, and reloadData rebinds the list with a new
 * MyCustomDataAdapter. The button for group n has the tag n+1001, and nowSelectTag holds the tag
 * of the highlighted button, so switching and highlighting both depend on that offset.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.data.CheckupDataItem;
import com.dradetor.mobile.register.common.libary.data.CheckupReportData;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;

import java.util.ArrayList;

public class CheckupReportV2 extends FMActivate {
    private ListView base;
    private String ldb_emdno;
    private String ldb_repdate;
    private ArrayList<CheckupDataItem> checkupDataItems;
    private String checkupReport_idNO;
    private CheckupReportData checkupReportData;
    /**
     * Tag of the highlighted bottom button, which is the group number plus 1001; it is -1 while
     * onCreate has not yet found a group with data.
     */
    private int nowSelectTag;
    private int startIndex;
    private LinearLayout btmArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkupreportlist);
        Intent newIntent = getIntent();
        Bundle extras = newIntent.getExtras();
        // The keys contain spaces and must match, character for character, the keys the caller put
        // into the intent.
        ldb_emdno = extras.getString("ldb emdno");
        ldb_repdate = extras.getString("ldb repdate");
        checkupReport_idNO = newIntent.getStringExtra("id for persion");
        btmArea = findViewById(R.id.functionLayout);

        ImageButton imgButton = (ImageButton) findViewById(R.id.ret);
        imgButton.setOnClickListener(returnToLastPage);
        checkupReportData = new CheckupReportData(this, ldb_emdno, ldb_repdate,
                checkupReport_idNO);
        // When the loaded report does not match the chosen exam, no list or buttons are set up;
        // the callback ignores userEnter, so the page finishes whatever the user picks.
        if (!checkupReportData.isAvailable()) {
            showAlertDialog("檢驗報告", "所讀取到的資訊與所選擇的檢驗代號不符，請重新選擇，造成不便還請見諒。謝謝",
                    new FMActivate.Callback() {
                        @Override
                        public void userSelect(boolean userEnter) {
                            finish();
                        }
                    });
            return;
        }


        base = (ListView) findViewById(R.id.base);
        /*
         *取得用來選擇組別的選項，沒有資料的組別隱藏其按鈕。
         */
        if (checkupReportData.isDataAvailable()) {
            nowSelectTag = -1;
            int i = 1;
            int total = btmArea.getChildCount();
            boolean foundFirst = false;
            // Groups are numbered from 1 and paired with button tags offset by 1001: with four
            // child buttons, groups "1" to "4" map to tags "1002" to "1005". A missing group hides
            // its button, and only the first group that is present sets nowSelectTag.
            for (i = 1; i <= total; i++) {
                if (checkupReportData.getDataByGroup().get(String.valueOf(i)) == null) {
                    ImageButton imageButton = (ImageButton) btmArea.findViewWithTag(String.valueOf(i + 1001));
                    imageButton.setVisibility(View.GONE);
                }else{
                    //自動選擇第一個
                    if(!foundFirst){
                        foundFirst=true;
                        startIndex= i+1001;
                        nowSelectTag = i+1001;
                    }
                }

            }
            // A value of -1 here means every group was null, so no adapter is set and the dialog
            // closes the page.
            if (nowSelectTag == -1) {
                showAlertDialog(
                        "檢驗報告",
                        "所讀取到的檢驗資訊都沒有資料，可能是解析錯誤，請重新選擇其他日期，造成不便還請見諒。謝謝",
                        new Callback() {

                            @Override
                            public void userSelect(boolean userEnter) {
                                finish();
                            }

                        });
            } else {
                reloadData(nowSelectTag);
            }
        }

        ImageButton defaultButton = (ImageButton) btmArea
                .findViewWithTag(String.valueOf(nowSelectTag));
        // 沒有可選的組別時不會有對應的按鈕
        if (defaultButton != null) {
            defaultButton.setSelected(true);
        }

    }

    // 設定返回鈕的監聽器
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    // 把此頁設定finish
    private void returnSelectPage() {
        finish();
    }


    /**
     * Handles a tap on a bottom group button: a tag such as "1003" parses to 1003, and 1003 - 1001
     * = 2 selects group "2". An empty group shows a dialog that finishes the whole page. Tapping
     * the button that is already selected does nothing, so the list is not rebuilt.
     */
    public void changeData(View view) {
        ImageButton imageButton = (ImageButton) view;
        int groupNo = Integer.parseInt(imageButton.getTag().toString());
        if (checkupReportData.getDataByGroup().get(String.valueOf(groupNo - 1001)) == null) {
            showAlertDialog("檢驗報告", "本項次沒有資料，請重新選擇，謝謝",
                    new FMActivate.Callback() {
                        @Override
                        public void userSelect(boolean userEnter) {
                            finish();
                        }
                    });
            return;
        }
        if (nowSelectTag != groupNo) {
            // The old button is looked up by the stored tag before nowSelectTag is overwritten,
            // which moves the highlight from the old button to the new one.
            ImageButton oriButton = (ImageButton) btmArea
                    .findViewWithTag(String.valueOf(nowSelectTag));
            oriButton.setSelected(false);
            imageButton.setSelected(true);
            nowSelectTag = groupNo;
            reloadData(groupNo);
        }
    }

    private void reloadData(int groupNo) {
        // Replaces the list adapter with a new one built from the group whose key is groupNo minus
        // 1001.
        checkupDataItems = checkupReportData.getDataByGroup().get(String.valueOf(groupNo - 1001));
        base.setAdapter(new MyCustomDataAdapter(this, R.layout.inspection_report_item_type1,checkupDataItems));
    }

    /**
     * The layout id passed to the constructor goes only to the superclass, because getView
     * inflates its own layouts.
     */
    public class MyCustomDataAdapter extends ArrayAdapter<CheckupDataItem> {

        private final ArrayList<CheckupDataItem> checkupDataList;

        public MyCustomDataAdapter(Context context, int txResourceId,ArrayList<CheckupDataItem> objects) {
            super(context, txResourceId, objects);
            this.checkupDataList = objects;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. Rows with index 999
         * show their value in red. A value equal to the text "null", in any letter case, leaves
         * the data field as the layout defines it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            CheckupDataItem item = checkupDataList.get(position);
            View row;
            // 特殊cell為-1的值是分隔欄。
            if (item.getIndex() == -1) {
                row = inflater.inflate(R.layout.inspection_report_item_spliter,
                        parent, false);
            } else {
                row = inflater.inflate(R.layout.inspection_report_item_type1,
                        parent, false);
                TextView tx = (TextView) row.findViewById(R.id.titleString);
                tx.setText(item.getName());
                if (!item.getValue().equalsIgnoreCase("null")) {
                    tx = (TextView) row.findViewById(R.id.dataString);
                    tx.setText(item.getValue());

                    if (item.getIndex() == 999) {
                        tx.setTextColor(Color.RED);
                    }
                }
            }
            return row;
        }
    }
}
