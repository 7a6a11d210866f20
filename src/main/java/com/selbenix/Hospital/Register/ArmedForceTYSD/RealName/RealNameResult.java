/*
 * Lists the real-name records saved on this device: the header shows the first record's save date,
 * and each record becomes one list row. A CommonFunction helper, cf, is created in onCreate and
 * checked again on each resume. On pause and stop it sends a stop message to the service, but only
 * when cf is flagged as moving to another page, and its intent is stopped on destroy. The add
 * button opens the RealName screen, and it is hidden once a stored user has an id.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.RealName;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameDataItem;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameUserItem;

import java.util.List;
import java.util.Locale;

public class RealNameResult extends CommonFunctionCallBackActivity {
    private final Context context = this;

    private CommonFunction cf;

    private List<RealNameDataItem> realNameDataItemList;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.real_name_result);
        // cf must exist before onResume, onPause, onStop and onDestroy, which all call it without
        // a null check.
        cf = new CommonFunction(this.getClass().getSimpleName(), context, false, 2048, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // The list is read from storage here and must hold at least one record, because the header
        // reads element 0.
        realNameDataItemList = RealNameDataItem.readInfo(context);

        findViewById(R.id.ret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectPage();
            }
        });

        // The save date must split on '-' into at least three parts; "A-B-C" is shown as "A" on
        // one line and "B C" on the next.
        String[] rdd = realNameDataItemList.get(0).getSaveDate().split("-");
        ((TextView) findViewById(R.id.tv_result)).setText(String.format(Locale.TAIWAN, "%s\n%s %s", rdd[0], rdd[1], rdd[2]));

        findViewById(R.id.ib_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, RealName.class);
                // This screen finishes right after launching, so the request code 2048 result is
                // not received here.
                startActivityForResult(intent, 2048);
                finish();
            }
        });

        RealNameUserItem user = RealNameUserItem.readInfo(context);
        ImageButton ib_add = findViewById(R.id.ib_add);
        // A non-empty user id hides the add button, and an empty id shows it.
        if (user.getId().length() != 0) {
            ib_add.setVisibility(View.GONE);
        } else {
            ib_add.setVisibility(View.VISIBLE);
        }

        showData();
    }

    private void showData() {
        ListView we = findViewById(R.id.base);
        // The string array only sizes the list, one row per record; its entries stay null and the
        // adapter reads each record by position.
        we.setAdapter(new MyCustomAdapter(
                context,
                R.layout.real_name_result_item,
                new String[realNameDataItemList.size()]
        ));
    }

    private void returnSelectPage() {
            finish();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The stop message goes out only when cf is flagged for the next page; onStop repeats the
        // same check.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }


    @Override
    protected void onStop() {
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both close the screen, and the key code is swapped for KEYCODE_0 so the
        // base class does not also handle it as Back.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = android.view.KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // Opens MainMenu and sets the next-page flag so that onPause and onStop send the stop
        // message, then closes this screen.
        Intent intent = new Intent();
        intent.setClass(context, MainMenu.class);
        startActivity(intent);

        if (cf != null) {
            cf.setGoToNextPage(true);
        }

        returnSelectPage();
    }

    private class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int resource, String[] strings) {
            super(context, resource, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = getLayoutInflater();
            View row = mInflater.inflate(R.layout.real_name_result_item, parent, false);

            // Each row shows the record's name followed by the first dash-separated part of its
            // save date.
            RealNameDataItem rddi = realNameDataItemList.get(position);

            ((TextView) row.findViewById(R.id.tv_info)).setText(String.format(Locale.TAIWAN, "%s %s 已登錄", rddi.getName(), rddi.getSaveDate().split("-")[0]));

            return row;
        }
    }
}
