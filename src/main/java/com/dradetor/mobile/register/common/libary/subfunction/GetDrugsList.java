/*
 * Keeps a cached drug list in the app's files directory and downloads a new copy when the cache is
 * missing or past its expiry time. startToGetDrugsList reads only the cache's first line, which
 * holds the expiry time in milliseconds. If that time has passed, it runs GetDrugsListTable, which
 * fetches and decompresses the data, takes the JSON "data" member and writes it through saveIt
 * under a new expiry line seven days ahead. reloadData turns that same cache text into DrugsItem
 * objects in drugsList and then notifies the callback context.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DrugsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetDrugsList {

	/**
	 * Cleared at the start of startToGetDrugsList and reloadData, and filled only by reloadData;
	 * getDrugsList hands out this same list object.
	 */
	private ArrayList<DrugsItem> drugsList;
	GetInternetDataCallBack parentFunction;
	private Context context;
	private volatile boolean isGetInternetData;
	private boolean isBack;

	public GetDrugsList(Context context) {
		setContext(context);
		// The context must also implement GetInternetDataCallBack, otherwise this cast throws
		// ClassCastException; all results are reported through it.
		this.parentFunction = (GetInternetDataCallBack) context;
		this.drugsList = new ArrayList<DrugsItem>();
		setGetInternetData(false);
	}

	public void startToGetDrugsList(boolean isBack) {
		drugsList.clear();
		this.isBack = isBack;

		long il_time = System.currentTimeMillis();
		String fileName = context.getFilesDir() + "/drugs/drugs.txt";
		File file = new File(fileName);
		StringBuilder sb = new StringBuilder();
		if (file.exists()) {
			// Stays -1 when the file is empty, so an empty cache counts as expired and a download
			// starts.
			long expiredTime = -1;
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String str;
				// the first line of the cache file holds its expiry time
				while ((str = in.readLine()) != null) {
					sb.append(str).append('\n');
					expiredTime = Long.parseLong(str);
					break;
				}
				in.close();
			} catch (IOException e) {

			}
			// Example: a stored expiry of now plus seven days stays greater than il_time for a
			// week, so no download starts until it has passed.
			if (expiredTime < il_time) {
				new GetDrugsListTable().execute();
			}
		} else {
			new GetDrugsListTable().execute();
		}

	}

	/**
	 * Splits the text in the cache layout into lines and each line on ';', keeping only lines with
	 * at least 13 fields. The expiry line has no ';' and so is skipped. Fields 13 to 17 are
	 * optional: a 15-field line sets status type and component content but leaves color,
	 * contraindication and grade unset. The callback gets 10183 even when no line qualifies.
	 */
	public void reloadData(String in_str) {
		drugsList.clear();
		String[] tempString = in_str.split("\n");
		for (String str : tempString) {
			String[] str1 = str.split(";");
			if (str1.length > 12) {
				DrugsItem drugsItem = new DrugsItem();
				drugsItem.setDA_EGNAME(str1[0]);
				drugsItem.setDA_CHNAME(str1[1]);
				drugsItem.setFactorName(str1[2]);
				drugsItem.setTimes(str1[3]);
				drugsItem.setDA_CNAME(str1[4]);
				drugsItem.setImageName(str1[5]);
				drugsItem.setCef_no(str1[6]);
				drugsItem.setSharp_no(str1[7]);
				drugsItem.setTag(str1[8]);
				drugsItem.setUse_to(str1[9]);
				drugsItem.setSideEffect(str1[10]);
				drugsItem.setAttitent(str1[11]);
				drugsItem.setMedType(str1[12]);
				if (str1.length > 13)
					drugsItem.setStatusType(str1[13]);
				if (str1.length > 14)
					drugsItem.setComponent_content(str1[14]);
				if (str1.length > 15)
					drugsItem.setColor(str1[15]);
				if (str1.length > 16)
					drugsItem.setContraindication(str1[16]);
				if (str1.length > 17)
					drugsItem.setGrade(str1[17]);
				drugsList.add(drugsItem);
			}
		}
		parentFunction.getMessageFromSubClass(10183);
	}

	/**
	 * Overwrites drugs.txt, creating the single "drugs" folder under the files directory first if
	 * needed. An IOException is only printed, so the caller cannot tell that the write failed.
	 */
	public void saveIt(String in_String) {
		File parent;
		File file;
		try {
			parent = new File(context.getFilesDir() + "/drugs");
			if (!parent.isDirectory()) {
				parent.mkdir();
			}
			String fileName = context.getFilesDir() + "/drugs/drugs.txt";
			file = new File(fileName);
			FileWriter fw = new FileWriter(file);

			try {
				fw.append(in_String);
				fw.flush();
			} finally {
				fw.close();
			}

			nslog("Save it");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Produces the cache text that startToGetDrugsList and reloadData read: an expiry line
	 * followed by the downloaded data.
	 */
	private class GetDrugsListTable extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String inTaskUrl = "https://storage.example/team/app/drugs.txt";
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(inTaskUrl);
			taskParams.setTag(101);
			try {
				TaskReturn TaskReturns = NetworkHelper.get(taskParams);
				if (TaskReturns.getResponseCode() == 200) {
					Timestamp time;
					/* Create timestamp for 7 days */

					Date date = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// Adding 7 to DAY_OF_WEEK moves the date forward seven days, which is about
					// 604,800,000 ms after now.
					calendar.add(Calendar.DAY_OF_WEEK, 7);
					calendar.getTime();
					time = new Timestamp(calendar.getTime().getTime());

					StringBuilder drugsbd = new StringBuilder();
					drugsbd.append(time.getTime()).append("\n");
					/*
					 * Decompress Data
					 */

					String inResposeString = TaskReturns.getResponseMessage();
					// The response body must be decompressed before it can be tokenized as JSON;
					// the string form of its "data" member becomes the rest of the cache file.
					inResposeString = CommonFunction.decompress(inResposeString);
					/*
					 * Convert String to JSONObject
					 */
					JSONTokener tokener = new JSONTokener(inResposeString);
					JSONObject root = new JSONObject(tokener);
					drugsbd.append(root.get("data").toString()).append("\n");
					isGetInternetData = false;
					saveIt(drugsbd.toString());
					// Set only after a 200 response has been parsed and written.
					isGetInternetData = true;
				}
			} catch (Exception e) {
				// A failure before the write, from the network, decompression, JSON or a missing
				// "data" member, leaves the old cache file and the flag as they were.
				nslog(e.getLocalizedMessage());

			}

			return null;
		}

	}

	/**
	 * True once a 200 response has been parsed and handed to saveIt.
	 */
	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<DrugsItem> getDrugsList() {
		return drugsList;
	}

	public void setDrugsList(ArrayList<DrugsItem> drugsList) {
		this.drugsList = drugsList;
	}

	public void nslog(String inString) {
	}
}
