/*
 * Lists the BMI records of the target currently selected in the shared application state, one row
 * per date, and lets the user jump to a date, edit a record or delete one. onStart fetches the
 * target, fills the date-range buttons and the list, and wires the today, last-week and last-month
 * buttons. Each of those buttons scans the records for a position and hands it to
 * showListViewWithPositon. Row buttons either open DailyListBMIUpdateOrInsertFragment in place of
 * this one, or delete a record after confirmation and then rebuild the list and upload. The host
 * activity must be DailyList, which holds the remembered list position shared by scrolling,
 * editing and onStart.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BMI;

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
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BMI;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DailyListBMIFragment extends Fragment{
    private final static String TAG = "DailyListBMIFragment";
    
    /**
     * Both fields are set in onStart. The list rebuild and the jump buttons read targetInfo, so
     * none of them may run before onStart.
     */
    private ApplicationShare share;
    private TargetInfo targetInfo;

    /**
     * Shared click handler for the per-row update buttons. The clicked view's tag must be an
     * Integer row position, because it is unboxed twice. That position is saved in DailyList and,
     * when the view is the update button, passed to the edit fragment as ListItemPosition. With
     * any other view id the bundle stays empty.
     */
    private final View.OnClickListener updateBMIValueClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Flips the selected state of the activity's insert-or-update button each time a row
            // is opened.
            DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate).setSelected(!DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate).isSelected());
            androidx.fragment.app.FragmentManager fm=DailyListBMIFragment.this.getActivity().getSupportFragmentManager();
            FragmentTransaction ft=fm.beginTransaction();
            DailyListBMIUpdateOrInsertFragment fragment=new DailyListBMIUpdateOrInsertFragment();
            Bundle bundle=new Bundle();
            ((DailyList)(DailyListBMIFragment.this.getActivity())).setCurrentListViewPosition((int) v.getTag());
            if(v.getId()==R.id.bt_updateBMIValue){//更新資料
                //從列表中更新資料                                        
                bundle.putInt("ListItemPosition", (int) v.getTag());//把所需資料放入
            }
            fragment.setArguments(bundle);
            // Replace removes this fragment from the container, and no back-stack entry is added
            // before the commit.
            ft.replace(R.id.replaceFragment,fragment);
            ft.commit();      
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters are applied. The child
        // views are looked up through the activity in onStart.
        return inflater.inflate(R.layout.dailylistbmifragment, null);
    }


    /**
     * Rebuilds the adapter from the target's current data and scrolls to listViewPosition. The
     * background thread only posts the work back to the UI thread. When this is called from a UI
     * handler, the rebuild therefore runs after that handler returns. A position equal to the row
     * count, as the date scans yield when nothing matches, is passed on unchanged.
     */
    public void showListViewWithPositon(final int listViewPosition){
        new Thread(new Runnable(){
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        ListView lv_DailyList=(ListView)getActivity().findViewById(R.id.lv_DailyList);
                        ArrayList<BMI> targetList = new ArrayList<BMI>();            
                        
                        // Rows follow the order of getSortedBmi, and each key is looked up in the
                        // getBmi map. Because the list is built fresh, it reflects any deletion
                        // made since the last build.
                        for(String key:DailyListBMIFragment.this.targetInfo.getSortedBmi()){                               
                            targetList.add(DailyListBMIFragment.this.targetInfo.getBmi().get(key));
                        }
                        
                        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), targetList));
                        lv_DailyList.setSelection(listViewPosition);    
                    }
                    
                });
            }
            
        }).start();
    };

    


    @Override
    public void onStart() {
        super.onStart();
        
        // Read on each start, so the fragment picks up whichever target is selected at that
        // moment.
        share=(ApplicationShare)getActivity().getApplication();
        targetInfo=share.threeHypersHelper.getNowSelectTarget();
        
        // With no records, only the alert is shown. The date buttons, jump buttons and list are
        // left unset.
        if(targetInfo.getBmi()==null || targetInfo.getBmi().size()==0){
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }
        
        // The list is non-empty here, so both indices are valid. A single record puts the same
        // date on both buttons.
        String lastDate=targetInfo.getSortedBmi().get(targetInfo.getSortedBmi().size()-1);//最後日期
        String firstDate=targetInfo.getSortedBmi().get(0);//第一天
        Button bt_fromDate = (Button)DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_fromDate);
        bt_fromDate.setText(DateTool.toShowString(firstDate));
        Button bt_toDate = (Button)DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_toDate);
        bt_toDate.setText(DateTool.toShowString(lastDate));
        
        ((Button)DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_today)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {      
                // Formats today as yyyyMMdd and parses it back. This drops the time of day, so a
                // record dated today compares equal rather than earlier.
                final Calendar c=java.util.Calendar.getInstance();
                SimpleDateFormat simpleDateFormatSd = new SimpleDateFormat ("yyyyMMdd");
                String targetDate=simpleDateFormatSd.format(c.getTime());
                Date date1=DateTool.stringToDate(targetDate, "yyyyMMdd");
                
                // Stops at the first index whose record date is on or before the target date. If
                // no record qualifies, the index ends equal to the record count. Example: with
                // records at indices 0, 1 and 2 dated two days after, one day before and ten days
                // before the target, the scan stops at 1.
                int targetListViewPositon = 0;
                for(targetListViewPositon=0;targetListViewPositon<DailyListBMIFragment.this.targetInfo.getSortedBmi().size();targetListViewPositon++){
                    Date date2=DateTool.stringToDate(DailyListBMIFragment.this.targetInfo.getBMI(targetListViewPositon).getD(), "yyyyMMdd");
                    if(date2.compareTo(date1)==-1 || date2.compareTo(date1)==0){
                        
                        break;
                    }
                }        
                
                showListViewWithPositon(targetListViewPositon);
        
            }
            
        });
        
        ((Button)DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_lastWeek)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Calendar c=java.util.Calendar.getInstance();
                // Subtracts seven from the day-of-month field only, keeping month and year as they
                // are, and the string is then parsed as yyyyMMdd. For example, on day 20 of a
                // month the target is day 13 of that month.
                String targetDate=String.format("%04d%02d%02d", c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DATE)-7);
                Date date1=DateTool.stringToDate(targetDate, "yyyyMMdd");
                int targetListViewPositon = 0;
                for(targetListViewPositon=0;targetListViewPositon<DailyListBMIFragment.this.targetInfo.getSortedBmi().size();targetListViewPositon++){
                    Date date2=DateTool.stringToDate(DailyListBMIFragment.this.targetInfo.getBMI(targetListViewPositon).getD(), "yyyyMMdd");
                    if(date2.compareTo(date1)==-1 || date2.compareTo(date1)==0){
                        
                        break;
                    }
                } 
                
                showListViewWithPositon(targetListViewPositon);
            }
            
        });
        
        ((Button)DailyListBMIFragment.this.getActivity().findViewById(R.id.bt_lastMonth)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {      
                final Calendar c=java.util.Calendar.getInstance();
                // Calendar.MONTH is zero-based and is used here without adding one. The formatted
                // month number is therefore the previous calendar month, with the same day of
                // month.
                String targetDate=String.format("%04d%02d%02d", c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
                Date date1=DateTool.stringToDate(targetDate, "yyyyMMdd");
                int targetListViewPositon = 0;
                for(targetListViewPositon=0;targetListViewPositon<DailyListBMIFragment.this.targetInfo.getSortedBmi().size();targetListViewPositon++){
                    Date date2=DateTool.stringToDate(DailyListBMIFragment.this.targetInfo.getBMI(targetListViewPositon).getD(), "yyyyMMdd");
                    if(date2.compareTo(date1)==-1 || date2.compareTo(date1)==0){
                        
                        break;
                    }
                }
                
                showListViewWithPositon(targetListViewPositon);
            }
            
        });
                            
        // Same rebuild as showListViewWithPositon, done directly because onStart already runs on
        // the UI thread.
        final ListView lv_DailyList=(ListView)getActivity().findViewById(R.id.lv_DailyList);
        
        ArrayList<BMI> targetList = new ArrayList<BMI>();            
        
        for(String key:targetInfo.getSortedBmi()){                               
            targetList.add(targetInfo.getBmi().get(key));
        }
        
        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), targetList));
        lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }    
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is saved in DailyList only when scrolling stops, so a
                // later onStart can restore it.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//滑動暫停時
                    int currentListViewPosition=lv_DailyList.getFirstVisiblePosition();
                    ((DailyList)(DailyListBMIFragment.this.getActivity())).setCurrentListViewPosition(currentListViewPosition);
                }
            }
        });
        
        // Zero is the list's own starting position, so restoring is skipped for it.
        if(((DailyList)(getActivity())).getCurrentListViewPosition()!=0){
            lv_DailyList.setSelection(((DailyList)(getActivity())).getCurrentListViewPosition());
        }
    }


    /**
     * Adapter over a snapshot list. Row positions are indices into that list, and the delete
     * handler also uses them as indices into the target's getBMI.
     */
    public class DailyAdapter extends BaseAdapter{
        private final ArrayList<BMI> list;
        private final Context context;
        public DailyAdapter(Context context,ArrayList<BMI> list){
            this.list=list;
            this.context=context;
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
            // The row position doubles as the id, so ids are not stable across a rebuild.
            return position;
        }
    
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {               
            // A new row is inflated on every call and convertView is ignored. No recycled view can
            // carry tags or listeners from another row.
            final BMI dailyListBMIItem=list.get(position);                
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dailylistbmiitem, null);
            
            ImageButton bt_deleteBMIRecord=(ImageButton)rowView.findViewById(R.id.bt_deleteBMIRecord);
            // The position is stored in the tag and read back at click time.
            bt_deleteBMIRecord.setTag( position);
            bt_deleteBMIRecord.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Re-reads the record from the shared helper by index instead of using the
                    // captured item. Its date string is kept because deleteBMI takes it as the
                    // key.
                    BMI dailyListBMIItem=share.threeHypersHelper.getNowSelectTarget().getBMI((int) v.getTag() );
                    String showDate=DateTool.dateToString(DateTool.stringToDate(dailyListBMIItem.getD(), "yyyyMMdd"), "yyyy-MM-dd");
                    final String deleteDate=dailyListBMIItem.getD();
                    String message=String.format("請問是否確定刪除%s", showDate)+"的BMI資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。";
                    // setCancelable(false) means only the two buttons close the dialog, and the
                    // cancel button does nothing else.
                    new AlertDialog.Builder(context)
                    .setTitle("刪除每日健康紀錄")
                    .setMessage(message)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) { 
                            //刪除動作
                            share.threeHypersHelper.getNowSelectTarget().deleteBMI(deleteDate);
                            // The rebuild is posted to run after this handler, at the deleted
                            // row's old position, so the row that moved up into that slot is
                            // shown. uploadData is called right after the rebuild is requested.
                            showListViewWithPositon(position);
                            share.threeHypersHelper.uploadData();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    }).setCancelable(false)
                    .show();
                }
                
            });
            
            TextView tv_dailyTitle=(TextView)rowView.findViewById(R.id.tv_dailyTitle); 
            tv_dailyTitle.setText(DateTool.toShowString(dailyListBMIItem.getD()));
            
            // This button gets the shared update handler and its row position as tag. The variable
            // is then reused for four display buttons that show getH, getB, getBMI and getW as
            // text and have no listeners.
            Button bt_updateBMIValue =(Button)rowView.findViewById(R.id.bt_updateBMIValue);
            bt_updateBMIValue.setOnClickListener(updateBMIValueClick);
            bt_updateBMIValue.setTag(position);
            
            bt_updateBMIValue =(Button)rowView.findViewById(R.id.bt_BMIhtUpdate);
            bt_updateBMIValue.setText(String.valueOf(dailyListBMIItem.getH()));
            
            bt_updateBMIValue =(Button)rowView.findViewById(R.id.bt_BMIbwUpdate);
            bt_updateBMIValue.setText(String.valueOf(dailyListBMIItem.getB()));
            
            bt_updateBMIValue =(Button)rowView.findViewById(R.id.bt_BMIbmiUpdate);
            bt_updateBMIValue.setText(String.valueOf(dailyListBMIItem.getBMI()));
            
            bt_updateBMIValue =(Button)rowView.findViewById(R.id.bt_BMIwaistUpdate);
            bt_updateBMIValue.setText(String.valueOf(dailyListBMIItem.getW()));
            
            return rowView;
        }
        
    }
    
    /**
     * Non-cancelable dialog whose single neutral button only dismisses it. onStart uses it when
     * there is no BMI data.
     */
    private void showAlertMessage(String title,String message){   
        AlertDialog.Builder  dialog=new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);        
        dialog.setMessage(message);    
        dialog.setNeutralButton("確定", new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which) {
                
            }    
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    
}
