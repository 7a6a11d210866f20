/*
 * Shows the bus menu. On creation it fetches bus-stop data through the shared GetBusList held by
 * Databall, then lists its menu items with one row per item. Tapping a row does one of two things:
 * it refetches stop data and opens FromHospital, or it fetches dynamic data for that row's line
 * number and opens ToHospital. Each network call has showCover before it and hideCover in its
 * callback, and every UI change from a callback is posted through runOnUiThread.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetBusList;
import com.dradetor.mobile.register.common.libary.v2.data.BusMenuItem;

import java.util.ArrayList;

public class BusMenu extends FMActivate {

    private ListView base;
    private MyCustomAdapter listBaseAdapter;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busmenu);
        setFunctionTheme();
        base=findViewById(R.id.baseAccount);

        // GetBusList is created once and kept on the Databall singleton, so the later bus screens
        // reuse this instance and the data it has loaded.
        if(Databall.Share().getBusList == null){
            Databall.Share().getBusList = new GetBusList(this);
        }

        showCover();
        Databall.Share().getBusList.getBusStopInfo(new GetBusList.BusInfoCallback() {
            @Override
            public void getBusStopInfoDidFinish(boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover ();
                        if (isSuccess) {
                            // The adapter is built only after a successful fetch, so the list
                            // stays empty while loading and after a failure.
                            listBaseAdapter = new MyCustomAdapter(context, R.layout.busmenu_item, Databall.Share().getBusList.getBusMenuItems());
                            base.setAdapter(listBaseAdapter);
                        } else {
                            // The dialog callback ignores okOrCancel, so either button leaves this
                            // screen after a failed fetch.
                            showAlertDialog("發生錯誤", "無法取得公車資訊", new Callback(){
                                @Override
                                public void userSelect(boolean okOrCancel) {
                                    // Return to main menu
                                    backToMenu();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs after a row click has shown the cover. ToHospital opens only on success and reads the
     * loaded data from the shared GetBusList; the intent carries just the line number.
     */
    private void getBusDynamicInfoWithBusId(final String mBusIDString){
        Databall.Share().getBusList.getBusDynamicInfoWithBusId(mBusIDString, new GetBusList.BusStopCallback() {
            @Override
            public void getBusDynamicInfoDidFinish(boolean isSuccess) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        if (isSuccess) {
                            Intent intentTo=new Intent();
                            intentTo.setClass( BusMenu.this
                                    , ToHospital.class);
                            intentTo.putExtra(ToHospital.BusID, mBusIDString);
                            startFMActivityForResult.launch(intentTo);
                        } else {
                            showAlertDialog("公車動態", "目前沒有該路線的公車動態資訊。");
                        }
                    }
                });
            }
        });
    }
    /**
     * Refetches stop data for the stop-info row. FromHospital is launched once the callback fires,
     * without consulting isSuccess, and shows whatever GetBusList then holds.
     */
    private void getBusStopInfo(){
        Databall.Share().getBusList.getBusStopInfo(new GetBusList.BusInfoCallback() {
            @Override
            public void getBusStopInfoDidFinish(boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover ();
                        Intent intentTo = new Intent();
                        intentTo.setClass(BusMenu.this, FromHospital.class);
                        startFMActivityForResult.launch(intentTo);
                    }
                });
            }
        });
    }

    public class MyCustomAdapter extends ArrayAdapter<BusMenuItem> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<BusMenuItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            ArrayList<BusMenuItem> tempArray;

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.busmenu_item, parent, false);

            // Items come from the shared GetBusList rather than getItem, so positions index the
            // same list the adapter was built from in onCreate.
            tempArray = Databall.Share().getBusList.getBusMenuItems();
            BusMenuItem busMenuItem = tempArray.get(position);

            TextView busLineTV = row.findViewById(R.id.busLineTV);
            // The item is stored as the view's tag so the click listener can recover it from the
            // clicked view without capturing position.
            busLineTV.setTag(busMenuItem);
            busLineTV.setText(busMenuItem.getTitle());
            if(position == 0) {
                busLineTV.setBackgroundResource(R.mipmap.bus_01_01);
            }else{
                busLineTV.setBackgroundResource(R.mipmap.bus_02_01);
            }
            busLineTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCover();
                    BusMenuItem busMenuItem = (BusMenuItem) view.getTag();
                    // The literal "BusStopInfo" marks the stop-info entry. Any other value is
                    // treated as a line number and passed on as the bus id.
                    if(busMenuItem.getLineNumber().equals("BusStopInfo")){
                        getBusStopInfo();
                    }else{
                        getBusDynamicInfoWithBusId(busMenuItem.getLineNumber());
                    }


                }
            });

            return row;
        }
    }
}
