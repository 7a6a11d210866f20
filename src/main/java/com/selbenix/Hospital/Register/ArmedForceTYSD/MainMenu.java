/*
 * Hosts the function menu, where each open* method is a click handler that starts another screen,
 * and some send the user to Login first when memberHelper reports no logged-in member. onCreate
 * fills the shared Databall holder with a memo list and member helper only when they are absent,
 * and builds the CommonFunction that onDestroy stops. The clinic timetable and the two report
 * entries first fetch data behind a cover. They then start the next screen from the callback, or
 * show an alert when the fetch fails.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingReaderDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingSetup;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup.CheckupDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.DrugsBooking.DrugsBookingReaderDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FansClub;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FloorGuide;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FullScreenNav;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.HealthCheckList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.InfoList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.Map;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.NewsList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.OnLineClinicHourList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.PushNewsList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.HealthRecord.HealthRecordList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.RealName.RealName;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Register.DepartmentRegisterReader;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindDataList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.ThreeHyperLogin;
import com.selbenix.Hospital.Register.ArmedForceTYSD.bus.BusMenu;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.dradetor.mobile.register.common.libary.his.request.GetInformation;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.v2.CheckupReportHelperV2;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.GetMemoList;
import com.dradetor.mobile.register.common.libary.v2.InspectionReportHelperV2;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;

import java.util.List;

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

        // Share() hands back one shared Databall, so the null checks below keep whatever an
        // earlier screen stored and only fill the gaps.
        Databall.Share().setActivity(this);
        if (Databall.Share().getMemoList == null) {
            // readMemoAndTeam runs only when the memo list is created here, so coming back to the
            // menu does not read it again.
            Databall.Share().getMemoList = new GetMemoList(this);
            Databall.Share().getMemoList.readMemoAndTeam();
        }
        if (Databall.Share().memberHelper == null) {
            Databall.Share().memberHelper = new MemberHelper();
        }
        // cf is kept in a field so that onDestroy calls stopIntent on this same instance.
        cf = new CommonFunction(getClass().getSimpleName(), context, false,
                CommandPool.HospitalRegisterMainMenuActivityID, 1100);

        // Safe to call here because the check above guarantees getMonitorList is set before this
        // point.
        Databall.Share().getMemoList.showPopupMessage(this, 0, null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the CommonFunction created in onCreate, and runs before the superclass tears
        // the activity down.
        cf.stopIntent();
        super.onDestroy();
    }

    public void openMember(View view) {
        Intent it = new Intent();
        // A logged-in member goes straight to the pushed news list. Anyone else gets Login, and
        // nothing here opens PushNewsList afterwards.
        if (Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, PushNewsList.class);
        } else {
            it.setClass(this, Login.class);
        }
        startActivity(it);
    }

    /** The health records are the logged-in member's; without a member, Login comes first. */
    public void openHealthRecord(View view) {
        Intent it = new Intent();
        if (Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, HealthRecordList.class);
        } else {
            it.setClass(this, Login.class);
        }
        startActivity(it);
    }

    /**
     * Loads the clinic timetable into ApplicationShare and the registration notice ("Cinfo"), asks
     * for the department, then shows that department's timetable. The last department entry is
     * "回功能頁", which stays on the menu.
     */
    public void openClinicHourList(View view) {
        // The cover stays up across both requests, and each path below hides it exactly once: on
        // the timetable failure, or in the information callback.
        showCover();
        GetClinicHourTable table = new GetClinicHourTable();
        table.getData(isSuccess -> {
            if (!isSuccess) {
                hideCover();
                showAlertDialog("", CommandList.NETWORK_ERR_MSG);
                return;
            }
            // Only the department name and notice travel in the Intent, so the timetable itself
            // reaches the next screen only through appShare.
            appShare.getClinicHourTable = table;
            GetInformation.getData((isOK, data) -> {
                hideCover();
                // A failed notice request is not treated as an error. The memo falls back to an
                // empty string and the department dialog still opens.
                InformationItem info = isOK ? data.get("Cinfo") : null;
                String memo = info == null ? "" : info.getiContent();
                List<String> depts = table.getDeptList();
                showItemsDialog(this, getString(R.string.clinic_hour_pick_dept), depts.toArray(new String[0]), (dialog, which) -> {
                    // The check leaves out the last entry. For example, with four departments,
                    // taps 0 to 2 open a timetable and tap 3 only closes the dialog.
                    if (which < depts.size() - 1) {
                        Intent it = new Intent();
                        it.setClass(this, OnLineClinicHourList.class);
                        // The department's text itself is sent as "type", not its index in the
                        // list.
                        it.putExtra("type", depts.get(which));
                        it.putExtra("Cinfo", memo);
                        startActivity(it);
                    }
                });
            });
        });
    }

    public void openOnLineBooking(View view) {
        startActivity(new Intent(this, OnLineBookingSetup.class));
    }

    public void openBookingQuery(View view) {
        startActivity(new Intent(this, OnLineBookingReaderDataInput.class));
    }

    public void openRemindList(View view) {
        startActivity(new Intent(this, RemindDataList.class));
    }

    public void openNews(View view) {
        startActivity(new Intent(this, NewsList.class));
    }

    public void openInfo(View view) {
        startActivity(new Intent(this, InfoList.class));
    }

    public void openRegister(View view) {
        startActivity(new Intent(this, DepartmentRegisterReader.class));
    }

    public void openMap(View view) {
        startActivity(new Intent(this, Map.class));
    }

    public void openFloorGuide(View view) {
        startActivity(new Intent(this, FloorGuide.class));
    }

    public void openFansClub(View view) {
        startActivity(new Intent(this, FansClub.class));
    }

    public void openFullScreenNav(View view) {
        startActivity(new Intent(this, FullScreenNav.class));
    }

    public void openHealthCheck(View view) {
        startActivity(new Intent(this, HealthCheckList.class));
    }

    public void openBus(View view) {
        startActivity(new Intent(this, BusMenu.class));
    }

    /**
     * Lab report: the logged-in member's report dates first, then the date list. Without a member,
     * Login.
     */
    public void openCheckupReport(View view) {
        // The one Intent is reused. It goes to Login when no one is logged in, and otherwise to
        // the date list once the lookup succeeds.
        Intent it = new Intent();
        if (!Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, Login.class);
            startActivity(it);
            return;
        }
        // A new helper replaces any earlier one on each tap, so state from a previous lookup is
        // not reused.
        Databall.Share().checkupReportHelper = new CheckupReportHelperV2();
        showCover();
        Databall.Share().checkupReportHelper.getPatientPhoneNo(
                Databall.Share().memberHelper.getLoginUserItem().getIdNumber(),
                (isSuccess, message) -> runOnUiThread(() -> {
                    hideCover();
                    if (isSuccess) {
                        // The Intent carries no extras. What the lookup found stays in
                        // Databall.Share().checkupReportHelper.
                        it.setClass(this, CheckupDateListV2.class);
                        startActivity(it);
                    } else {
                        // A failure keeps the user on the menu and shows the helper's own message
                        // under the lab-report title.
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
        // Unlike the lab report, no Login detour happens here. Without a member, the ID-based
        // InspectionList route opens instead.
        if (!Databall.Share().memberHelper.isLogin()) {
            it.setClass(this, InspectionList.class);
            startActivity(it);
            return;
        }
        // Each tap builds a fresh helper, just as the lab report does, and stores it in Databall
        // for the date list to share.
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
                        // On failure the helper's description is shown under the exam-report
                        // title, and no screen is started.
                        showAlertDialog("體檢報告", desc);
                    }
                }));
    }

    public void openRealName(View view) {
        startActivity(new Intent(this, RealName.class));
    }

    public void openDrugsBooking(View view) {
        startActivity(new Intent(this, DrugsBookingReaderDataInput.class));
    }

    public void openThreeHyper(View view) {
        startActivity(new Intent(this, ThreeHyperLogin.class));
    }
}
