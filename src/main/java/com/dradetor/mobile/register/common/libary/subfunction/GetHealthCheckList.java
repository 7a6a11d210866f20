/*
 * Loads a health-check configuration from a cached JSON file into three arrays: image names, memos
 * and PlanItem entries. The constructor loads whatever cache already exists. getData downloads a
 * fresh copy, overwrites the cache with saveDocIt and reloads it through reloadCheckList. Each
 * array is replaced as a whole, so readers get either the old array or the new one. Results go to
 * the GetInternetDataCallBack context, which changParentFunction can swap.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.PlanItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetHealthCheckList {

	private final Context context;
	/**
	 * Stays null until a cache file with the matching key has been read.
	 */
	private volatile PlanItem[] planItems;
	private volatile String[] checklist;
	private volatile String[] memolist;
	private GetInternetDataCallBack parentFunction;

	public GetHealthCheckList(Context context) {
		this.context = context;
		parentFunction = (GetInternetDataCallBack) context;
		reloadCheckList();
	}

	/**
	 * Redirects later callbacks to another context. That context must implement
	 * GetInternetDataCallBack, otherwise the cast throws ClassCastException.
	 */
	public void changParentFunction(Context context) {
		parentFunction = (GetInternetDataCallBack) context;
	}

	public void getData() {
		new GetData().execute();
	}

	public void nslog(String inString) {
		if (inString != null) {
			Log.d(this.getClass().getSimpleName(), inString);
		}
	}

	private void reloadCheckList() {
		// Without this file nothing is loaded, and the arrays keep their previous values.
		String fileName = context.getFilesDir()
				+ "/healthcheck/healthcheck2.json";
		File file = new File(fileName);
		StringBuilder text = new StringBuilder();
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String str;
				// Lines are joined without separators, which the JSON tokenizer accepts because it
				// ignores line breaks between tokens.
				while ((str = in.readLine()) != null) {
					text.append(str);
				}
				in.close();

				/*
				 * Convert String to JSONObject
				 */
				JSONTokener tokener = new JSONTokener(text.toString());
				JSONObject root = new JSONObject(tokener);
				// A key missing from the file leaves the matching array as it was rather than
				// clearing it.
				if (root.has("image")) {
					JSONArray imageArray = root.getJSONArray("image");
					String[] newChecklist = new String[imageArray.length()];
					for (int j = 0; j < imageArray.length(); j++) {
						newChecklist[j] = imageArray.getString(j);
					}
					checklist = newChecklist;
				}

				if (root.has("memo")) {
					JSONArray memoArray = root.getJSONArray("memo");
					String[] newMemolist = new String[memoArray.length()];
					for (int j = 0; j < memoArray.length(); j++) {
						newMemolist[j] = memoArray.getString(j);
					}
					memolist = newMemolist;
				}

				if (root.has("plan")) {
					JSONArray planArray = root.getJSONArray("plan");
					PlanItem[] newPlanItems = new PlanItem[planArray.length()];
					for (int j = 0; j < planArray.length(); j++) {
						JSONObject planObject = planArray.getJSONObject(j);
						// Plan entries without "name" leave a null slot, so the array length
						// always equals the JSON array length.
						if (planObject.has("name")) {
							PlanItem planItem = new PlanItem();
							planItem.setName(planObject.getString("name"));
							// A missing image key throws JSONException, which aborts the whole
							// reload before planItems is assigned.
							planItem.setImage_normal(planObject.getString("image_normal"));
							planItem.setImage_highlight(planObject.getString("image_highlight"));
							newPlanItems[j] = planItem;
						}
					}
					planItems = newPlanItems;
				}
			} catch (IOException e) {

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveDocIt(String in_String) {
		File parent;
		File file;
		try {
			// mkdirs creates the folder when absent and does nothing when it exists;
			// try-with-resources closes the writer even if the write throws.
			parent = new File(context.getFilesDir(), "healthcheck");
			parent.mkdirs();
			file = new File(parent, "healthcheck2.json");
			try (FileWriter writer = new FileWriter(file)) {

				writer.write(in_String);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private class GetData extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String inTaskUrl = "https://storage.example/team/app/healthcheck/healthcheck2.json";
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(inTaskUrl);
			taskParams.setTag(101);
			try {
				TaskReturn TaskReturns = NetworkHelper.get(taskParams);
				if (TaskReturns.getResponseCode() == 200) {
					// The file is saved first so that reloadCheckList parses the new copy before
					// the post-execute step sends 0.
					saveDocIt(TaskReturns.getResponseMessage());
					reloadCheckList();
				} else {
					// Non-200 responses and exceptions both report -1; the cache stays untouched.
					parentFunction.getMessageFromSubClass(-1);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(-1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			parentFunction.getMessageFromSubClass(0);
		}

	}

	public String[] getChecklist() {
		return checklist;
	}

	public void setChecklist(String[] checklist) {
		this.checklist = checklist;
	}

	public String[] getMemolist() {
		return memolist;
	}

	public void setMemolist(String[] memolist) {
		this.memolist = memolist;
	}

	public PlanItem[] getPlanItems() {
		return planItems;
	}

	public void setPlanItems(PlanItem[] planItems) {
		this.planItems = planItems;
	}

}
