/*
 * Shows six floor images in a ListView, each carrying a text list of that floor's departments as
 * its accessibility description. onCreate builds the resource names floorguide01 to floorguide06
 * and hands them to MyCustomAdapter, which matches each row position to the same index in its
 * floors array. The CommonFunction helper created in onCreate serves the lifecycle methods for
 * logging, service checks and stop messages. The header return button, the back and home keys, the
 * cancel hook and the restart callback all finish the activity through returnSelectPage.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FloorGuide extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    private final ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
    private ListView base;

    private MyCustomAdapter myCustomAdapter;

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause always sends the stop message, but here it depends on the helper's
        // go-to-next-page flag, which nothing in this class sets.
        if (cf.isGoToNextPage() == true)
            cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    /**
     * Unlike the web pages, this only finishes and leaves the helper's flag as it is.
     */
    private void returnSelectPage() {
        finish();
    }

    protected void cancel(boolean mainView) {
        returnSelectPage();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);
        ((RelativeLayout) findViewById(R.id.top)).setContentDescription("樓層介紹");
        ((TextView) findViewById(R.id.toptext1)).setText("樓層介紹");
        // onStart, onResume and the other overrides run only after onCreate returns, so cf is
        // ready before any of them uses it.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2032, 1100);
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        base = (ListView) findViewById(R.id.base);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Image resource names floorguide01 .. floorguide06
        String[] mCategoryImageString = new String[6];
        // The names are zero-padded to two digits: i = 0 gives "floorguide01" and i = 5 gives
        // "floorguide06". getView looks them up as mipmap resources.
        for (int i = 0; i < 6; i++) {
            mCategoryImageString[i] = String.format("floorguide%02d", i + 1);
        }
        // The six names set the row count, and each row gets its image and description by its
        // position.
        myCustomAdapter = new MyCustomAdapter(context, R.layout.commonimageitem, mCategoryImageString);
        base.setAdapter(myCustomAdapter);
    }

    /**
     * Rows are built from two arrays read at the same index: the image name passed in and the
     * fixed floors text.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        /**
         * Read at the same position as the image names, so the order must follow floorguide01 to
         * floorguide06. If this array is shorter than the name array, getView throws
         * ArrayIndexOutOfBoundsException.
         */
        String[] floors = {
                "地下一樓樓層簡介：空調總機房、配電室、發電機、鍋爐房、廚房、洗衣房、供應中心、氣體中心、圖書館及病歷室",
                "一樓樓層簡介：骨科辦公室、家庭醫學、血庫、急診檢驗、商店街、體檢作業區、門診檢驗、社服室、營養室、醫勤組、申報室、掛號批價作業區、精神科門診、家醫科門診、外科門診、內科門診、小兒科門診、腎臟內科門診、門診藥局、資訊室、檢驗是、急診藥局、急診室、核磁共振室、放射科門診、共同醫學實驗室、復健科門診、餐飲服務部、福利站、中央庫房、衛保組、感控室、支氣管室、健康中心、腸胃內視鏡檢查室、心臟超音波檢查室、精神科檢查室",
                "二樓樓層簡介：麻醉科辦公室、手術室、綜合加護病房（一二三五）、外科辦公室、院長室、醫品中心、醫療部、副院長室、簡報室、洗腎中心、牙科門診、內科辦公室、內科主任辦公室、內科會議室、心導管室、婦產科門診、眼科門診、耳鼻喉科門診、政戰部主任室、企管室主任辦公室、主計主任辦公室、採購小組、政戰部、收發室、主計室、行政組、醫學美容中心、階梯教室、沁心小站庇護餐坊",
                "三樓樓層簡介：呼吸照護中心、ㄧ三五六病房、婦產科、嬰兒室、產房",
                "四樓樓層簡介：人力中心、七、八、九、十、十一、十二病房",
                "五樓樓層簡介：護理之家、病房區、交誼廳、二十一病房"
        };
        String[] list;

        public MyCustomAdapter(Context context, int layout, String[] strings) {
            super(context, layout, strings);
            // Kept so getView can read a row's resource name directly by position.
            list = strings;
        }

        /**
         * Inflates a new row and fills only its ImageView. For example, position 2 pairs
         * "floorguide03" with the third floor text.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View row;

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.commonimageitem, parent, false);

            ImageView image = (ImageView) row.findViewById(R.id.imageMemo);

            // Screen readers read this text in place of the image, so the full department list is
            // what a non-sighted user hears.
            image.setContentDescription(floors[position]);
            // getIdentifier returns 0 when no mipmap has that name, and setBackgroundResource(0)
            // clears the background, so the row shows empty instead of failing.
            image.setBackgroundResource(getResources().getIdentifier(list[position], "mipmap", getPackageName()));

            return row;
        }
    }
}
