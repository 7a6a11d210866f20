/*
 * Downloads the hospital list from the booking service in the background and gives it to the
 * caller on the main thread as a map keyed by hospital code. getData starts a worker thread.
 * request gets a token through GetToken, then issues a GET whose path carries the key, token and
 * timestamp. requestCallback posts the outcome.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unused")
public class GetHospitalInfo {

    public interface Callback {
        void result(boolean result, Map<String, HospitalInfoItem> hospitalInfoMap);
    }

    public static void getData(Callback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                request(callback);
            }
        });
        thread.start();

    }

    private static void request(final Callback callback) {

        // The item given to GetToken also supplies the key and timestamp for the URL, so the token
        // and key stay paired for this call.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                // A token failure yields a null map; every later failure yields the empty map
                // created below.
                if (!result) {
                    requestCallback(callback, false, null);
                    return;
                }
                Map<String, HospitalInfoItem> hospitalInfoItemMap = new HashMap<>();
                boolean success = false;
                try {
                    String url = String.format(Locale.TAIWAN, "%s/hospitalsAPI/%s/%s/%s",
                            HISConst.BOOKING_HOST_URL, hospitalReqItem.getEncKey(),
                            token, hospitalReqItem.getTimestamp());
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);
                    Gson gson = new Gson();
                    TaskReturn taskReturn = NetworkHelper.get(params, HISConst.BOOKING_CER_FILE_NAME);
                    if (taskReturn.getResponseCode() == 200) {
                        // The reply is parsed directly as a JSON list. A body of null makes Gson
                        // return null, so the loop below throws and the result is reported as
                        // failure.
                        List<HospitalInfoItem> hospitalInfoItemList =
                                gson.fromJson(taskReturn.getResponseMessage(),
                                        new TypeToken<List<HospitalInfoItem>>() {
                                        }.getType());
                        // Entries are keyed by gethCode. If two share a code, the later one
                        // replaces the earlier, so the map can hold fewer entries than the list.
                        // An empty list gives an empty map with success true.
                        for (HospitalInfoItem hospitalInfoItem : hospitalInfoItemList)
                            hospitalInfoItemMap.put(hospitalInfoItem.gethCode(), hospitalInfoItem);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a non-200 status or an exception. After an exception
                    // mid-loop the caller receives whatever entries were already added, with
                    // success false.
                    requestCallback(callback, success, hospitalInfoItemMap);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean success,
                                        final Map<String, HospitalInfoItem> hospitalInfoItemMap) {
        // Posting to the main looper lets the callback touch the UI; a null callback is skipped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(success, hospitalInfoItemMap);
                }
            }
        });
    }

}
