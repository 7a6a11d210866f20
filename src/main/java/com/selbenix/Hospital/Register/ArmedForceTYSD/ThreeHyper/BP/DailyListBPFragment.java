/*
 * Shows the blood pressure records of the currently selected target as a list with one row per
 * day, read from the ApplicationShare helper each time the fragment starts. onStart fills the from
 * and to date buttons. It wires the today, last-week and last-month buttons to rebuild the list
 * and jump to a cutoff row, and restores a scroll position kept by the DailyList activity. Each
 * row, built by DailyAdapter, shows morning and afternoon readings, a delete button that removes
 * that day after confirmation, and two edit buttons. The edit buttons save the row position in the
 * activity and swap in DailyListBPUpdateOrInsertFragment for the chosen period.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BP;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 檢視個人在某個區段時間血壓的資料
 *
 */
public class DailyListBPFragment extends Fragment {
    private static final String TAG = "DailyListBPFragment";

    /**
     * Both fields are assigned in onStart, before the adapter or any listener that reads them is
     * created.
     */
    private ApplicationShare share;
    private TargetInfo targetInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dailylistbpfragment, null);

        return v;
    }

    /**
     * Runs on every start, so the list, labels and listeners are rebuilt each time from the
     * helper's current target, which picks up edits made in the update fragment. Views are looked
     * up through the activity, which finds them once this fragment's view is attached, as it is by
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        share = (ApplicationShare) getActivity().getApplication();
        targetInfo = share.threeHypersHelper.getNowSelectTarget();
        // With no records the alert is shown and setup stops, so the buttons get no listeners and
        // the list gets no adapter.
        if (targetInfo.getBP() == null || targetInfo.getBP().size() == 0) {
            this.showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }

        // getSortedBp holds date strings; its last entry labels the to button and its first entry
        // labels the from button.
        String lastDate = targetInfo.getSortedBp().get(targetInfo.getSortedBp().size() - 1);
        String firstDate = targetInfo.getSortedBp().get(0);

        Button firstDateBTN = (Button) getActivity().findViewById(R.id.bt_fromDate);
        firstDateBTN.setText(DateTool.toShowString(firstDate));
        Button lastDateBTN = (Button) getActivity().findViewById(R.id.bt_toDate);
        lastDateBTN.setText(DateTool.toShowString(lastDate));

        Button btToday = (Button) getActivity().findViewById(R.id.bt_today);
        btToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date.compareTo returns exactly -1, 0 or 1, so the test means the record is on or
                // before today, and the loop stops at the first such record. Example: if the loop
                // sees records for the 10th, 5th and 1st of a month and today is the 7th, position
                // ends at 1. If no record qualifies, position ends at the list size.
                int position = 0;
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String todayString = sdf.format(cal.getTime());
                for (position = 0; position < targetInfo.getSortedBp().size(); position++) {
                    Date recordDate = DateTool.stringToDate(targetInfo.getBP(position).getD(), "yyyyMMdd");
                    Date todayDate = DateTool.stringToDate(todayString, "yyyyMMdd");
                    if (recordDate.compareTo(todayDate) == -1 || recordDate.compareTo(todayDate) == 0) {
                        break;
                    }
                }
                ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
                // The rebuilt list follows getSortedBp order, and the index found above is applied
                // to it as the row to scroll to.
                ArrayList<BP> listBPArrayList = new ArrayList<>();
                for (String sortedDate : targetInfo.getSortedBp()) {
                    listBPArrayList.add(targetInfo.getBP().get(sortedDate));
                }
                lv_DailyList.setAdapter(new DailyAdapter(getActivity(), listBPArrayList));
                lv_DailyList.setSelection(position);
            }
        });

        Button btLastWeek = (Button) getActivity().findViewById(R.id.bt_lastWeek);
        btLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = 0;
                Calendar cal = Calendar.getInstance();
                // Goes seven days back from now; Calendar carries the change across month and year
                // boundaries.
                cal.add(Calendar.DAY_OF_MONTH, -7);
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, hence the +1, so the formatted string is yyyyMMdd
                // like the record dates.
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                String oneWeekAgo = String.format("%04d%02d%02d", year, month, day);
                // Same search as the today button, with the cutoff one week ago.
                for (position = 0; position < targetInfo.getSortedBp().size(); position++) {
                    Date date = DateTool.stringToDate(targetInfo.getBP(position).getD(), "yyyyMMdd");
                    Date cuttingDate = DateTool.stringToDate(oneWeekAgo, "yyyyMMdd");
                    if (date.compareTo(cuttingDate) == -1 || date.compareTo(cuttingDate) == 0) {
                        break;
                    }
                }
                ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
                ArrayList<BP> listBPArrayList = new ArrayList<>();
                for (String sortedDate : targetInfo.getSortedBp()) {
                    listBPArrayList.add(targetInfo.getBP().get(sortedDate));
                }
                lv_DailyList.setAdapter(new DailyAdapter(getActivity(), listBPArrayList));
                lv_DailyList.setSelection(position);
            }
        });

        Button btLastMonth = (Button) getActivity().findViewById(R.id.bt_lastMonth);
        btLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = 0;
                Calendar cal = Calendar.getInstance();
                // Adding -1 month keeps the day of month where it exists and clamps it otherwise,
                // so the 31st becomes the 30th or the last day of February.
                cal.add(Calendar.MONTH, -1);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                String lastMonth = String.format("%04d%02d%02d", year, month, day);
                // Same search as the other range buttons, with the cutoff one month ago.
                for (position = 0; position < targetInfo.getSortedBp().size(); position++) {
                    Date date = DateTool.stringToDate(targetInfo.getBP(position).getD(), "yyyyMMdd");
                    Date cuttingDate = DateTool.stringToDate(lastMonth, "yyyyMMdd");
                    if (date.compareTo(cuttingDate) == -1 || date.compareTo(cuttingDate) == 0) {
                        break;
                    }
                }
                ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
                ArrayList<BP> listBPArrayList = new ArrayList<>();
                for (String sortedDate : targetInfo.getSortedBp()) {
                    listBPArrayList.add(targetInfo.getBP().get(sortedDate));
                }
                lv_DailyList.setAdapter(new DailyAdapter(getActivity(), listBPArrayList));
                lv_DailyList.setSelection(position);
            }
        });

        // Initial list in getSortedBp order, with no cutoff applied.
        ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
        ArrayList<BP> listBPArrayList = new ArrayList<>();
        for (String sortedDate : targetInfo.getSortedBp()) {
            listBPArrayList.add(targetInfo.getBP().get(sortedDate));
        }

        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), listBPArrayList));
        lv_DailyList.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is stored in the DailyList activity only when scrolling
                // settles, so the value is held outside this fragment when it is replaced and
                // started again.
                if (scrollState == SCROLL_STATE_IDLE) {
                   int firstPosition = lv_DailyList.getFirstVisiblePosition();
                    ((DailyList) getActivity()).setCurrentListViewPosition(firstPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // A saved position of 0 already matches the list's initial top, so only nonzero values are
        // restored; updateBPValueClick also stores a position before leaving.
        if (((DailyList)getActivity()).getCurrentListViewPosition() != 0)
            lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());
    }

    /**
     * The neutral button only lets the dialog dismiss by default, and setCancelable(false) makes
     * that button the only way to close it.
     */
    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

/**
 * Button Click Event
 */
    public void msgReNewClick(View v) {
        // Leaves this screen through the activity's back handling.
        getActivity().onBackPressed();
    }

    /**
     * Binds each BP in the given list to a row; the list is the one built in onStart or by a range
     * button, and a confirmed delete removes the entry from it directly.
     */
    public class DailyAdapter extends BaseAdapter {
        private final ArrayList<BP> list;
        private final Context context;

        public DailyAdapter(Context context, ArrayList<BP> tlist) {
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
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BP dailyListBPItem = list.get(position);
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not used, so no text from an
            // earlier row carries over into this one.
            View view = inflate.inflate(R.layout.dailylistbpitem, null);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.bt_deleteBPRecord);
            // Tags carry the position at bind time; after a delete, notifyDataSetChanged rebinds
            // the rows so their tags match the shortened list.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // The row position from the tag is looked up in this adapter's list. The
                    // record is then deleted by its date string getD, not by position.
                    BP dailyListBPItem = list.get(position);
                    // The stored yyyyMMdd date is reformatted as yyyy-MM-dd for the confirmation
                    // text.
                    String tMessage = String.format("請問是否確定刪除%s的血壓資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。",
                            DateTool.dateToString(DateTool.stringToDate(dailyListBPItem.getD(), "yyyyMMdd"), "yyyy-MM-dd"));
                    new AlertDialog.Builder(context)
                            .setTitle("刪除每日健康紀錄")
                            .setMessage(tMessage)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The model record is removed by date first, then the same row
                                    // is dropped from this adapter's list and the view refreshed,
                                    // and uploadData is called last.
                                    share.threeHypersHelper.getNowSelectTarget()
                                            .deleteBP(dailyListBPItem.getD());
                                    list.remove(position);
                                    DailyAdapter.this.notifyDataSetChanged();
                                    share.threeHypersHelper.uploadData();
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
            tv_Date.setText(DateTool.toShowString(dailyListBPItem.getD()));

            Button bt_updateBPValueMorning = (Button) view.findViewById(R.id.bt_updateBPValueMorning);
            // Both edit buttons share updateBPValueClick, which tells them apart by view id and
            // reads the row position from the tag.
            bt_updateBPValueMorning.setOnClickListener(updateBPValueClick);
            bt_updateBPValueMorning.setTag(position);

            Button bt_updateBPValueAfternoon = (Button) view.findViewById(R.id.bt_updateBPValueAfternoon);
            bt_updateBPValueAfternoon.setOnClickListener(updateBPValueClick);
            bt_updateBPValueAfternoon.setTag(position);
            // 給定值
            Button btMorningSUpdate = (Button) view.findViewById(R.id.bt_morningSUpdate);
            // Each value is written only when above zero; otherwise the button keeps the text from
            // the item layout.
            if (dailyListBPItem.getP1H() > 0) {
                btMorningSUpdate.setText(String.valueOf(dailyListBPItem.getP1H()));
            }
            Button btMorningDUpdate = (Button) view.findViewById(R.id.bt_morningDUpdate);
            if (dailyListBPItem.getP1L() > 0) {
                btMorningDUpdate.setText(String.valueOf(dailyListBPItem.getP1L()));
            }
            Button btMorningHUpdate = (Button) view.findViewById(R.id.bt_morningHUpdate);
            if (dailyListBPItem.getT1() > 0) {
                btMorningHUpdate.setText(String.valueOf(dailyListBPItem.getT1()));
            }

            Button btAfternoonSUpdate = (Button) view.findViewById(R.id.bt_afternoonSUpdate);
            if (dailyListBPItem.getP2H() > 0) {
                btAfternoonSUpdate.setText(String.valueOf(dailyListBPItem.getP2H()));
            }
            Button btAfternoonDUpdate = (Button) view.findViewById(R.id.bt_afternoonDUpdate);
            if (dailyListBPItem.getP2L() > 0) {
                btAfternoonDUpdate.setText(String.valueOf(dailyListBPItem.getP2L()));
            }
            Button btAfternoonHUpdate = (Button) view.findViewById(R.id.bt_afternoonHUpdate);
            if (dailyListBPItem.getT2() > 0) {
                btAfternoonHUpdate.setText(String.valueOf(dailyListBPItem.getT2()));
            }


            return view;
        }
    }

    /**
     * Toggles the insert or update button's selected state and clears the chart button's. It then
     * stores the row position in the activity so onStart can scroll back to it, and replaces the
     * container R.id.replaceFragment with an update fragment.
     */
    private final View.OnClickListener updateBPValueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
            ImageButton showWebChartBtm = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
            showWebChartBtm.setSelected(false);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DailyListBPUpdateOrInsertFragment updateBPItemFragment = new DailyListBPUpdateOrInsertFragment();
            Bundle b = new Bundle();
            ((DailyList) getActivity()).setCurrentListViewPosition((int) v.getTag());
            // Period is 早上 for the morning button and 下午 for the afternoon one, with the row
            // position as ListItemPosition. Only these two buttons register this listener, so one
            // of the two cases always fills the bundle.
            switch (v.getId()) {
                case R.id.bt_updateBPValueMorning:
                    b.putString("Period", "早上");
                    b.putInt("ListItemPosition", (int) v.getTag());
                    break;
                case R.id.bt_updateBPValueAfternoon:
                    b.putString("Period", "下午");
                    b.putInt("ListItemPosition", (int) v.getTag());
                    break;
            }
            updateBPItemFragment.setArguments(b);
            ft.replace(R.id.replaceFragment, updateBPItemFragment);
            // commit schedules the replacement rather than running it at once.
            ft.commit();
        }
    };

}
