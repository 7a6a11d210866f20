/*
 * Loads bus data on one background thread and keeps the results in fields for callers to read
 * through the getters. getBusStopInfo fetches base64 text with one stop per line, then builds a
 * list of stops sorted by line and order and a menu with one fixed entry plus one entry per line
 * number. getBusDynamicInfoWithBusId fetches a JSON object of base64 values for one line and
 * stores them in a map keyed by line number. Each request ends by calling its callback with a
 * success flag on the executor thread, not the main thread, so callers must switch threads before
 * touching views.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.v2.data.BusDynamicItem;
import com.dradetor.mobile.register.common.libary.v2.data.BusMenuItem;
import com.dradetor.mobile.register.common.libary.v2.data.BusStopItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetBusList {
    private static final String TAG = "GetBusList";
    private BusInfoCallback busInfoCallback;
    private BusStopCallback busStopCallback;
    private ArrayList<BusMenuItem> busMenuItems;
    private ArrayList<BusStopItem> allBusStopArray;
    private HashMap<String, ArrayList<BusDynamicItem>> busDynamicInfoByLineNumber;

    /**
     * One worker runs the requests one after another, in the order they were submitted, so two
     * parses never run at once; each callback is read from its field when its task runs, so a
     * request queued before the previous one finishes sends both results to the newer callback.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static final String BusStopInfo = "BusStopInfo";
    public interface BusInfoCallback {
        void getBusStopInfoDidFinish(boolean isSuccess);
    }
    public interface BusStopCallback {
        void getBusDynamicInfoDidFinish(boolean isSuccess);
    }
    /**
     * The context is not stored or used.
     */
    public GetBusList(Context context) {
    }
    /**
     * Input that is not valid base64 throws IllegalArgumentException, which the request methods
     * catch and report as failure.
     */
    private String decodeBase64(String dataString) {
        return new String(Base64.decode(dataString, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
    public void getBusStopInfo(BusInfoCallback callback) {
        busInfoCallback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getBusStopInfo();
            }
        };
        singleThreadExecutor.execute(task);
    }
    private void getBusStopInfo() {
        boolean isSuccess = false;
        //送出執行工作
        final TaskParams tp = new TaskParams();
        tp.setUrlString("https://bus.hospital.example:8899/traffic/getLive/AFTY");
        //執行工作並取得回傳
        try {
            TaskReturn tr = NetworkHelper.get(tp);
            // Only status 200 is parsed; any other status, or an exception while fetching or
            // parsing, leaves isSuccess false and the earlier fields unchanged.
            if (tr.getResponseCode() == 200) {
                parseBusStopInfo(tr.getResponseMessage());
                isSuccess = true;
            }
        } catch (Exception ex) {
            nslog(ex.getLocalizedMessage());
        }
        if (busInfoCallback != null) {
            busInfoCallback.getBusStopInfoDidFinish(isSuccess);
        }
    }

    private void parseBusStopInfo(String data) {
        //split data
        String[] busStopStringArray = decodeBase64(data).split("\n");

        // This early return leaves the old fields in place, yet the caller still reports success.
        if (busStopStringArray.length == 0) {
            Log.d(TAG, "parseBusStopInfo: data nil or 0 [\n]");
            return;
        }

        ArrayList<BusStopItem> busStopItems = new ArrayList<>();
        for (int i=0; i < busStopStringArray.length; i++) {
            BusStopItem busStopItem = new BusStopItem(busStopStringArray[i]);
            busStopItems.add(busStopItem);
        }
        // Sorts busStopItems in place and returns the same list, so allBusStopArray and the list
        // grouped below are one object, and each line's group keeps the sorted order.
        allBusStopArray = sortBusStop(busStopItems);

        HashMap<String, ArrayList<BusStopItem>> hashMap = new HashMap<>();
        // Groups stops by line number; since the list is already sorted, each group's first item
        // is that line's stop with the lowest order number.
        for (BusStopItem item:busStopItems) {
            String key = item.getLineNumber();
            ArrayList<BusStopItem> busStopArray = hashMap.get(key);
            if (busStopArray == null) {
                busStopArray = new ArrayList<BusStopItem>();
            }
            busStopArray.add(item);
            hashMap.put(key, busStopArray);
        }

        ArrayList<BusMenuItem> tempBusMenuItems = new ArrayList<>();
        // The first menu entry is always this fixed one, with the BusStopInfo constant as its line
        // number in place of a real line.
        BusMenuItem defaultBusMenuItem = new BusMenuItem();
        defaultBusMenuItem.setTitle("最新經本院公車動態");
        defaultBusMenuItem.setLineNumber(BusStopInfo);
        tempBusMenuItems.add(defaultBusMenuItem);
        // The TreeSet orders line numbers as strings, so "10" comes before "9" in the menu.
        Iterator iterator = new TreeSet(hashMap.keySet()).iterator(); //hard sort
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Every key came from at least one stop, so get(0) always finds an item; its route
            // description labels the whole line.
            BusStopItem stopItem  = hashMap.get(key).get(0);
            BusMenuItem busMenuItem = new BusMenuItem();
            busMenuItem.setTitle(String.format(Locale.TAIWAN, "%s 公車動態\n(%s)", stopItem.getLineNumber(), stopItem.getRouterDesc()));
            busMenuItem.setLineNumber(stopItem.getLineNumber());
            tempBusMenuItems.add(busMenuItem);
        }
        busMenuItems = tempBusMenuItems;
    }
    private ArrayList<BusStopItem> sortBusStop(ArrayList<BusStopItem> busStopArray)
    {
        // Sorts by line number as a string, then by order number as an integer, so order numbers 2
        // and 10 on one line sort as 2 then 10; an order number that is not an integer throws
        // NumberFormatException and the fetch reports failure.
        Collections.sort(busStopArray, new Comparator<BusStopItem>() {
            @Override
            public int compare(BusStopItem busStop1, BusStopItem busStop2) {
                int i1 = Integer.valueOf(busStop1.getOrderNumber());
                int i2 = Integer.valueOf(busStop2.getOrderNumber());
                int stringSort = busStop1.getLineNumber().compareTo(busStop2.getLineNumber());
                if (stringSort != 0) {
                    return stringSort; //first sort
                } else if (i1 < i2) {
                    return -1; //second sort
                } else if (i1 > i2) {
                    return 1; //second sort
                } else {
                    return 0; //second sort
                }
            }
        } ); //return value is ordered by small to big
        return busStopArray;
    }

    /**
     * Same flow as getBusStopInfo: stores the callback, then queues the fetch for busId on the
     * single worker.
     */
    public void getBusDynamicInfoWithBusId (final String busId, BusStopCallback callback) {
        busStopCallback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getBusDynamicInfo(busId);
            }
        };
        singleThreadExecutor.execute(task);
    }
    private void getBusDynamicInfo (String busId) {
        boolean isSuccess = false;
        //送出執行工作
        final TaskParams tp = new TaskParams();
        tp.setUrlString(String.format("https://bus.hospital.example:8899/traffic/getRoad/%s", busId));
        //執行工作並取得回傳
        try {
            TaskReturn tr = NetworkHelper.get(tp);
            if (tr.getResponseCode() == 200) {
                parseBusDynamicInfo(tr.getResponseMessage());
                if (busDynamicInfoByLineNumber != null) {
                    isSuccess = true;
                }
            }
        } catch (Exception ex) {
            nslog(ex.getLocalizedMessage());
        }
        if (busStopCallback != null) {
            busStopCallback.getBusDynamicInfoDidFinish(isSuccess);
        }
    }
    /**
     * Expects a JSON object whose values are base64 strings, one BusDynamicItem each; keys are
     * ignored. All items go under the first item's line number, so the map holds one key. An empty
     * object throws, so the caller reports failure and the previous map stays.
     */
    private void parseBusDynamicInfo (String data) {
        JsonElement jsonElement = JsonParser.parseString(data);
        // A body that is not a JSON object throws here, and the caller reports failure.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.size() == 0) {
            Log.d(TAG, "parseBusDynamicInfo: data nil or 0 [\n]");
            throw new IllegalStateException("parseBusDynamicInfo: empty object");
        }

        HashMap<String, ArrayList<BusDynamicItem>> hashMap = new HashMap<>();
        ArrayList<BusDynamicItem> busStopArray = new ArrayList<>();
        for(Map.Entry<String, JsonElement> entry : jsonObject.entrySet()){
            // getAsString throws if a value is not a JSON primitive, which also turns into a
            // reported failure.
            String values = decodeBase64(entry.getValue().getAsString());
            BusDynamicItem item = new BusDynamicItem(values);
            busStopArray.add(item);
        }
        hashMap.put(busStopArray.get(0).getLineNumber(), busStopArray);
        busDynamicInfoByLineNumber = hashMap;
    }
    /**
     * Exceptions may carry no message, so a null message is skipped instead of being logged.
     */
    public void nslog(String msg) {
        if (msg != null) {
            Log.d(this.getClass().getSimpleName(), msg);
        }
    }
    /**
     * Returns the field itself, which stays null until the first successful parse and is replaced
     * by each later one.
     */
    public ArrayList<BusMenuItem> getBusMenuItems() {
        return busMenuItems;
    }

    public void setBusMenuItems(ArrayList<BusMenuItem> busMenuItems) {
        this.busMenuItems = busMenuItems;
    }

    public ArrayList<BusStopItem> getAllBusStopArray() {
        return allBusStopArray;
    }

    public void setAllBusStopArray(ArrayList<BusStopItem> allBusStopArray) {
        this.allBusStopArray = allBusStopArray;
    }

    public HashMap<String, ArrayList<BusDynamicItem>> getBusDynamicInfoByLineNumber() {
        return busDynamicInfoByLineNumber;
    }

    public void setBusDynamicInfoByLineNumber(HashMap<String, ArrayList<BusDynamicItem>> busDynamicInfoByLineNumber) {
        this.busDynamicInfoByLineNumber = busDynamicInfoByLineNumber;
    }
}
