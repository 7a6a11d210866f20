/*
 * Runs a background Android service that fetches hospital data through helper classes and passes
 * the results to the user interface as broadcasts limited to this app's package. Requests arrive
 * as broadcasts carrying an "Intent.Flag" integer. The inner receiver either answers from state
 * held here or asks a helper to fetch. Helpers report back through the GetInternetDataCallBack
 * methods, which turn their flags and bundles into broadcasts. A once-per-second Handler tick
 * refreshes the registration table and stops the service when its keep-alive countdown runs out or
 * a pause flag arrives.
 */
package com.dradetor.mobile.register.common.libary.AFTYServices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.AFTeam;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.subfunction.CheckupReportHelper;
import com.dradetor.mobile.register.common.libary.subfunction.GetDrugsList;
import com.dradetor.mobile.register.common.libary.subfunction.GetInfoList;
import com.dradetor.mobile.register.common.libary.subfunction.GetInspectionList;
import com.dradetor.mobile.register.common.libary.subfunction.GetNewsList;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetTeamList;
import com.dradetor.mobile.register.common.libary.subfunction.InspectionReportHelper;

import java.util.HashMap;

import org.json.JSONArray;

public class HospitalServices extends Service
        implements GetInternetDataCallBack {
    /**
     * The no-argument Handler binds to the main thread's looper, where onCreate runs. The receiver
     * is registered without a handler, so its onReceive also runs on the main thread and shares
     * these fields with the tick without locking.
     */
    private final Handler objHandler = new Handler();
    /**
     * While isContinue is true, only countdown falls. Once countdown goes below zero, or flag 1001
     * clears isContinue, secondContdown drops by one per tick and the service stops when it
     * reaches zero. Example with no 1002 reset: countdown goes negative on tick 3001, and
     * secondContdown reaches 2, 1 and 0 on ticks 3002 to 3004, so the service stops about 3004
     * seconds after creation.
     */
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            nslog(countdown + "," + secondContdown);
            if (!isContinue) {
                secondContdown--;
            }
            if (secondContdown <= 0) {
                // stopSelf only schedules destruction, so the rest of this branch still runs,
                // ending with flag 1902 to tell the interface the service is going away.
                HospitalServices.this.stopSelf();
                try {
                    HospitalServices.this.unregisterReceiver(getMessageFromUserInterface);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                sendMessageToActivity(1902);
            } else {
                // counter is 0 on the first tick, so the table is refreshed when counter is 10,
                // 40, 70 and so on. That is the 11th tick and every 30 ticks after it.
                if (counter % 30 == 10) {
                    if (getRegisterData != null) {
                        getRegisterData.startToGetRegisterData();
                    }
                }
                // The tick is reposted only in this branch, so the chain ends once the stop branch
                // runs.
                objHandler.postDelayed(mTask, 1000);
            }
            counter++;
            countdown--;
            // countdown keeps falling after it goes negative. Only flag 1002 sets isContinue back
            // to true, and it also refills countdown.
            if (countdown < 0) {
                isContinue = false;
            }
        }

    };
    private Context context;
    private GetMessageFromUserInterface getMessageFromUserInterface;
    /**
     * Ticks run since creation. Only its value modulo 30 is used, to time the registration
     * refresh.
     */
    private int counter;
    /**
     * Ticks left in the keep-alive window. Flag 1002 refills it to 3000.
     */
    private int countdown;
    /**
     * Grace ticks left once isContinue is false. The service stops at zero, and flag 1002 puts it
     * back to 3.
     */
    private int secondContdown;
    private Boolean isContinue;
    private GetRegisterTable getRegisterData;
    private AFTeam afTeam;
    /**
     * Doctor entries loaded from AFTeam in onCreate and handed to the registration table helper.
     */
    private HashMap<String, TeamItem> doctorList;
    private GetTeamList getTeamList;
    private GetNewsList getNewsList;
    private GetInfoList getInfoList;
    private GetDrugsList getDrugsList;
    /**
     * Page position kept for the interface. Flag 2005 stores it, flag 2006 returns it, and it
     * starts at 0.
     */
    private int pageIndex;
    private GetInspectionList getInspectionList;
    private InspectionReportHelper inspectionReportHelper;
    private CheckupReportHelper checkupReportHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Sam", "OnClick");
        isContinue = true;
        this.context = this;
        secondContdown = 3;
        final String SendToService = "com.selbenix.Hospital.Register.ArmedForceTYSD.sned.to.service";
        IntentFilter receiverFilter = new IntentFilter(SendToService);
        this.getMessageFromUserInterface = new GetMessageFromUserInterface();
        // Registered as not exported, so other apps cannot deliver requests to this receiver.
        this.registerReceiver(this.getMessageFromUserInterface, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        afTeam = new AFTeam(context);
        doctorList = afTeam.getDocList();
        // startToGetRegisterData is not called here. The first call comes from the tick when
        // counter reaches 10.
        getRegisterData = new GetRegisterTable(this, doctorList);
        sendMessageToActivity(100);
        getDrugsList = new GetDrugsList(context);
        getDrugsList.startToGetDrugsList(true);
        getInspectionList = new GetInspectionList(context);
        getInspectionList.startToGetInspectionList(true);

        // sendTeamListBack reads this field directly, so this assignment must happen before any
        // flag that leads there.
        getTeamList = new GetTeamList(this);
        getTeamList.startToGetDocList();
        // counter and countdown are assigned after posting, but still before the first tick,
        // because the tick cannot run until onCreate returns on the main thread.
        objHandler.postDelayed(mTask, 1000);
        counter = 0;
        countdown = 3000;
        pageIndex = 0;
    }

    @Override
    public void onDestroy() {
        objHandler.removeCallbacks(mTask);
        // The tick may already have unregistered the receiver before stopping the service.
        try {
            this.unregisterReceiver(this.getMessageFromUserInterface);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Sam", "Here");
        return null;
    }

    /**
     * Logs under this class's simple name as the tag, and logs a fixed note instead when the
     * message is null.
     */
    public void nslog(final String s) {
        if (s == null) {
            Log.d(this.getClass().getSimpleName(), "Get null string");
            return;
        }
        Log.d(this.getClass().getSimpleName(), s);
    }

    // start from here about send message:
    private void sendMessageToActivity(final int flag) {
        final String ACTIVITY_BOARDCAST = "com.selbenix.Hospital.Register.ArmedForceTYSD.send.to.userinterface";
        Intent intent = new Intent(ACTIVITY_BOARDCAST);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("Intent.Flag", flag);
        sendBroadcast(intent);
    }

    /**
     * Bundle form: the bundle must already hold its own "Intent.Flag", as sendNewRegisterListBack,
     * sendTeamListBack and the 2006 reply put in.
     */
    private void sendMessageToActivity(final Bundle bundle) {
        final String ACTIVITY_BOARDCAST = "com.selbenix.Hospital.Register.ArmedForceTYSD.send.to.userinterface";
        Intent intent = new Intent(ACTIVITY_BOARDCAST);
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
    public void getMessageFromSubClass(final int flag) {
        switch (flag) {
            case 10033:
                sendNewRegisterListBack();
                break;
            case 10204:
                sendTeamListBack();
                break;
            // Has the same effect as the default branch.
            case 99013:
                sendMessageToActivity(99013);
                break;
            default:
                sendMessageToActivity(flag);
                break;
        }
    }

    private void sendNewRegisterListBack() {
        // Sends nothing while the registration helper is absent. The reply carries the
        // registrations grouped by department, the department names and
        // CommandPool.getRegisterListData as its flag.
        if (getRegisterData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(CommandPool.newRegisterList, getRegisterData.getRegisterByDept());
            bundle.putStringArrayList(CommandPool.newRegisterDeptList, getRegisterData.getDeptList());
            bundle.putInt("Intent.Flag", CommandPool.getRegisterListData);
            sendMessageToActivity(bundle);
        }
    }

    private void sendTeamListBack() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("New team list Group by dept", getTeamList.getDocListByDept());
        bundle.putParcelableArrayList("Dept List Group by Index", getTeamList.getDeptOrder());

        // The reply uses 10204 as its flag whether a helper callback or request 10203 triggered
        // it.
        bundle.putInt("Intent.Flag", 10204);
        sendMessageToActivity(bundle);
    }

    @Override
    public void getMessageFromSubClassByBundle(final Bundle bundle) {
        // Helper bundles are forwarded unchanged, so any flag must already be inside them.
        sendMessageToActivity(bundle);
    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray jsonArr) {

    }

    /**
     * Each request flag is either answered at once from fields here, or handled by creating the
     * needed helper on first use and calling it.
     */
    public class GetMessageFromUserInterface extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle extras = intent.getExtras();
            System.gc();
            // getInt yields 0 when the flag is absent, which falls to the default case and is
            // ignored.
            int sendIntMessageCode = extras.getInt("Intent.Flag");
            switch (sendIntMessageCode) {
                case 1003:
                    // Replies 10031 when registration data has been fetched, otherwise 10032,
                    // including when the helper is missing.
                    if (getRegisterData == null) {
                        sendMessageToActivity(10032);
                    } else if (getRegisterData.isGetInternetData()) {
                        sendMessageToActivity(10031);
                    } else {
                        sendMessageToActivity(10032);

                    }
                    break;
                case 1001:
                    // Starts shutdown: the next three ticks count secondContdown to zero and stop
                    // the service unless 1002 arrives first.
                    isContinue = false;
                    break;
                case 1002:
                    // Keep-alive: reopens the full 3000-tick window and the 3-tick grace,
                    // cancelling any shutdown in progress.
                    isContinue = true;
                    countdown = 3000;
                    secondContdown = 3;
                    break;
                case 2005:
                    pageIndex = extras.getInt("Page Index");
                    break;
                case 2006:
                    Bundle bundle = new Bundle();
                    bundle.putInt("Page Index", pageIndex);
                    bundle.putInt("Intent.Flag", 2006);
                    sendMessageToActivity(bundle);
                    break;
                case 1008:
                    // The first 1008 only constructs the news helper and breaks. getNewsListBack
                    // is called from the second request onward.
                    if (getNewsList == null) {
                        getNewsList = new GetNewsList(context);
                        break;
                    }
                    getNewsList.getNewsListBack();
                    break;
                case 1017:
                    // Same pattern as 1008: the first 1017 only constructs the info helper.
                    if (getInfoList == null) {
                        getInfoList = new GetInfoList(context);
                        break;
                    }
                    getInfoList.getInfoListBack();
                    break;
                case 4002:
                    sendNewRegisterListBack();
                    break;
                case 10174:
                    String idInfo;
                    idInfo = extras.getString("Target Info String");
                    // Unlike 1017, detail and next-page requests create the helper if needed and
                    // call it in the same request. The helpers created in this receiver use the
                    // onReceive context, which shadows the service field.
                    if (getInfoList == null) {
                        getInfoList = new GetInfoList(context);
                    }
                    getInfoList.startGetInfoDetail(idInfo);
                    break;
                case 10176:
                    if (getInfoList == null) {
                        getInfoList = new GetInfoList(context);
                    }
                    getInfoList.startGetInfoListNextPage();
                    break;
                case 10203:
                    sendTeamListBack();
                    break;
                case 1020:
                    if (getTeamList == null) {
                        getTeamList = new GetTeamList(context);
                    }
                    // Replies 10201 if team data is already fetched. Otherwise it replies 10202
                    // and starts a fresh fetch.
                    if (getTeamList.isGetInternetData()) {
                        sendMessageToActivity(10201);
                    } else {
                        sendMessageToActivity(10202);
                        getTeamList.startToGetTeamList(true);
                    }
                    break;
                case 10086:
                    if (getNewsList == null) {
                        getNewsList = new GetNewsList(context);
                    }
                    getNewsList.startGetNewsListNextPage();
                    break;
                case 9902:
                    sendMessageToActivity(9902);
                    break;

                case 9801:
                    // Flags 9801 to 9805 drive the inspection report helper and flags 10001 to
                    // 10004 drive the checkup helper, each created on first use.
                    if (inspectionReportHelper == null) {
                        inspectionReportHelper = new InspectionReportHelper(context);
                    }

                    // IdInfo, telInfo and patientId are declared inside earlier cases but scoped
                    // to the whole switch, so later cases reuse them. Removing these declarations
                    // breaks those cases.
                    String IdInfo = extras.getString("id for persion");
                    inspectionReportHelper.getPatientPhoneNo(IdInfo);
                    break;

                case 9802:
                    if (inspectionReportHelper == null) {
                        inspectionReportHelper = new InspectionReportHelper(context);
                    }

                    String telInfo;
                    telInfo = extras.getString("phone for Patient");
                    inspectionReportHelper.getSMSMessage(telInfo);
                    break;
                case 9803:
                    if (inspectionReportHelper == null) {
                        inspectionReportHelper = new InspectionReportHelper(context);
                    }

                    String patientId = extras.getString("id for patient");
                    IdInfo = extras.getString("id for persion");
                    inspectionReportHelper.getInspectionDateList(patientId, IdInfo);
                    break;
                case 9804:
                    if (inspectionReportHelper == null) {
                        inspectionReportHelper = new InspectionReportHelper(context);
                    }

                    String edbWorkno = extras.getString("edb work no");
                    inspectionReportHelper.getInspectionReport(edbWorkno);
                    break;

                case 9805:
                    if (inspectionReportHelper == null) {
                        inspectionReportHelper = new InspectionReportHelper(context);
                    }
                    inspectionReportHelper.sendKeyBack();
                    break;

                case 10001:
                    if (checkupReportHelper == null) {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }

                     // Must be assigned here, because the assignment made in case 9801 does not
                     // carry over to this case.
                     IdInfo = extras.getString("id for persion");
                    checkupReportHelper.getPatientPhoneNo(IdInfo);
                    break;

                case 10002:
                    if (checkupReportHelper == null) {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }

                    telInfo = extras.getString("phone for Patient");
                    checkupReportHelper.getSMSMessage(telInfo);
                    break;

                case 10003:
                    if (checkupReportHelper == null) {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }

                    patientId = extras.getString("id for patient");
                    IdInfo = extras.getString("id for persion");
                    checkupReportHelper.getCheckupDateList(patientId, IdInfo);
                    break;

                case 10004:
                    if (checkupReportHelper == null) {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }

                    // Checkup reports are looked up by two extras, while inspection reports in
                    // 9804 use a single work number.
                    String ldbEmdno = extras.getString("ldb emdno");
                    String ldbRepdate = extras.getString("ldb repdate");
                    checkupReportHelper.getCheckupReport(ldbEmdno, ldbRepdate);
                    break;
                default:
                    break;

            }
        }

    }


}
