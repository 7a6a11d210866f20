/*
 * Obtains a dynamic token for a HospitalReqItem and refreshes that item from the returned start
 * time. getData runs request on a new thread, and the callback is invoked directly on that thread,
 * not the main one. The refresh happens before the callback, so a callback may rely on the
 * refreshed item.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HISTokenItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;

import org.json.JSONArray;

public class GetToken {
    public interface Callback {
        void result(boolean isSuccessful, String token);
    }

    public static void getData(final HospitalReqItem hospitalReqItem, final Callback callback) {
        //Up date hospital information on another thread
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetToken.request(hospitalReqItem, callback);
            }
        });
        thread.start();
    }

    private static void request(final HospitalReqItem hospitalReqItem, final Callback callback) {
        //Request data
        boolean isSuccessful = false;
        HISTokenItem hisTokenItem = new HISTokenItem();
        try {
            // Uses getKey, whereas the later calls use getEncKey and getTimestamp after the
            // refresh.
            final String TOKEN_API = "https://registration.service.example/api"+"/TokenAPI/"+hospitalReqItem.getKey();
            final TaskParams inf = new TaskParams();
            inf.setUrlString(TOKEN_API);
            final TaskReturn taskReturn = NetworkHelper.get(inf, HISConst.BOOKING_CER_FILE_NAME);
            if (taskReturn.getResponseCode() == 200) {
                // The response is a JSON array escaped inside a string
                final String s = taskReturn.getResponseMessage()
                        .replace("\\\"", "\"")
                        .replace("\"[", "[")
                        .replace("]\"", "]");
                // After unescaping, a body like "[{\"a\":1}]" wrapped in quotes becomes [{"a":1}];
                // getString(0) then gives the first element's JSON text for Gson.
                final JSONArray jsonArray = new JSONArray(s);
                final String jsonString = jsonArray.getString(0);
                final Gson gson = new Gson();
                hisTokenItem = gson.fromJson(jsonString, HISTokenItem.class);
                // Upper-cases the start time and strips "-", "T" and ":", so "12-34T56:78" becomes
                // "12345678" before refresh.
                hospitalReqItem.refresh(hisTokenItem.getStartTime().toUpperCase().replace("-", "").replace("T", "").replace(":", ""));
                isSuccessful = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
       }
        finally {
            if (callback != null) {
                // Called on every path; on failure the token comes from the freshly constructed
                // HISTokenItem rather than a response.
                callback.result(isSuccessful, hisTokenItem.getDynamicToken());
            }
        }
    }
}
