package com.selbenix.Hospital.Register.ArmedForceTYSD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.HealthCheckList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.PushNewsList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.bus.BusMenu;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetMemoList;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;

/**
 * The function menu. It can be the first screen after the process was killed, so it sets up the
 * memo and the member helper the way MainActivity does, then starts the background service.
 */
public class MainMenu extends FMActivate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        setFunctionTheme(getString(R.string.app_name));

        Databall.Share().setActivity(this);
        if (Databall.Share().getMemoList == null) {
            Databall.Share().getMemoList = new GetMemoList(this);
            Databall.Share().getMemoList.readMemoAndTeam();
        }
        if (Databall.Share().memberHelper == null) {
            Databall.Share().memberHelper = new MemberHelper();
        }
        cf = new CommonFunction(getClass().getSimpleName(), context, false,
                CommandPool.HospitalRegisterMainMenuActivityID, 1100);

        Databall.Share().getMemoList.showPopupMessage(this, 0, null);
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    public void openMember(View view) {
        Intent it = new Intent();
        if (Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, PushNewsList.class);
        } else {
            it.setClass(this, Login.class);
        }
        startActivity(it);
    }

    public void openHealthCheck(View view) {
        startActivity(new Intent(this, HealthCheckList.class));
    }

    public void openBus(View view) {
        startActivity(new Intent(this, BusMenu.class));
    }
}
