/*
 * Lists the inspection items passed in the intent, each beside an icon chosen by its position, and
 * ties the page to a background service managed through CommonFunction. onCreate sets the header,
 * reads the string array stored under the "new drugs list" key and binds it to the list. onResume
 * checks the service again, and onPause always sends the stop command. onStop sends the stop
 * command a second time only when cf reports that a next page is being opened. The return button,
 * the Back and Home keys and the return callback all finish the page, while the restart callback
 * opens MainMenu first.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class InspectionDetail extends CommonFunctionCallBackActivity {
    final Context context = this;
    private MyCustomAdapter listBaseAdapter;
    private ListView base;
    private String[] inspectionItem;
    private CommonFunction cf;
    private ProgressDialog progressDialog;
    private CommonFunctionCallBackActivity parentFuction;
    //關閉進度對話框並返回上一頁
    protected void cancel(boolean isRetry) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the service is checked every time the page comes back to
        // the foreground, not only in onCreate.
        cf.checkService();
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else, because onResume, onPause, onStop and onDestroy all
        // dereference cf without a null check.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
                2036, 1100);
        setContentView(R.layout.commonview);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
        layout.setContentDescription("檢驗項目");
        TextView toptext = (TextView) findViewById(R.id.toptext1);
        toptext.setText("檢驗項目");

        Intent newIntent = getIntent();
        Bundle extras = newIntent.getExtras();
        inspectionItem = extras.getStringArray("new drugs list");

        ImageButton imgButton = (ImageButton) findViewById(R.id.ret);
        imgButton.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        parentFuction = this;
        base = (ListView) findViewById(R.id.base);
        // The adapter gets inspectionItem, and its getView also reads that same array directly by
        // position; its rows use drugs_detail_data_item, not the layout id passed here.
        listBaseAdapter = new MyCustomAdapter(this,
                R.layout.commonimageitem, inspectionItem);
        base.setAdapter(listBaseAdapter);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // Opens MainMenu and sets the flag on cf that makes onStop send the stop command too, then
        // closes this page.
        Intent newIntent = new Intent();
        newIntent.setClass(this, MainMenu.class);
        startActivity(newIntent);
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();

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

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back and Home both only finish the page. The key code is replaced with KEYCODE_0, so
        // super.onKeyDown gets a neutral key and does not run its own Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int txResourceId,
                               String[] objects) {
            super(context, txResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.drugs_detail_data_item, parent,
                    false);
            ImageView iv = (ImageView) row.findViewById(R.id.title);
            // Builds the icon name from the position plus one, padded to two digits: position 0
            // gives "inspectionreport0501" and position 11 gives "inspectionreport0512".
            // getIdentifier returns 0 when no such mipmap exists, and then the image view keeps
            // whatever the layout sets.
            String resourceName = String.format("inspectionreport05%02d",
                    (position + 1));
            int imageId = getResources().getIdentifier(resourceName, "mipmap",
                    getPackageName());
            if (imageId > 0) {
                iv.setImageResource(imageId);
            }
            TextView tx = (TextView) row.findViewById(R.id.drugsString);
            tx.setText(inspectionItem[position]);
            return row;
        }
    }


}
