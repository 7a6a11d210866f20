/*
 * Runs four operations against the hospital booking service: making a booking, listing a patient's
 * bookings, cancelling one, and reading the latest issued visit number for a session. Each public
 * method starts its own worker thread. The matching private request method fetches a token through
 * GetToken with a fresh HospitalReqItem, sends the request and parses the reply. A per-operation
 * helper then posts the outcome to the main thread. Callers pass a BookingToolCallback and
 * override only the result method for the operation they started. No state is kept between calls.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegCancelBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class BookingTool {

    /**
     * Declares one result method per operation. Because it is private, callers reach it only
     * through BookingToolCallback.
     */
    private interface Callback {
        void bookingResult(boolean result, RegBookingItem data);

        void queryBookingResult(boolean result, List<RegQueryBookingItem> data);

        void cancelBookingResult(boolean result, RegCancelBookingItem data);

        void queryRegNoResult(boolean result, RegNoItem data);
    }

    /**
     * Gives all four result methods empty bodies, so a caller overrides just the one its operation
     * delivers and the others stay no-ops.
     */
    public abstract static class BookingToolCallback implements Callback {
        @Override
        public void bookingResult(boolean result, RegBookingItem data) {

        }

        @Override
        public void queryBookingResult(boolean result, List<RegQueryBookingItem> data) {

        }

        @Override
        public void cancelBookingResult(boolean result, RegCancelBookingItem data) {

        }

        @Override
        public void queryRegNoResult(boolean result, RegNoItem data) {

        }
    }

    /**
     * Returns at once; the outcome arrives later on the main thread through bookingResult.
     */
    public static void booking(RegPatientItem regPatientItem, ScheduleItem scheduleItem, BookingToolCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                bookingRequest(regPatientItem, scheduleItem, callback);
            }
        });
        thread.start();
    }

    /**
     * Returns at once; the list arrives later on the main thread through queryBookingResult.
     */
    public static void queryBooking(RegPatientItem regPatientItem, BookingToolCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                queryBookingRequest(regPatientItem, callback);
            }
        });
        thread.start();
    }

    /**
     * queryBookingItem has the type that queryBooking delivers and names the booking to cancel.
     * The outcome comes through cancelBookingResult.
     */
    public static void cancelBooking(RegPatientItem regPatientItem, RegQueryBookingItem queryBookingItem,
                                     BookingToolCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                cancelBookingRequest(regPatientItem, queryBookingItem, callback);
            }
        });
        thread.start();
    }

    /**
     * Needs only the schedule, not the patient; the outcome comes through queryRegNoResult.
     */
    public static void queryRegNo(ScheduleItem scheduleItem, BookingToolCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                queryRegNoRequest(scheduleItem, callback);
            }
        });
        thread.start();
    }

    // 預約掛號
    private static void bookingRequest(RegPatientItem regPatientItem,
                                       ScheduleItem scheduleItem,
                                       final BookingToolCallback callback) {
        // The same item is handed to GetToken and then read for Key and DT, so the token, key and
        // timestamp in the body belong together.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                // A token failure reports null data. Every later failure reports the empty
                // RegBookingItem made below, so callers must expect either.
                if (!result) {
                    bookingRequestCallback(callback, false, null);
                    return;
                }
                RegBookingItem regBookingItem = new RegBookingItem();
                boolean success = false;
                try {
                    String url = String.format(Locale.TAIWAN, "%s/hisregAPI", HISConst.BOOKING_HOST_URL);
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);

                    Map<String, Object> postMap = new HashMap<>();
                    // The hospital code comes from the chosen schedule rather than from the
                    // patient record. VisitDate uses getsDate, so any time part after T is already
                    // stripped before sending.
                    postMap.put("Hcode", scheduleItem.getsHcode());
                    postMap.put("IDtype", regPatientItem.getIDtype());
                    postMap.put("IDno", regPatientItem.getIDno());
                    postMap.put("Birth", regPatientItem.getBirth());
                    postMap.put("VisitDate", scheduleItem.getsDate());
                    postMap.put("ShiftNo", scheduleItem.getsShift());
                    postMap.put("DeptCode", scheduleItem.getsDcode());
                    postMap.put("RoomCode", scheduleItem.getsRoomCode());
                    postMap.put("DocCode", scheduleItem.getsDocCode());
                    postMap.put("PtName", regPatientItem.getPtName());
                    postMap.put("PtSex", regPatientItem.getPtSex());
                    postMap.put("PtPhone", regPatientItem.getPtPhone());
                    postMap.put("PtMobile", regPatientItem.getPtMobile());
                    postMap.put("RegAddr", regPatientItem.getRegAddr());
                    postMap.put("ConAddr", regPatientItem.getConAddr());
                    postMap.put("ConName", regPatientItem.getConName());
                    postMap.put("ConPhone", regPatientItem.getConPhone());
                    postMap.put("ConRelation", regPatientItem.getConRelation());
                    postMap.put("Token", token);
                    postMap.put("Key", hospitalReqItem.getEncKey());
                    postMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String reqJson = gson.toJson(postMap);

                    TaskReturn taskReturn = NetworkHelper.postJson(params, reqJson, HISConst.BOOKING_CER_FILE_NAME);
                    if (taskReturn.getResponseCode() == 200) {
                        // The reply is unwrapped as for the other POST calls: escaped quotes are
                        // restored and the quotes around the array brackets removed. Only element
                        // 0 is then deserialized, and an empty array throws and is reported as
                        // failure.
                        String resp = taskReturn.getResponseMessage().replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        JSONArray jsonArray = new JSONArray(resp);
                        String json = jsonArray.getString(0);
                        regBookingItem = gson.fromJson(json, RegBookingItem.class);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reached after success, a non-200 status or an exception, so exactly one
                    // result is posted per call once a token exists.
                    bookingRequestCallback(callback, success, regBookingItem);
                }
            }
        });
    }

    private static void bookingRequestCallback(final BookingToolCallback callback, final boolean success, final RegBookingItem data) {
        // Delivery happens on the main looper so callers may update the UI; a null callback drops
        // the result.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.bookingResult(success, data);
                }
            }
        });
    }

    private static void queryBookingRequest(RegPatientItem regPatientItem,
                                            final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                if (!result) {
                    queryBookingRequestCallback(callback, false, null);
                    return;
                }
                // Starts empty, so a non-200 reply delivers an empty list with success false
                // rather than null.
                List<RegQueryBookingItem> queryBookingItemList = new ArrayList<>();
                boolean success = false;
                try {
                    // This read is a GET. Key, token and timestamp go in as path segments and the
                    // patient fields as query parameters, each placed exactly as its getter
                    // returns it.
                    String urlStr = String.format(Locale.TAIWAN,
                            "%s/hisregAPI/%s/%s/%s/?Hcode=%s&IDtype=%s&IDno=%s&Birth=%s",
                            HISConst.BOOKING_HOST_URL,
                            hospitalReqItem.getEncKey(), token, hospitalReqItem.getTimestamp(),
                            regPatientItem.getHcode(), regPatientItem.getIDtype(),
                            regPatientItem.getIDno(), regPatientItem.getBirth());
                    TaskParams params = new TaskParams();
                    params.setUrlString(urlStr);
                    Gson gson = new Gson();
                    TaskReturn taskReturn = NetworkHelper.get(params, HISConst.BOOKING_CER_FILE_NAME);
                    if (taskReturn.getResponseCode() == 200) {
                        // Unlike the POST calls, this reply is parsed directly as a JSON list with
                        // no quote unwrapping. The TypeToken carries the element type so Gson
                        // builds RegQueryBookingItem objects rather than generic maps.
                        queryBookingItemList =
                                gson.fromJson(taskReturn.getResponseMessage(),
                                        new TypeToken<List<RegQueryBookingItem>>() {
                                        }.getType());
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryBookingRequestCallback(callback, success, queryBookingItemList);
                }
            }
        });
    }

    /**
     * Same main-thread delivery as the other helpers, passing the whole list, which may be empty.
     */
    private static void queryBookingRequestCallback(final BookingToolCallback callback,
                                                    final boolean success,
                                                    final List<RegQueryBookingItem> data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.queryBookingResult(success, data);
                }
            }
        });
    }

    private static void cancelBookingRequest(RegPatientItem regPatientItem,
                                             RegQueryBookingItem queryBookingItem,
                                             final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                if (!result) {
                    // A token failure gives null data; later failures give the empty
                    // RegCancelBookingItem created below.
                    cancelBookingRequestCallback(callback, false, null);
                    return;
                }
                RegCancelBookingItem regCancelBookingItem = new RegCancelBookingItem();
                boolean success = false;
                try {
                    String url = String.format(Locale.TAIWAN, "%s/hisregAPI/del", HISConst.BOOKING_HOST_URL);
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);

                    Map<String, Object> postMap = new HashMap<>();
                    // Hcode and VisitDate come from the booking being cancelled, not from the
                    // patient record, so they match what the server listed.
                    postMap.put("Hcode", queryBookingItem.getdHcode());
                    postMap.put("IDtype", regPatientItem.getIDtype());
                    postMap.put("IDno", regPatientItem.getIDno());
                    postMap.put("Birth", regPatientItem.getBirth());
                    postMap.put("VisitDate", queryBookingItem.getdDate());
                    // Seq is sent as text, so a sequence of 7 goes into the JSON as "7".
                    postMap.put("Seq", String.valueOf(queryBookingItem.getdSeq()));
                    postMap.put("Token", token);
                    postMap.put("Key", hospitalReqItem.getEncKey());
                    postMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String reqJson = gson.toJson(postMap);

                    TaskReturn taskReturn = NetworkHelper.postJson(params, reqJson, HISConst.BOOKING_CER_FILE_NAME);
                    if (taskReturn.getResponseCode() == 200) {
                        String resp = taskReturn.getResponseMessage().replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        JSONArray jsonArray = new JSONArray(resp);
                        String json = jsonArray.getString(0);
                        // Only the first element of the unwrapped array becomes the cancel result.
                        regCancelBookingItem = gson.fromJson(json, RegCancelBookingItem.class);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelBookingRequestCallback(callback, success, regCancelBookingItem);
                }
            }
        });
    }

    private static void cancelBookingRequestCallback(final BookingToolCallback callback, final boolean success, final RegCancelBookingItem data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.cancelBookingResult(success, data);
                }
            }
        });
    }

    private static void queryRegNoRequest(ScheduleItem scheduleItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {

            @Override
            public void result(boolean result, String token) {

                if (!result) {
                    queryRegNoRequestCallback(callback, false, null);
                    return;
                }
                // Starts as an empty RegNoItem, so a non-200 status or a parse failure delivers
                // that empty item. Only a token failure delivers null.
                RegNoItem regNoItem = new RegNoItem();
                boolean success = false;
                try {
                    String url = String.format(Locale.TAIWAN, "%s/hisregAPI/dno", HISConst.BOOKING_HOST_URL);
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);

                    // Only schedule fields identify the session here; no patient data is sent.
                    Map<String, Object> postMap = new HashMap<>();
                    postMap.put("Hcode", scheduleItem.getsHcode());
                    postMap.put("VisitDate", scheduleItem.getsDate());
                    postMap.put("ShiftNo", scheduleItem.getsShift());
                    postMap.put("DeptCode", scheduleItem.getsDcode());
                    postMap.put("RoomCode", scheduleItem.getsRoomCode());
                    postMap.put("DocCode", scheduleItem.getsDocCode());
                    postMap.put("Token", token);
                    postMap.put("Key", hospitalReqItem.getEncKey());
                    postMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String reqJson = gson.toJson(postMap);

                    TaskReturn taskReturn = NetworkHelper.postJson(params, reqJson, HISConst.BOOKING_CER_FILE_NAME);
                    if (taskReturn.getResponseCode() == 200) {
                        String resp = taskReturn.getResponseMessage().replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        JSONArray jsonArray = new JSONArray(resp);
                        String json = jsonArray.getString(0);
                        // The same unwrap-then-first-element parsing as the booking and cancel
                        // replies.
                        regNoItem = gson.fromJson(json, RegNoItem.class);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryRegNoRequestCallback(callback, success, regNoItem);
                }
            }
        });
    }

    /**
     * Typed against the private Callback interface. BookingToolCallback instances pass in because
     * they implement it.
     */
    private static void queryRegNoRequestCallback(final Callback callback, final boolean success, final RegNoItem data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.queryRegNoResult(success, data);
                }
            }
        });
    }
}
