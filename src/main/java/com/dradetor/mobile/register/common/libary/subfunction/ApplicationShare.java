/*
 * Application subclass holding process-wide state: static handles to the application context,
 * helper objects shared by screens, and the one screen registered to receive results. Helpers
 * report through the GetInternetDataCallBack methods, which route message codes or JSON to the
 * registered activity or fragment activity. Screens must register through the setters for routing
 * to reach them.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.register.common.libary.FCMHelper;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;

import java.util.Map;

import org.json.JSONArray;

public class ApplicationShare extends Application implements GetInternetDataCallBack {

    private static Application sApplication;

    /**
     * Reads the static set in onCreate, so it is usable only after onCreate has run.
     */
    public static Context getContext()
    {
        return sApplication.getApplicationContext();
    }

    private static Context context;

    /**
     * Returns the Application itself as a Context; null until onCreate runs.
     */
    public static Context getAppContext() {
        return context;
    }

    private String akey;
    private String bKey;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;

        // If you need to access Application contexts from outside of an activity or fragment
        // scope you can use this context.
        context = this;
        // Only fcmHelper is built here; this class never assigns the other helper fields.
        this.fcmHelper = new FCMHelper(this);
    }

    //各院內部資料
    public Map<String, HospitalInfoItem> hospitalInfoItemByCode;

    public GetClinicHourTable getClinicHourTable;

    public GetHealthCheckList getHealthCheckList;

    private CommonFunctionCallBackActivity currentActivity;

    public CommonFunctionCallBackActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Setting either screen clears the other, so at most one of currentActivity and
     * currentFragmentActivity is non-null.
     */
    public void setCurrentActivity(CommonFunctionCallBackActivity currentActivity) {
        this.currentActivity = currentActivity;
        this.currentFragmentActivity = null;
    }

    private CommonFunctionCallBackFragmentActivity currentFragmentActivity;

    public CommonFunctionCallBackFragmentActivity getCurrentFragmentActivity() {
        return currentFragmentActivity;
    }

    /**
     * Mirror of setCurrentActivity: clears currentActivity.
     */
    public void setCurrentFragmentActivity(CommonFunctionCallBackFragmentActivity currentFragmentActivity) {
        this.currentFragmentActivity = currentFragmentActivity;
        this.currentActivity = null;
    }



    public FCMHelper fcmHelper;

    public DrugBookingHelper drugBookingHelper;
    public ThreeHypersHelper threeHypersHelper;
    public CheckupInformationHelper checkupInformationHelper;

    // Forwards the message code to the current activity
    @Override
    public void getMessageFromSubClass(int parentAction) {
        // Codes 7000 and 7001 go to the activity if set, otherwise to the fragment activity; 7002
        // and 7003 go only to currentActivity; any other code is dropped.
        switch (parentAction) {
            case 7000:
                if (this.currentActivity != null) {
                    this.currentActivity.callBackFunction(7000);
                } else if (this.currentFragmentActivity != null) {
                    this.currentFragmentActivity.callBackFunction(7000);
                }
                break;
            case 7001:
                if (this.currentActivity != null) {
                    this.currentActivity.callBackFunction(7001);
                } else if (this.currentFragmentActivity!= null) {
                    this.currentFragmentActivity.callBackFunction(7001);
                }
                break;
            case 7002:
                this.currentActivity.callBackFunction(7002);
                break;
            case 7003:
                this.currentActivity.callBackFunction(7003);
                break;
            default:
                break;
        }
    }

    /**
     * Bundle messages are ignored.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray contentJSON) {
        // JSON results reach only a plain activity; with a fragment activity registered they are
        // dropped.
        if (this.currentActivity != null) {
            this.currentActivity.callBackFunction(contentJSON);
        }
    }
}
