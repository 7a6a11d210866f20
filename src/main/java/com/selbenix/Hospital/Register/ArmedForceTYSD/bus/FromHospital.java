/*
 * Lists the latest estimated arrival for each bus line stopping at the hospital, taken from the
 * shared GetBusList's bus-stop array. The list is first drawn from data already loaded when the
 * screen is created. A Handler timer then refetches the stop data and rebuilds the adapter, first
 * at the next half-minute mark and then every 60 seconds, until onDestroy removes the callback.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.data.BusStopItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FromHospital extends FMActivate {
    private static final String TAG = "FromHospital";

    private ListView base;
    private MyCustomAdapter listViewAdapter;

    /**
     * The handler and runnable are fields so that onCreate and onDestroy can remove exactly this
     * posted callback.
     */
    private final Handler handler = new Handler();
    private final Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: updateTimer");
            updateData();

            // Rescheduling itself makes the refresh repeat every minute after the first run.
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);
        setFunctionTheme("最新經本院公車動態");
        base=findViewById(R.id.baseAccount);

        showData();

        // The first refresh is aligned to second 30 of a minute. At second 45 the delay is
        // 90-45=45, landing on :30 of the next minute; at second 10 it is 30-10=20.
        int seconds = Integer.valueOf(DateHelper.dateToString(Calendar.getInstance().getTime(), "ss"));
        int delaySeconds = (seconds>30)?(90-seconds):(30-seconds);
        handler.removeCallbacks(updateTimer);
        handler.postDelayed(updateTimer, delaySeconds * 1000L);
    }

    private void updateData() {
        showCover();
        // On success the adapter is rebuilt from the refreshed array. On failure the old list
        // stays and an alert is shown.
        Databall.Share().getBusList.getBusStopInfo(isSuccess -> runOnUiThread(() -> {
            hideCover();
            if (isSuccess) {
                showData();
            } else {
                showAlertDialog("公車動態", "抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-rescheduling runnable would keep posting and fetching after the
        // activity is gone.
        handler.removeCallbacks(updateTimer);
    }

    private void showData() {
        listViewAdapter = new MyCustomAdapter(context, R.layout.fromhospitalitem, Databall.Share().getBusList.getAllBusStopArray());
        base.setAdapter(listViewAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<BusStopItem> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<BusStopItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.fromhospitalitem, parent, false);

            BusStopItem mBusStopItem = getItem(position);
            //公車路線與站牌名稱
            TextView tv_routerDesc = row.findViewById(R.id.tv_routerDesc);
            tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", mBusStopItem.getLineNumber(), mBusStopItem.getRouterDesc()));
            //"約"字樣
            TextView tv_est = row.findViewById(R.id.tv_est);
            //  大時間
            TextView tv_arriveTime = row.findViewById(R.id.tv_arriveTime);
            //"分到院"或"到站"字樣
            TextView tv_arrived = row.findViewById(R.id.tv_arrived);

            String estTime = mBusStopItem.getArriveTime();
            // An arrived value of "0" means arriveTime holds an estimate in seconds, or the text
            // "null" when there is none. Any other arrived value shows arriveTime as given, with
            // the arrival suffix.
            if (mBusStopItem.getArrived().equals("0")) {
                if (estTime.equals("null")) {
                    tv_arriveTime.setText("無資訊");
                    tv_arrived.setText("");
                    tv_est.setText("");
                    tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", mBusStopItem.getLineNumber(), mBusStopItem.getRouterDesc()));
                    return row;
                }
                // Integer division turns seconds into whole minutes: 125 gives 2, and anything
                // under 60 gives 0, which shows the arriving label with no prefix or suffix.
                int estMinuteTime = Integer.valueOf(estTime) / 60;
                if (estMinuteTime == 0) {
                    tv_arriveTime.setText("進站中");
                    tv_arrived.setText("");
                    tv_est.setText("");
                    tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", mBusStopItem.getLineNumber(), mBusStopItem.getRouterDesc()));
                    return row;
                }
                //顯示分鐘數
                estTime = String.valueOf(estMinuteTime);
                tv_arrived.setText("分到院");
            } else {
                tv_arrived.setText("到站");
            }

            /* 路線號碼+名稱 */
            tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", mBusStopItem.getLineNumber(), mBusStopItem.getRouterDesc()));
            //"約"字樣
            tv_est.setText("約");
            //估計到站時間(分鐘或時間)
            if (estTime.length() >= 4) {
                tv_arriveTime.setTextSize(70);
            }
            if (estTime.length() >= 5) {
                tv_arriveTime.setTextSize(60);
            }
            // indexOf finds estTime anywhere inside this comma-separated text. A status phrase
            // from the list therefore shows without the prefix and suffix labels.
            if ("尚未發車,交管不停靠,末班車已過,今日未營運".indexOf(estTime) > -1) {
                tv_est.setText("");
                tv_arrived.setText("");
            }
            tv_arriveTime.setText(estTime);

            return row;
        }
    }
}
