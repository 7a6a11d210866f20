/*
 * Shows the blood-sugar records of the target currently selected in ThreeHypersHelper as a
 * day-by-day list in getSortedBs order, with quick jumps to today, a week back or a month back.
 * onStart does all the wiring each time the fragment starts, and finds the views through the host
 * activity. That activity must be a DailyList, because the saved list position is read from it and
 * written to it. Tapping a value button replaces this fragment with
 * DailyListBSUpdateOrInsertFragment, passing the period index and the row position. Deleting a row
 * removes that day from the target, uploads the data and refills the list.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.DailyList;
import com.dradetor.mobile.register.common.libary.DateTool;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BP;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.ThreeHypersHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 檢視個人在某個區段時間血糖的資料
 *
 */
public class DailyListBSFragment extends Fragment {
    private static final String TAG = "DailyListBSFragment";

    /**
     * The eight measuring periods of a day, in slot order: ordinal + 1 is the s1..s8 field of BP.BS.
     */
    public enum BSMeasurePeriod {
        beforeBreakfast("早餐前"),
        afterBreakfast("早餐後"),
        beforeLunch("午餐前"),
        afterLunch("午餐後"),
        beforeDinner("晚餐前"),
        afterDinner("晚餐後"),
        beforeSleep("睡前"),
        threeAM("凌晨三點");

        /**
         * The label is sent as PeriodDesc to the update fragment alongside the period index.
         */
        private final String desc;

        BSMeasurePeriod(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    // One value button per period, in BSMeasurePeriod order.
    private static final int[] BS_VALUE_IDS = {R.id.bt_updateBSValue1, R.id.bt_updateBSValue2,
            R.id.bt_updateBSValue3, R.id.bt_updateBSValue4, R.id.bt_updateBSValue5,
            R.id.bt_updateBSValue6, R.id.bt_updateBSValue7, R.id.bt_updateBSValue8};

    private ApplicationShare share;
    private TargetInfo targetInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. All later lookups go through getActivity(), not
        // through v.
        View v = inflater.inflate(R.layout.dailylistbsfragment, null);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // share and targetInfo are read again on every start, so a target chosen elsewhere since
        // the last start is picked up.
        share = (ApplicationShare) getActivity().getApplication();
        targetInfo = share.threeHypersHelper.getNowSelectTarget();
        // With no records, the method stops after the alert, so the date buttons, quick jumps and
        // list are all left unwired.
        if (targetInfo.getBs() == null || targetInfo.getBs().size() == 0) {
            this.showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }

        // get(size - 1) needs at least one entry, which the empty check above guarantees.
        String lastDate = targetInfo.getSortedBs().get(targetInfo.getSortedBs().size() - 1);
        String firstDate = targetInfo.getSortedBs().get(0);

        Button firstDateBTN = (Button) getActivity().findViewById(R.id.bt_fromDate);
        firstDateBTN.setText(DateTool.toShowString(firstDate));
        Button lastDateBTN = (Button) getActivity().findViewById(R.id.bt_toDate);
        lastDateBTN.setText(DateTool.toShowString(lastDate));

        Button btToday = (Button) getActivity().findViewById(R.id.bt_today);
        btToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListFrom(Calendar.getInstance());
            }
        });

        Button btLastWeek = (Button) getActivity().findViewById(R.id.bt_lastWeek);
        btLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Going back seven days crosses month and year boundaries as Calendar.add handles
                // them.
                cal.add(Calendar.DAY_OF_MONTH, -7);
                showListFrom(cal);
            }
        });

        Button btLastMonth = (Button) getActivity().findViewById(R.id.bt_lastMonth);
        btLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // A month back clamps to the shorter month's last day when the current day does
                // not exist in it, following Calendar.add rules.
                cal.add(Calendar.MONTH, -1);
                showListFrom(cal);
            }
        });

        final ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), sortedList()));
        // Only the idle state is saved, so DailyList keeps the position where scrolling came to
        // rest, and a later onStart restores it.
        lv_DailyList.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int firstPosition = lv_DailyList.getFirstVisiblePosition();
                    ((DailyList) getActivity()).setCurrentListViewPosition(firstPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Zero is the default, so restoring is skipped for it. Any other stored position is
        // applied after the adapter is set.
        if (((DailyList) getActivity()).getCurrentListViewPosition() != 0)
            lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());
    }

    /**
     * Rows in getSortedBs order (newest first), the order getBS(position) and the update
     * fragment's ListItemPosition use.
     */
    private ArrayList<BP.BS> sortedList() {
        // Builds one BS per sorted date key by looking each one up in getBs(), so row index and
        // getBS(position) refer to the same record.
        ArrayList<BP.BS> listBSArrayList = new ArrayList<>();
        for (String sortedDate : targetInfo.getSortedBs()) {
            listBSArrayList.add(targetInfo.getBs().get(sortedDate));
        }
        return listBSArrayList;
    }

    /**
     * Shows the list again from the first record dated on or before the given day.
     */
    private void showListFrom(Calendar cal) {
        // The day is formatted and parsed back as yyyyMMdd to drop the time of day, so the
        // comparison below works on whole days.
        String cutting = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        Date cuttingDate = DateTool.stringToDate(cutting, "yyyyMMdd");
        int position;
        // The loop expects the records newest first and stops at the first one dated on or before
        // the cut day. For example, records on days 20, 15 and 9 with a cut day of 12 stop at
        // position 2. If no record qualifies, position ends equal to the record count.
        for (position = 0; position < targetInfo.getSortedBs().size(); position++) {
            Date date = DateTool.stringToDate(targetInfo.getBS(position).getD(), "yyyyMMdd");
            if (date.compareTo(cuttingDate) <= 0) {
                break;
            }
        }
        ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
        // A fresh adapter rebuilt from the current target data replaces the old one before the
        // selection is made.
        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), sortedList()));
        lv_DailyList.setSelection(position);
    }

    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog cannot be cancelled, so the neutral button is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * One row per day: the date, a delete button and one value button per measuring period.
     */
    public class DailyAdapter extends BaseAdapter {
        private final ArrayList<BP.BS> list;
        private final Context context;

        public DailyAdapter(Context context, ArrayList<BP.BS> tlist) {
            this.list = tlist;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the alpha and
            // listeners set below never carry over from a recycled row.
            final BP.BS dailyListBSItem = list.get(position);
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(R.layout.dailylistbsitem, null);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.bt_deleteBSRecord);
            // The click reads the position back from the tag and looks the record up on the live
            // target rather than using this row's captured item.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // getBS(position) matches this list's row only while both follow getSortedBs
                    // order, which sortedList keeps.
                    final BP.BS item = share.threeHypersHelper.getNowSelectTarget().getBS(position);
                    String tMessage = String.format("請問是否確定刪除%s的血糖資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。",
                            DateTool.dateToString(DateTool.stringToDate(item.getD(), "yyyyMMdd"), "yyyy-MM-dd"));
                    new AlertDialog.Builder(context)
                            .setTitle("刪除每日健康紀錄")
                            .setMessage(tMessage)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by date key and uploads, then refills this same list
                                    // in place so that notifyDataSetChanged redraws without a new
                                    // adapter.
                                    share.threeHypersHelper.getNowSelectTarget().deleteBS(item.getD());
                                    share.threeHypersHelper.uploadData();
                                    list.clear();
                                    list.addAll(sortedList());
                                    DailyAdapter.this.notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(false)
                            .show();
                }
            });
            // 顯示日期
            TextView tv_Date = (TextView) view.findViewById(R.id.tv_dailyTitle);
            tv_Date.setText(DateTool.toShowString(dailyListBSItem.getD()));

            // Slots s1 to s8 in BSMeasurePeriod order. The loop runs to BSVALUE_COUNT and indexes
            // both this array and BS_VALUE_IDS.
            float[] values = {dailyListBSItem.getS1(), dailyListBSItem.getS2(), dailyListBSItem.getS3(),
                    dailyListBSItem.getS4(), dailyListBSItem.getS5(), dailyListBSItem.getS6(),
                    dailyListBSItem.getS7(), dailyListBSItem.getS8()};
            for (int i = 0; i < ThreeHypersHelper.BSVALUE_COUNT; i++) {
                Button valueButton = (Button) view.findViewById(BS_VALUE_IDS[i]);
                valueButton.setTag(position);
                valueButton.setOnClickListener(updateBSValueClick);
                // A value of zero or less counts as empty. The button keeps its layout text and is
                // dimmed to TEXTALPHA instead.
                if (values[i] > 0) {
                    valueButton.setText(String.valueOf(values[i]));
                } else {
                    valueButton.setAlpha(ThreeHypersHelper.TEXTALPHA);
                }
            }

            return view;
        }
    }

    /**
     * One listener serves all eight value buttons. The period is found by matching the view ID
     * against BS_VALUE_IDS, and the row comes from its tag.
     */
    private final View.OnClickListener updateBSValueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // The selected state is toggled rather than set, so each tap flips it relative to its
            // previous state.
            bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
            ImageButton showWebChartBtm = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
            showWebChartBtm.setSelected(false);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DailyListBSUpdateOrInsertFragment updateBSItemFragment = new DailyListBSUpdateOrInsertFragment();
            Bundle b = new Bundle();
            ((DailyList) getActivity()).setCurrentListViewPosition((int) v.getTag());
            for (int period = 0; period < BS_VALUE_IDS.length; period++) {
                // For example, a tap on bt_updateBSValue3 matches period 2 and sends Period 2 with
                // the beforeLunch label. A view missing from the array leaves the bundle empty.
                if (v.getId() == BS_VALUE_IDS[period]) {
                    b.putInt("Period", period);
                    b.putString("PeriodDesc", BSMeasurePeriod.values()[period].getDesc());
                    b.putInt("ListItemPosition", (int) v.getTag());
                }
            }
            updateBSItemFragment.setArguments(b);
            // Replaces whatever occupies replaceFragment. The transaction is not added to the back
            // stack.
            ft.replace(R.id.replaceFragment, updateBSItemFragment);
            ft.commit();
        }
    };

}
