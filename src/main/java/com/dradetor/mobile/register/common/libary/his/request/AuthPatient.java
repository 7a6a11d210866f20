/*
 * Checks a patient's identity against the hospital service in the background and reports the
 * outcome on the main thread. auth starts a worker thread. request then gets a token through
 * GetToken and posts the patient's identity fields with that token. requestCallback hands the
 * parsed AuthPatientItem back. The HospitalReqItem given to GetToken is the same one whose key and
 * timestamp go into the body, so token, key and timestamp travel together.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class AuthPatient {

    public interface Callback {
        void result(boolean result, AuthPatientItem data);
    }

    public static void auth(RegPatientItem regPatientItem, Callback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                request(regPatientItem, callback);
            }
        });
        thread.start();

    }

    private static void request(RegPatientItem regPatientItem, final Callback callback) {

        // A new item is made for each call, so concurrent calls never share one.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                // On token failure the callback gets null data. The later failure paths instead
                // pass the empty AuthPatientItem created below, so callers must handle both.
                if (!result) {
                    requestCallback(callback, false, null);
                    return;
                }
                AuthPatientItem item = new AuthPatientItem();
                boolean success = false;
                try {
                    String url = String.format(Locale.TAIWAN, "%s/hisauthAPI", HISConst.BOOKING_HOST_URL);
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);

                    Map<String, Object> postHaspMap = new HashMap<>();
                    postHaspMap.put("Hcode", regPatientItem.getHcode());
                    postHaspMap.put("IDtype", regPatientItem.getIDtype());
                    postHaspMap.put("IDno", regPatientItem.getIDno());
                    postHaspMap.put("Birth", regPatientItem.getBirth());
                    postHaspMap.put("Token", token);
                    postHaspMap.put("Key", hospitalReqItem.getEncKey());
                    postHaspMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String reqJson = gson.toJson(postHaspMap);
                    TaskReturn taskReturn = NetworkHelper.post(params, reqJson, "aa");
                    if (taskReturn.getResponseCode() == 200) {
                        // The reply is a JSON array wrapped inside a string. Restoring escaped
                        // quotes and dropping the quotes around the brackets turns a quoted string
                        // such as "[{\"A\":1}]" into [{"A":1}], which JSONArray can parse.
                        String resp = taskReturn.getResponseMessage().replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        JSONArray jsonArray = new JSONArray(resp);
                        // Only the first array element is used. An empty array throws here and
                        // ends in the catch, with success still false.
                        String json = jsonArray.getString(0);
                        item = gson.fromJson(json, AuthPatientItem.class);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a non-200 status, an exception or a success alike, so once a
                    // token exists the caller hears back exactly once.
                    requestCallback(callback, success, item);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean success, final AuthPatientItem data) {
        // Posting to the main looper lets result update the UI directly. A null callback is
        // skipped without error.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(success, data);
                }
            }
        });
    }
}
