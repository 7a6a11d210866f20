/*
 * Fetches hospital information items off the main thread and hands them, grouped by type, to a
 * callback on the main thread. getData starts a worker that calls request, which first asks
 * GetToken for a dynamic token. GetToken calls back on its own thread, so the information GET also
 * runs there. The URL uses the same HospitalReqItem after GetToken has called refresh on it. Every
 * path ends in requestCallback, which posts the result to the main looper.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetInformation{
    public interface Callback {
        void result(boolean isSuccessful, HashMap<String, InformationItem> data);
    }

    /**
     * Returns at once; the result arrives later on the main thread.
     */
    public static void getData(final Callback callback) {
        //Up date hospital information on another thread
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetInformation.request(callback);
            }
        });
        thread.start();
    }

    private static void request(final Callback callback) {
        //Request data
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isSuccessful, String token) {
                // A failed token request skips the information call and reports false with null
                // data, while the failures below pass a map.
                if (!isSuccessful) {
                    requestCallback(callback, false, null);
                }
                else {
                    HashMap<String, InformationItem> data = new HashMap<>();
                    boolean isOK = false;
                    try {
                        String urlString = String.format(Locale.TAIWAN, "%s/informationAPI/%s/%s/%s",
                                "https://registration.service.example/api",
                                hospitalReqItem.getEncKey(),
                                token,
                                hospitalReqItem.getTimestamp());
                        final TaskParams inf = new TaskParams();
                        inf.setUrlString(urlString);
                        final Gson gson = new Gson();
                        final TaskReturn taskReturn = NetworkHelper.get(inf, HISConst.BOOKING_CER_FILE_NAME);
                        // Any status other than 200 leaves isOK false, so the callback gets false
                        // with an empty map.
                        if (taskReturn.getResponseCode() == 200) {
                            Type type = new TypeToken<List<InformationItem>>() {}.getType();
                            final List<InformationItem> informationItems = gson.fromJson(taskReturn.getResponseMessage(), type);
                            // Items of the same type are merged by appending their content
                            for (InformationItem informationItem : informationItems) {
                                // Only items whose status is "Y", in any case, are kept. Example:
                                // items (type A, "x") then (type A, "y") give one entry A whose
                                // content is "xy", held by the later item object.
                                if (informationItem.getApiStatus().equalsIgnoreCase("Y")) {
                                    final String iType = informationItem.getiType();
                                    final InformationItem _infoItem = data.get(iType);
                                    if (_infoItem != null) {
                                        informationItem.setiContent(_infoItem.getiContent()+informationItem.getiContent());
                                    }
                                    data.put(iType, informationItem);
                                }
                            }
                            isOK = true;
                        }
                    } catch (Exception e) {
                        // An exception, such as a parse error or a null status, leaves isOK false,
                        // yet the map may already hold the items merged before the failure.
                        e.printStackTrace();
                    }
                    finally {
                        // Runs on every path once a token was obtained, so the caller is answered
                        // once.
                        requestCallback(callback, isOK, data);
                    }
                }
            }
        });
    }

    /**
     * Posting through a Handler on the main looper lets callers touch the UI in the callback; a
     * null callback makes the posted task do nothing.
     */
    private static void requestCallback(final Callback callback, final boolean isSuccessful, final HashMap<String, InformationItem> data) {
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
