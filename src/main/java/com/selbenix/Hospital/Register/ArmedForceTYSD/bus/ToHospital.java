/*
 * Shows the per-stop dynamic status of one bus line, whose id arrives as the BusID intent extra.
 * The line's direction lists are read from the shared GetBusList map keyed by line number.
 * showData picks the selected direction, labels the two direction tabs by each direction's last
 * stop and rebuilds the list; directionClick switches direction. A Handler timer refetches the
 * line's data at the next half-minute mark and then every 60 seconds, rebuilding the list on
 * success, until onDestroy removes it.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetBusList;
import com.dradetor.mobile.register.common.libary.v2.data.BusDynamicDetailItem;
import com.dradetor.mobile.register.common.libary.v2.data.BusDynamicItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ToHospital extends FMActivate {
    private static final String TAG = "ToHospital";
    /**
     * Intent extra key under which BusMenu passes the line number.
     */
    public static final String BusID = "BusID";

    private ListView base;
    private MyCustomAdapter listViewAdapter;
    private String mBusIDString;
    /**
     * Index into the line's direction list. It starts at 0, the direction shown on the go tab.
     */
    private int mDirectionSelectIndex;
    /**
     * View id of the currently selected direction tab, so the next click can clear its selected
     * state.
     */
    private int mLastSelectID;

    private final Handler handler = new Handler();
    private final Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: updateTimer");
            updateData();

            handler.postDelayed(this, 60000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tohospital);

        Intent intentFrom = getIntent();
        mBusIDString = intentFrom.getStringExtra(BusID);
        // The line number is also the map key in showData, so this screen relies on data for that
        // line already being loaded before launch.
        setFunctionTheme(mBusIDString + " 公車動態");

        base = findViewById(R.id.base);
        mDirectionSelectIndex = 0;
        mLastSelectID = R.id.directionGoTV;
        showData();

        // Same alignment as the stop list: the first refresh falls on second 30, so at second 50
        // the delay is 90-50=40.
        int seconds = Integer.valueOf(DateHelper.dateToString(Calendar.getInstance().getTime(), "ss"));
        int delaySeconds = (seconds>30)?(90-seconds):(30-seconds);
        handler.removeCallbacks(updateTimer);
        handler.postDelayed(updateTimer, delaySeconds * 1000L);
    }

    private void updateData() {
        showCover();
        Databall.Share().getBusList.getBusDynamicInfoWithBusId(mBusIDString, new GetBusList.BusStopCallback() {
            @Override
            public void getBusDynamicInfoDidFinish(boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        // Success alone is not enough; the line map must also exist, because
                        // showData dereferences it.
                        if (isSuccess && Databall.Share().getBusList.getBusDynamicInfoByLineNumber() != null) {
                            showData();
                        } else {
                            showAlertDialog("公車動態", "抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling refresh so that no fetch or UI update follows destruction.
        handler.removeCallbacks(updateTimer);
    }

    public void directionClick(View view) {
        int id = view.getId();
        // A click on the tab that is already selected does nothing, which avoids a needless
        // rebuild.
        if(mLastSelectID != id) {
            ((TextView) findViewById(mLastSelectID)).setSelected(false);
            ((TextView) view).setSelected(true);
            mLastSelectID = id;
            // The tab's tag carries a number offset by 1001, so a tag of 1002 selects direction
            // index 1.
            mDirectionSelectIndex = Integer.valueOf(view.getTag().toString())- 1001;
            showData();
        }
    }

    @SuppressLint("DefaultLocale")
    private void showData() {
        ArrayList<BusDynamicItem> path = Databall.Share().getBusList.getBusDynamicInfoByLineNumber().get(mBusIDString);
        ConstraintLayout functionArea = findViewById(R.id.functionArea);
        TextView directionGoTV_Title = functionArea.findViewById(R.id.directionGoTV);
        TextView directionBackTV_Title = functionArea.findViewById(R.id.directionBackTV);
        // A line with a single direction hides the tab bar, so mDirectionSelectIndex stays at its
        // initial 0.
        if(path.size() == 1){
            functionArea.setVisibility(View.GONE);
            directionGoTV_Title.setText("");
            directionBackTV_Title.setText("");
        }else {
            // The go tab is marked selected only on the first build. Later rebuilds keep whatever
            // selection directionClick set.
            if(listViewAdapter == null) {
                directionGoTV_Title.setSelected(true);
            }
            int goArrayLength = path.get(0).getBusDynamicDetailItems().size();
            int backArrayLength = path.get(1).getBusDynamicDetailItems().size();
            // Each tab is labelled with the final stop name of its direction's stop list.
            String goPoint = path.get(0).getBusDynamicDetailItems().get(goArrayLength - 1).getBusStopName();
            String backPoint = path.get(1).getBusDynamicDetailItems().get(backArrayLength - 1).getBusStopName();
            directionGoTV_Title.setText(String.format(Locale.TAIWAN, "往%s", goPoint));
            directionBackTV_Title.setText(String.format(Locale.TAIWAN, "往%s", backPoint));
            functionArea.setVisibility(View.VISIBLE);
        }

        // The selected direction persists across timer refreshes because only directionClick
        // changes the index.
        ArrayList<BusDynamicDetailItem> currentArray = path.get(mDirectionSelectIndex).getBusDynamicDetailItems();
        listViewAdapter = new MyCustomAdapter(context, R.layout.tohospitalitem, currentArray);
        base.setAdapter(listViewAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<BusDynamicDetailItem> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<BusDynamicDetailItem> objects) {
            super (context, textViewResourceId, objects);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            int estArriveTime = 0;

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.tohospitalitem, parent, false);

            BusDynamicDetailItem busDynamicDetailItem = getItem(position);
            ImageView ivBusStatusImage = row.findViewById(R.id.iv_busStatusImage);
            TextView tv_arriveTime = row.findViewById(R.id.tv_arriveTime);
            TextView tv_busStopName = row.findViewById(R.id.tv_busStopName);
            ImageView ivTimeBackgroundImage = row.findViewById(R.id.iv_timeBackgroundImage);

            // estArriveTime stays 0 unless arrived is "0". Every check of it is paired with that
            // arrived test, so an arrived row is never treated as arriving.
            String estTime = busDynamicDetailItem.getArriveTime();
            if (busDynamicDetailItem.getArrived().equals("0")) {
                //小於60秒無顯示
                estArriveTime = Integer.valueOf(estTime) / 60;
            }

            // The image type chooses one of three image pairs, each with a separate arriving
            // variant. Any other type leaves the status image unset.
            switch (busDynamicDetailItem.getDisplayImageType()) {
                case 0:
                    if(busDynamicDetailItem.getArrived().equals("0") && estArriveTime == 0){
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus2002);
                    }else {
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus2001);
                    }
                    break;
                case 1:
                    if(busDynamicDetailItem.getArrived().equals("0") && estArriveTime == 0){
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus1902);
                    }else {
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus1901);
                    }
                    break;
                case 2:
                    if(busDynamicDetailItem.getArrived().equals("0") && estArriveTime == 0){
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus2102);
                    }else {
                        ivBusStatusImage.setBackgroundResource(R.mipmap.bus2101);
                    }
                    break;
            }

            // Stop names longer than eight characters get a smaller text size.
            if (busDynamicDetailItem.getBusStopName().length() > 8) {
                tv_busStopName.setTextSize(16);
            }

            if (busDynamicDetailItem.getArrived().equals("0")) {
                // The arriving case shows no time text and uses the bus2202 time background. It
                // returns early so the bus2201 default below is skipped.
                if (estArriveTime == 0) {
                    //進站中或即將進站文字與圖
                    tv_arriveTime.setText("");
                    ivTimeBackgroundImage.setBackgroundResource(R.mipmap.bus2202);
                    tv_busStopName.setText(busDynamicDetailItem.getBusStopName());
                    return row;
                }
                tv_arriveTime.setText(String.valueOf(estArriveTime) + " 分");
            } else {
                //已抵達
                tv_arriveTime.setText(busDynamicDetailItem.getArriveTime());
            }

            ivTimeBackgroundImage.setBackgroundResource(R.mipmap.bus2201);
            tv_busStopName.setText(busDynamicDetailItem.getBusStopName());

            return row;
        }
    }
}
