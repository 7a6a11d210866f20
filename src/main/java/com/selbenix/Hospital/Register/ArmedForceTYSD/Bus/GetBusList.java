/*
 * Loads hospital bus stop lists and live bus data over HTTP, decodes the Base64 payloads, groups
 * the results and reports the outcome to the hosting context by numeric code. Each public get
 * method clears its cached map, puts a command type and URL into a parameter map and starts a
 * RequestData task. The task posts the URL through NetworkHelper, then hands the reply to
 * parseRequestData, which fills busStopInfo and allBusStopArray or busDynamicInfo. Only then is
 * getMessageFromSubClass called, so callers should read the cached data after that callback, not
 * right after the get call.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Bus;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GetBusList {
	private static final String TAG = "GetBusList";

	public static final int busId712 = 712;
	public static final int busId5053 = 5053;
	public static final int busId5671 = 5671;
	public static final int busId5672 = 5672;

	/**
	 * These values match the map keys that parseBusStopInfo uses for the 5053 group and the merged
	 * 5671/5672 group, so callers can use them to look up busStopInfo.
	 */
	public static final String taoBus = "TAOBUS";
	public static final String hsinBus = "HSINBUS";

	private static final String busLine712 = "712";
	private static final String busLine5053 = "5053";
	private static final String busLine5671 = "5671";
	private static final String busLine5672 = "5672";

	/**
	 * Keys of the parameter map that travels from the public get methods into
	 * RequestData.doInBackground.
	 */
	private static final String ParamKeyCommandType = "CommandType";
	private static final String ParamKeyCommandURL = "CommandURL";

	/**
	 * Command types are copied into RequestResult so that onPostExecute knows which parser to run
	 * and which code to send.
	 */
	private static final int CommandTypeGetBusStopInfo = 0;
	private static final int CommandTypeGetBusDynamicInfo = 1;
	/**
	 * Keyed by "701", "HSINBUS", "L709", "TAOBUS" and "712". It is cleared when a stop request
	 * starts and replaced only after a full parse succeeds.
	 */
	HashMap<String, ArrayList<BusStopItem>> busStopInfo;
	/**
	 * Holds one entry, keyed by the line number of the first record in the last parsed dynamic
	 * reply.
	 */
	HashMap<String, ArrayList<BusDynamicItem>> busDynamicInfo;

	/**
	 * Stays null until the first stop parse succeeds. A new stop request does not clear it.
	 */
	private ArrayList<BusStopItem> allBusStopArray;

	public ArrayList<BusStopItem> getAllBusStopArray() {
		return allBusStopArray;
	}

	/**
	 * Receives status codes from onPostExecute. It is set only by the Context constructor.
	 */
	GetInternetDataCallBack parentFunction;

	public GetBusList() {
	}

	public GetBusList(Context context) {
		// The cast throws ClassCastException at construction if the context does not implement
		// GetInternetDataCallBack.
		parentFunction = (GetInternetDataCallBack) context;
	}

	/**
	 * Flag 0 is Base64.DEFAULT. An unsupported charset returns null. Malformed Base64 throws
	 * IllegalArgumentException, which parseRequestData catches and reports as a parse failure.
	 */
	private String decodeBase64(String inString, String charSet) {
		String result = null;
		byte[] by;
		try {
			by = Base64.decode(inString, 0);

			result = new String(by, charSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	// Sort by line number first, then by stop order within the line
	private ArrayList<BusStopItem> sortBusStop(ArrayList<BusStopItem> array) {
		Collections.sort(array, new Comparator<BusStopItem>() {
			@Override
			public int compare(BusStopItem data1, BusStopItem data2) {
				// Line strings are parsed only when they differ. This lets the L709 group sort
				// without a numeric parse, while the mixed 5671/5672 group is compared as numbers.
				// For example, (5672, order 1) sorts after (5671, order 3) because 5671 < 5672.
				if (!data1.getLineNumber().equals(data2.getLineNumber())) {
					int l1 = Integer.valueOf(data1.getLineNumber());
					int l2 = Integer.valueOf(data2.getLineNumber());

					if (l1 < l2) {
						return -1;
					}
					if (l1 > l2) {
						return 1;
					}
				}
				// A non-numeric order value throws NumberFormatException, which fails the whole
				// parse and leads to code 7001.
				int o1 = Integer.valueOf(data1.getOrderNumber());
				int o2 = Integer.valueOf(data2.getOrderNumber());

				if (o1 < o2) {
					return -1;
				}
				if (o1 > o2) {
					return 1;
				}

				return 0;
			}
		});

		return array;
	}

	private void parseBusStopInfo(String busStopInfo) {
		// The stop reply is one Base64 block that is decoded once and then split into one record
		// per line.
		String content = this.decodeBase64(busStopInfo, "UTF-8");

		String[] array = content.split("\n");

		if (array == null || array.length == 0) {
			Log.d(GetBusList.TAG, "parseBusStopInfo: data nil or 0 [\n]");
			return;
		}

		ArrayList<BusStopItem> mixArray = new ArrayList<BusStopItem>();
		for (int i = 0; i < array.length; i++) {
			BusStopItem busItem = new BusStopItem(array[i]);
			mixArray.add(busItem);
		}

		// Each pass keeps only the records of one line. Records whose line matches none of the
		// five groups are dropped from both outputs.
		ArrayList<BusStopItem> line701Array = new ArrayList<BusStopItem>();
		for (BusStopItem busStopItem : mixArray) {
			if (busStopItem.getLineNumber().equals("701")) {
				line701Array.add(busStopItem);
			}
		}

		ArrayList<BusStopItem> hsinBusArray = new ArrayList<BusStopItem>();
		for (BusStopItem busStopItem : mixArray) {
			if (busStopItem.getLineNumber().equals("5671")
					|| busStopItem.getLineNumber().equals("5672")) {
				hsinBusArray.add(busStopItem);
			}
		}

		ArrayList<BusStopItem> lineL709Array = new ArrayList<>();
		for (BusStopItem busStopItem : mixArray) {
			if (busStopItem.getLineNumber().equals("L709")) {
				lineL709Array.add(busStopItem);
			}
		}

		ArrayList<BusStopItem> busTaoBusArray = new ArrayList<BusStopItem>();
		for (BusStopItem busStopItem : mixArray) {
			if (busStopItem.getLineNumber().equals("5053")) {
				busTaoBusArray.add(busStopItem);
			}
		}

		ArrayList<BusStopItem> busLine712BusArray = new ArrayList<BusStopItem>();
		for (BusStopItem busStopItem : mixArray) {
			if (busStopItem.getLineNumber().equals("712")) {
				busLine712BusArray.add(busStopItem);
			}
		}

		HashMap<String, ArrayList<BusStopItem>> busStopListInfo = new HashMap<String, ArrayList<BusStopItem>>();

		// Collections.sort sorts in place and returns the same list, so the later sortBusStop
		// calls re-sort lists that are already sorted. The map values are the very list objects
		// built above.
		line701Array = this.sortBusStop(line701Array);
		hsinBusArray = this.sortBusStop(hsinBusArray);
		lineL709Array = this.sortBusStop(lineL709Array);
		busTaoBusArray = this.sortBusStop(busTaoBusArray);
		busLine712BusArray = this.sortBusStop(busLine712BusArray);

		busStopListInfo.put("701", line701Array);
		busStopListInfo.put("HSINBUS", hsinBusArray);
		busStopListInfo.put("L709", lineL709Array);
		busStopListInfo.put("TAOBUS", busTaoBusArray);
		busStopListInfo.put("712", busLine712BusArray);

		ArrayList<BusStopItem> allBusStopArray1 = new ArrayList<BusStopItem>();

		ArrayList<BusStopItem> sortedLine701Array = this
				.sortBusStop(line701Array);
		ArrayList<BusStopItem> sortedHsinBusArray = this
				.sortBusStop(hsinBusArray);

		// The flat list puts the groups in this order: 701, HSINBUS, L709, TAOBUS, 712.
		allBusStopArray1.addAll(sortedLine701Array);
		allBusStopArray1.addAll(sortedHsinBusArray);
		allBusStopArray1.addAll(this.sortBusStop(lineL709Array));
		allBusStopArray1.addAll(this.sortBusStop(busTaoBusArray));
		allBusStopArray1.addAll(this.sortBusStop(busLine712BusArray));

		// Both fields are assigned together at the end, so an exception earlier leaves the cleared
		// map and the previous flat list in place.
		this.busStopInfo = busStopListInfo;
		this.allBusStopArray = allBusStopArray1;
	}

	public void getBusStopInfo() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		if (this.busStopInfo != null) {
			this.busStopInfo.clear();
		}

		paramsMap.put(ParamKeyCommandType,
				GetBusList.CommandTypeGetBusStopInfo);
		paramsMap
				.put(ParamKeyCommandURL,
						"https://armedforcehospital.appspot.com/common/showHospitalStation");

		RequestData task = new RequestData();
		task.execute(paramsMap);
	}

	private void parseBusDynamicInfo(String busDynamicInfo) {

		// Unlike the stop reply, each line here is a separate Base64 record, decoded one at a
		// time.
		String[] array = busDynamicInfo.split("\n");

		if (array == null || array.length == 0) {
			Log.d(GetBusList.TAG, "parseBusDynamicInfo: data nil or 0 [\n]");
			return;
		}

		HashMap<String, ArrayList<BusDynamicItem>> busDynamicList = new HashMap<>();

		// Each line is a separately Base64-encoded record
		ArrayList<BusDynamicItem> goItem = new ArrayList<>();

		for (int j = 0; j < array.length; j++) {
			String tpString = this.decodeBase64(array[j], "UTF-8");
			BusDynamicItem busItem = new BusDynamicItem(tpString);
			goItem.add(busItem);
		}

		// Every record goes under the first record's line number, even if later records name other
		// lines.
		busDynamicList.put(goItem.get(0).getLineNumber(), goItem);

		this.busDynamicInfo = busDynamicList;
	}

	/**
	 * The int is appended as the busID query value; for example, 5053 gives busID=5053.
	 */
	public void getBusDynamicInfoWithBusId(int busId) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();

		if (this.busDynamicInfo != null) {
			this.busDynamicInfo.clear();
		}

		paramsMap.put(ParamKeyCommandType,
				GetBusList.CommandTypeGetBusDynamicInfo);
		paramsMap
				.put(ParamKeyCommandURL,
						"https://armedforcehospital.appspot.com/common/showCityBus?busID="
								+ String.valueOf(busId));

		RequestData task = new RequestData();
		task.execute(paramsMap);
	}

	/**
	 * Sends the same request as getBusDynamicInfoWithBusId, but with the non-numeric id L709,
	 * which an int parameter cannot carry.
	 */
	public void getBusDynamicInfoL709() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();

		if (this.busDynamicInfo != null) {
			this.busDynamicInfo.clear();
		}

		paramsMap.put(ParamKeyCommandType,
				GetBusList.CommandTypeGetBusDynamicInfo);
		paramsMap
				.put(ParamKeyCommandURL,
						"https://armedforcehospital.appspot.com/common/showCityBus?busID=L709");

		RequestData task = new RequestData();
		task.execute(paramsMap);
	}

	/**
	 * Any exception from the parsers yields false. A command type that matches no case parses
	 * nothing and still yields true.
	 */
	private Boolean parseRequestData(int CommandType, String requestInfo) {
		Boolean isSuccess = true;

		try {
			switch (CommandType) {
			case CommandTypeGetBusStopInfo:
				parseBusStopInfo(requestInfo);
				break;

			case CommandTypeGetBusDynamicInfo:
				parseBusDynamicInfo(requestInfo);
				break;
			}
		} catch (Exception e) {
			nslog(e.getLocalizedMessage());
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Carries the result of the network step to onPostExecute. requestResponse stays null unless
	 * the reply was HTTP 200.
	 */
	private class RequestResult {
		Boolean isReqSuccess;
		int commandType;
		String requestResponse;
	}

	private class RequestData extends
			AsyncTask<HashMap<String, Object>, Void, RequestResult> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected RequestResult doInBackground(
				HashMap<String, Object>... params) {
			// Only the first parameter map is read, because each get method passes exactly one.
			HashMap<String, Object> requestParamDic = params[0];

			RequestResult requestResult = new RequestResult();
			// Unboxes the Integer that every get method stores under this key.
			requestResult.commandType = (Integer) requestParamDic
					.get(ParamKeyCommandType);

			String commandURL = (String) requestParamDic
					.get(ParamKeyCommandURL);

			requestResult.isReqSuccess = false;
			TaskParams taskParams = new TaskParams();

			taskParams.setUrlString(commandURL);

			try {
				TaskReturn taskReturn;
				taskReturn = NetworkHelper.post(taskParams);

				// Any other status code, or an exception from post, leaves isReqSuccess false,
				// which leads to code 7000.
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					requestResult.requestResponse = taskReturn
							.getResponseMessage();
					requestResult.isReqSuccess = true;
				}
			} catch (Exception e) {
				nslog(e.getLocalizedMessage());
			}

			return requestResult;
		}

		@Override
		protected void onPostExecute(RequestResult requestResult) {

			if (requestResult.isReqSuccess) {

				if (parseRequestData(requestResult.commandType,
						requestResult.requestResponse)) {
					// Codes: 7002 means the stop lists are ready and 7003 means the dynamic data
					// is ready. Failures send 7001 for a parse error and 7000 for a request error.
					switch (requestResult.commandType) {
					case CommandTypeGetBusStopInfo:
						// bus stop info loaded
						parentFunction
								.getMessageFromSubClass(7002);
						break;

					case CommandTypeGetBusDynamicInfo:
						// bus dynamic info loaded
						parentFunction
								.getMessageFromSubClass(7003);
						break;
					}

				} else {
					// parsing failed
					parentFunction
							.getMessageFromSubClass(7001);
				}

			} else {
				// request failed
				parentFunction
						.getMessageFromSubClass(7000);
			}
		}

	}

	/**
	 * The tag is the simple name of the runtime class. Null messages, such as those from
	 * exceptions without a message, are skipped.
	 */
	public void nslog(String logString) {
		if (logString != null) {
			Log.d(this.getClass().getSimpleName(), logString);
		}
	}
}
