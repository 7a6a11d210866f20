/*
 * Fetches the schedule list through the same token-then-GET sequence and delivers it on the main
 * thread. getData starts a worker thread, and request asks GetToken for a token. The schedule GET
 * then runs on GetToken's thread inside its callback, using the HospitalReqItem that GetToken
 * refreshed. requestCallback posts the outcome to the main looper.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetSchedule {
    public interface Callback {
        void result(boolean isSuccessful, List<ScheduleItem> data);
    }

    public static void getData(final Callback callback) {
        //Up date hospital information on another thread
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetSchedule.request(callback);
            }
        });
        thread.start();
    }

    /**
     * Public, so it can be called directly; it blocks on nothing itself, because both network
     * calls happen on GetToken's thread.
     */
    public static void request(final Callback callback) {
        //Request data
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isSuccessful, String token) {
                // Without a token the callback gets false and null instead of a list.
                if (!isSuccessful) {
                    requestCallback(callback, false, null);
                }
                else {
                    List<ScheduleItem> data = new ArrayList<>();
                    boolean isOK = false;
                    try {
                        final String SCHEDULE_API = "https://registration.service.example/api"+"/schedulesAPI/"+hospitalReqItem.getEncKey()+"/"+token+"/"+hospitalReqItem.getTimestamp();
                        final TaskParams inf = new TaskParams();
                        inf.setUrlString(SCHEDULE_API);
                        final Gson gson = new Gson();
                        final TaskReturn taskReturn = NetworkHelper.get(inf, HISConst.BOOKING_CER_FILE_NAME);
                        // A non-200 status reports false with an empty list.
                        if (taskReturn.getResponseCode() == 200) {
                            Type type = new TypeToken<List<ScheduleItem>>() {}.getType();
                            final List<ScheduleItem> informationItems = gson.fromJson(taskReturn.getResponseMessage(), type);
                            for (ScheduleItem informationItem : informationItems) {
                                // Keeps only items whose sDC is "N" or "n", so a successful call
                                // may still yield an empty list. A null sDC throws, which reports
                                // false with the items added so far.
                                if (informationItem.getsDC().toUpperCase().equals("N")) {
                                    data.add(informationItem);
                                }
                            }
                            isOK = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        requestCallback(callback, isOK, data);
                    }
                }
            }
        });
    }

    /**
     * Runs the callback on the main thread; nothing is delivered when callback is null.
     */
    private static void requestCallback(final Callback callback, final boolean isSuccessful, final List<ScheduleItem> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(isSuccessful, data);
                }
            }
        });
    }

}
