/*
 * Fetches the clinic schedule through GetSchedule and regroups it for the booking screens: a full
 * list, a list of slots that can be booked online, a department-to-day map, and sorted department
 * and doctor names. On success, successFlow runs on a new thread, builds new collections in local
 * variables, assigns them to the fields, and then posts the callback to the main looper. On
 * failure the callback is posted with false and the fields keep their previous contents. Callers
 * should use the getters after the callback reports true.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.GetSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetClinicHourTable {

    private List<BookingItem> bookingItemListForRemind = new ArrayList<>();
    /**
     * Stays null until the first successful load, unlike the other fields.
     */
    private List<BookingItem> bookingItemListForOnlineBooking;
    /**
     * Department name maps to day index, written as a string, which maps to the items of that day.
     */
    private Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
    private List<String> deptList = new ArrayList<>();
    private List<String> doctorList = new ArrayList<>();

    public interface Callback{
        void getClinicHourTable(boolean isSuccess);
    }

    public void getData(Callback callback){
        GetSchedule.getData(new GetSchedule.Callback() {
            @Override
            public void result(boolean isSuccess, List<ScheduleItem> scheduleItems) {
                if (isSuccess) {
                    // 在子線程處理資料
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            successFlow(callback, scheduleItems);
                        }
                    }).start();
                } else {
                    getDataCallback(callback, false);
                }
            }
        });
    }

    /**
     * Posting to the main looper runs the callback on the main thread whichever thread finished
     * the work. A null callback is ignored.
     */
    private void getDataCallback(Callback callback, boolean isSuccess) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.getClinicHourTable(isSuccess);
                }
            }
        });
    }

    /**
     * Builds three separate BookingItem objects from each ScheduleItem, so the remind list, the
     * online list and the map share no instances. The online list leaves out full slots and slots
     * dated today.
     */
    private void successFlow(Callback callback, List<ScheduleItem> scheduleItems) {
        Set<String> doctorSet = new HashSet<>();
        Set<String> deptSet = new HashSet<>();
        Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
        List<BookingItem> bookingItemListForRemind = new ArrayList<>();
        List<BookingItem> bookingItemListForOnlineBooking = new ArrayList<>();
        for (ScheduleItem item : scheduleItems) {
            bookingItemListForRemind.add(new BookingItem(item));

            BookingItem tmp = new BookingItem(item);
            if (!tmp.isFull()// 沒有額滿
                    && !AboutTimeClass.isToday(tmp.getYear(), tmp.getMonth(), tmp.getDay()) // 不是今天
            ) {
                bookingItemListForOnlineBooking.add(tmp);
            }

            BookingItem bookingItem = new BookingItem(item);
            Map<String, List<BookingItem>> dateMap = bookingItemByDateByDept.get(bookingItem.getDeptName());
            if (dateMap == null) {
                dateMap = new HashMap<>();
            }
            // Items are grouped by getDayIndex() converted to a string, so several items on the
            // same day and department share one list.
            String date = String.valueOf(bookingItem.getDayIndex());
            List<BookingItem> bookingItemList = dateMap.get(date);
            if (bookingItemList == null) {
                bookingItemList = new ArrayList<>();
            }
            bookingItemList.add(bookingItem);
            dateMap.put(date, bookingItemList);
            bookingItemByDateByDept.put(bookingItem.getDeptName(), dateMap);

            // Doctor labels combine department and doctor name, and the set removes duplicates
            // before sorting.
            doctorSet.add(String.format("%s %s 醫師", bookingItem.getDeptName(), bookingItem.getDocName()));
            deptSet.add(bookingItem.getDeptName());
        }

        // Fields are assigned only after the loop finishes, so a partly built result is never
        // stored in them.
        this.bookingItemListForRemind = bookingItemListForRemind;
        this.bookingItemListForOnlineBooking = bookingItemListForOnlineBooking;
        this.bookingItemByDateByDept = bookingItemByDateByDept;
        List<String> doctorList = new ArrayList<>(doctorSet);
        Collections.sort(doctorList);
        this.doctorList = doctorList;
        List<String> deptList = new ArrayList<>(deptSet);
        Collections.sort(deptList);
        // The back entry is appended after sorting, so it is always the last department entry.
        deptList.add("回功能頁");
        this.deptList = deptList;
        getDataCallback(callback, true);
    }

    public List<BookingItem> getBookingItemListForRemind() {
        return bookingItemListForRemind;
    }

    public List<BookingItem> getBookingItemListForOnlineBooking() {
        return bookingItemListForOnlineBooking;
    }

    public Map<String, Map<String, List<BookingItem>>> getBookingItemByDateByDept() {
        return bookingItemByDateByDept;
    }

    public List<String> getDeptList() {
        return deptList;
    }

    public List<String> getDoctorList() {
        return doctorList;
    }
}
