package com.selbenix.Hospital.Register.ArmedForceTYSD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup.CheckupDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.PushNewsList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.RealName.RealName;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.v2.CheckupReportHelperV2;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetMemoList;
import com.dradetor.mobile.register.common.libary.v2.InspectionReportHelperV2;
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

    /**
     * Lab report: the logged-in member's report dates first, then the date list. Without a member,
     * Login.
     */
    public void openCheckupReport(View view) {
        Intent it = new Intent();
        if (!Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, Login.class);
            startActivity(it);
            return;
        }
        Databall.Share().checkupReportHelper = new CheckupReportHelperV2();
        showCover();
        Databall.Share().checkupReportHelper.getPatientPhoneNo(
                Databall.Share().memberHelper.getLoginUserItem().getIdNumber(),
                (isSuccess, message) -> runOnUiThread(() -> {
                    hideCover();
                    if (isSuccess) {
                        it.setClass(this, CheckupDateListV2.class);
                        startActivity(it);
                    } else {
                        showAlertDialog("檢驗報告", message);
                    }
                }));
    }

    /**
     * Physical-exam report: the logged-in member's exam dates first, then the date list. Without a
     * member, the report is reached by SMS verification of the national ID (InspectionList).
     */
    public void openInspectionReport(View view) {
        Intent it = new Intent();
        if (!Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, InspectionList.class);
            startActivity(it);
            return;
        }
        Databall.Share().inspectionReportHelper = new InspectionReportHelperV2();
        showCover();
        Databall.Share().inspectionReportHelper.getPatientPhoneNo(
                Databall.Share().memberHelper.getLoginUserItem().getIdNumber(),
                (isSuccess, desc) -> runOnUiThread(() -> {
                    hideCover();
                    if (isSuccess) {
                        it.setClass(this, InspectionDateListV2.class);
                        startActivity(it);
                    } else {
                        showAlertDialog("體檢報告", desc);
                    }
                }));
    }

    public void openRealName(View view) {
        Intent it = new Intent();
        it.setClass(this, RealName.class);
        startActivity(it);
    }
}
