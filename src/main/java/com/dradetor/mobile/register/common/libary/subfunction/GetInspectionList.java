/*
 * Keeps a cached inspection table in the app's files directory and downloads a new copy when the
 * cache is missing or past its expiry time. startToGetInspectionList reads only the cache's first
 * line, which holds the expiry time in milliseconds. If that time has passed, it runs
 * GetInspectionListTable, which writes the raw response through saveIt under a new expiry line one
 * day ahead. reloadData splits the cache text into rows of ';'-separated fields and notifies the
 * callback context.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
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

public class GetInspectionList {

	/**
	 * Each element holds one line's raw fields, with no fixed count per row.
	 */
	private ArrayList<String[]> inspectionList;
	GetInternetDataCallBack parentFunction;
	private Context context;
	private boolean isGetInternetData;
	private boolean isBack;

	public GetInspectionList(Context context) {
		setContext(context);
		// The context must implement GetInternetDataCallBack, otherwise this cast throws
		// ClassCastException.
		this.parentFunction = (GetInternetDataCallBack) context;
		this.inspectionList = new ArrayList<String[]>();
		setGetInternetData(false);
	}

	public void startToGetInspectionList(boolean isBack) {
		inspectionList.clear();
		this.isBack = isBack;

		long il_time = System.currentTimeMillis();
		nslog(String.valueOf(il_time));
		String fileName = context.getFilesDir() + "/inspection/inspection.txt";
		File file = new File(fileName);
		StringBuilder sb = new StringBuilder();
		if (file.exists()) {
			// Stays -1 for an empty file, which therefore always counts as expired.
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
			if (expiredTime < il_time) {
				new GetInspectionListTable().execute();
			}
		} else {
			new GetInspectionListTable().execute();
		}

	}

	/**
	 * Keeps only lines longer than 13 characters. A 13-digit millisecond expiry line is not longer
	 * than 13, so it is skipped. Rows are not checked for field count, and the callback gets 10193
	 * even when no row is kept.
	 */
	public void reloadData(String in_str) {
		inspectionList.clear();
		String[] tempString = in_str.split("\n");
		for (String str : tempString) {
			if (str.length() > 13) {

				String[] str1 = str.split(";");
				inspectionList.add(str1);
			}
		}
		parentFunction.getMessageFromSubClass(10193);
	}

	/**
	 * Overwrites inspection.txt, creating the "inspection" folder first if needed. IOExceptions
	 * are only printed, so the caller cannot tell a failed write.
	 */
	public void saveIt(String in_String) {
		File parent;
		File file;
		try {
			parent = new File(context.getFilesDir() + "/inspection");
			if (!parent.isDirectory()) {
				parent.mkdir();
			}
			String fileName = context.getFilesDir() + "/inspection/inspection.txt";
			file = new File(fileName);
			FileWriter fw = new FileWriter(file);

			try {
				fw.append(in_String);
				fw.flush();
			} finally {
				fw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private class GetInspectionListTable extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String inTaskUrl = "https://clinic-data.example/common/aboutClinicTable?method=show&clinicID=TYInspection";// inspection
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(inTaskUrl);
			taskParams.setTag(101);
			try {
				TaskReturn TaskReturns = NetworkHelper.get(taskParams);
				if (TaskReturns.getResponseCode() == 200) {
					setGetInternetData(true);
					Timestamp time;
					/* Create timestamp for 1 day */

					Date date = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// Adding 1 to DAY_OF_WEEK moves the date forward one day, which is about
					// 86,400,000 ms after now.
					calendar.add(Calendar.DAY_OF_WEEK, 1);
					calendar.getTime();
					time = new Timestamp(calendar.getTime().getTime());

					StringBuilder cacheText = new StringBuilder();
					// Written as the first line, which startToGetInspectionList parses with
					// Long.parseLong.
					cacheText.append(String.valueOf(time.getTime())).append("\n");

					String inResposeString = TaskReturns.getResponseMessage();
					// Unlike the drug cache, the response body is stored exactly as received, with
					// no decompression or JSON step.
					cacheText.append(inResposeString).append("\n");
					isGetInternetData = false;
					saveIt(cacheText.toString());
				}
				isGetInternetData = true;
			} catch (Exception e) {
				nslog(e.getLocalizedMessage());

			}

			return null;
		}

	}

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

	public ArrayList<String[]> getInspectionList() {
		return inspectionList;
	}

	public void setInspectionList(ArrayList<String[]> inspectionList) {
		this.inspectionList = inspectionList;
	}

	public void nslog(String inString) {
	}
}
