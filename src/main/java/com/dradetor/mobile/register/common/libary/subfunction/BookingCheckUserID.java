/*
 * Runs a multi-step HTTP exchange with a remote registration site through chained AsyncTasks,
 * carrying the cookie string, redirect URL, key and form fields between steps in instance fields.
 * getStartPage runs GetStartPage, then GetStepA1Page, then GetStepA1PageStep2; each step starts
 * the next from onPostExecute only on success, and the last one stores the session, URL and form
 * map in the store* fields before calling getStartPageDidFinish. startCheckUser depends on that
 * stored state: it restores it, adds the user's ID, birthday and check code, then runs
 * StartCheckUser and StartCheckUserStep2. The second of these scrapes the result page, saves the
 * user to SharedPreferences and calls bookingCheckUserIdDidFinish. logout sends one GET with the
 * current cookie.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.util.HashMap;
import java.util.Iterator;

public class BookingCheckUserID {
	private Callback callback;
	private Context context;
	/**
	 * Cookie header value built by cookieMapToString; each successful step replaces it.
	 */
	private String sessionID;
	/**
	 * Taken from the "Thekey=" part of the redirect in GetStepA1Page and appended after "+" to
	 * several form values.
	 */
	private String key;
	private HashMap<String, String> mCookieMap;
	/**
	 * URL that the next step requests, taken from the latest redirect location.
	 */
	private String urlStringBy302;
	private HashMap<String, String> paraHashMap = new HashMap<String, String>();
	private UserInfo userInfo;
	/**
	 * Holds the previous urlStringBy302 so that StartCheckUserStep2 can send it as its Referer.
	 */
	private String refererString;
	/**
	 * Stored result of a successful GetStepA1PageStep2. Until that step succeeds, startCheckUser
	 * starts from an empty cookie, an empty URL and an empty map.
	 */
	private String storeSession = "";
	private String storeReferer = "";
	private HashMap<String, String> storeParaHashMap = new HashMap<String, String>();

	/**
	 * Each method is called from an onPostExecute, so on the UI thread.
	 */
	public interface Callback {
		public void getStartPageDidFinish(boolean isSuccessful, String cookie,
				String location);

		public void bookingCheckUserIdDidFinish(boolean isSuccessful,String tempMessage);

		public void logoutDidFinish(boolean isSuccessful);
	}

	public BookingCheckUserID(Context context, Callback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Leaves callback and context null; every onPostExecute then skips its callback.
	 */
	public BookingCheckUserID() {
		super();
	}

	/**
	 * Merges the given cookies into mCookieMap, where a later value replaces an earlier one with
	 * the same key, then joins every stored value followed by "; ". For example, {a:"a=1"}
	 * followed by {b:"b=2"} yields "a=1; b=2; ", in HashMap iteration order. A null argument
	 * throws NullPointerException.
	 */
	private String cookieMapToString(HashMap<String, String> aCookiemap) {
		String result = "";
		if (mCookieMap == null) {
			mCookieMap = new HashMap<String, String>();
		}
		Iterator<String> it = aCookiemap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			this.mCookieMap.put(key, aCookiemap.get(key));
		}
		it = this.mCookieMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			result += this.mCookieMap.get(key) + "; ";
		}
		return result;

	}

	public void getStartPage() {
		// Step 1
		new GetStartPage().execute();
	}

	public void startCheckUser(UserInfo aUserInfo, String checkCode) {
		// paraHashMap now refers to the same map object as storeParaHashMap, so the puts below
		// also change the stored map, and a second call overwrites the same keys.
		sessionID = storeSession;
		urlStringBy302 = storeReferer;
		paraHashMap = storeParaHashMap;
		this.userInfo = aUserInfo;
		paraHashMap.put("IDNo", userInfo.getUserID() + "+" + key);
		paraHashMap.put("birthdate", userInfo.toBirthdayString() + "+" + key);
		paraHashMap.put("Fake_birthdate", userInfo.toBirthdayString());
		paraHashMap.put("Fake_IDNo", userInfo.getUserID());
		paraHashMap.put("CheckCode", checkCode);
		new StartCheckUser().execute();
	}

	public void logout() {
		new Logout().execute();
	}

	public void nslog(String msg) {
		// e.getMessage() can be null, and null messages are skipped.
		if (msg != null) {
			Log.d(this.getClass().getSimpleName(), msg);
		}
	}

	private class Logout extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://registration.aftygh.gov.tw/logout.asp");
			taskParams.setTag(101);
			taskParams.setCharsetString("big5");
			taskParams.getHeader().put("Referer",
					"https://registration.aftygh.gov.tw/stepa1.asp");
			taskParams.getHeader().put("Cookie", sessionID);
			try {
				TaskReturn taskReturn = NetworkHelper.gets(taskParams);
				// Only a 200 status counts as success; exceptions are logged and reported as
				// failure.
				if (taskReturn.getResponseCode() == 200) {
					nslog("logout suceess");
					isSuccessful = true;
				} else {
					nslog("logout false");
				}
			} catch (Exception e) {
				nslog(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				callback.logoutDidFinish(isSuccessful);
			}
		}

	}

	private class StartCheckUserStep2 extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;
		private String tempMessage = "";

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();

			// Follows the redirect produced by StartCheckUser, sending the previous page as
			// Referer.
			taskParams.setUrlString(urlStringBy302);
			taskParams.setTag(101);
			taskParams.setCharsetString("big5");
			taskParams.getHeader().put("Referer", refererString);
			taskParams.getHeader().put("Cookie", sessionID);
			try {
				TaskReturn taskReturn = NetworkHelper.gets(taskParams);
				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());

					// Takes the text after the first matching table-cell opening tag up to the
					// next '<', then strips any remaining tags. If the marker is missing, index
					// [1] throws, the exception is caught, and the step reports failure with an
					// empty message.
					String tempName = taskReturn
							.getResponseMessage()
							.split("<td style='font-size:9pt;font-family:Arial' align='center'>")[1]
							.split("<")[0].replaceAll("<{1}[^>]{1,}>{1}", "");
					
					// The marker text appears only when the check did not sign in; in that case
					// the message is read from the error cell instead.
					if (!tempName.contains("目前尚未登入")) {
						// Locate the first run of CJK characters (the user's name)
						int charIndex1 = -1, charIndex2 = -1;
						// charIndex2 marks where the first CJK run starts and charIndex1 marks
						// where it ends (exclusive); the end defaults to the string length when
						// the run reaches the end. For example, two Latin letters, three CJK
						// characters and a space give a start of 2 and an end of 5.
						boolean isNeedChinese = false;
						for (int i = 0; i < tempName.length(); i++) {
							char tempChar = tempName.charAt(i);
							if (isNeedChinese == false) {
								// Covers U+4E00 up to, but not including, U+9FFF.
								if (tempChar >= '\u4e00' && tempChar < '\u9fff') {
									charIndex2 = i;
									charIndex1 = tempName.length();
									isNeedChinese = true;
								}
							} else {
								if (!(tempChar >= '\u4e00' && tempChar < '\u9fff')) {
									charIndex1 = i;
									break;
								}
							}
						}
						if (charIndex2 == -1 && charIndex1 == -1) {
							// With no CJK run, pairs of "\n\t" are removed, the text is trimmed,
							// and the second space-separated token is kept; fewer tokens throw and
							// the exception is caught.
							tempName = tempName.replaceAll("\n\t", "").trim().split(" ")[1];

						} else {
							tempName = tempName.substring(charIndex2, charIndex1);
						}
						// Keeps only the first and last characters with ◎ between them: "ABC"
						// becomes "A◎C" and "A" becomes "A◎A"; an empty name throws.
						tempName = String.format("%s◎%s", tempName.substring(0,1),tempName.substring(tempName.length()-1));
						nslog(tempName);
						userInfo.setUserName(tempName);
						userInfo.setLegal(true);
						// Mode 0 is MODE_PRIVATE; apply() stores the string under "user" and
						// writes to disk in the background.
						SharedPreferences settings = context
								.getSharedPreferences("UserInfo", 0);
						settings.edit()
								.putString("user", userInfo.toWriteString())
								.apply();
						isSuccessful = true;
					}else {
						tempMessage = taskReturn
						.getResponseMessage()
						.split("<td class=\"tableline1\" align=\"center\">")[1]
						.split("<input")[0].replaceAll("<{1}[^>]{1,}>{1}", "");
						// Removes line breaks so that the message displays as one line.
						tempMessage = tempMessage.replaceAll("\r\n", "");
						isSuccessful = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				callback.bookingCheckUserIdDidFinish(isSuccessful,tempMessage);
			}
		}
	}

	private class StartCheckUser extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://registration.aftygh.gov.tw/check.asp");
			taskParams.setTag(101);
			taskParams.setParams(paraHashMap);
			taskParams.getHeader().put("Referer", urlStringBy302);
			taskParams.getHeader().put("Cookie", sessionID);
			taskParams.setCharsetString("Big5");

			try {
				// Posts the form and expects a 302; the response message holds the redirect
				// location, which is relative to the site root.
				TaskReturn taskReturn = NetworkHelper.postsAndGet302(taskParams);
				if (taskReturn.getResponseCode() == 302) {
					String tempLocation = taskReturn.getResponseMessage();
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					refererString = urlStringBy302;
					urlStringBy302 = "https://registration.aftygh.gov.tw/" + tempLocation;

					// Turns each "&amp;" taken from the HTML Location into a plain "&".
					urlStringBy302 = urlStringBy302.replaceAll("amp;", "");
					isSuccessful = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a redirect continues to step 2; any other outcome reports failure at once with
			// an empty message.
			if (isSuccessful) {
				new StartCheckUserStep2().execute();
			} else {
				if (callback != null) {
					callback.bookingCheckUserIdDidFinish(isSuccessful,"");
				}
			}

		}
	}

	private class GetStepA1PageStep2 extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(urlStringBy302);
			taskParams.getHeader().put("Referer",
					"https://registration.aftygh.gov.tw/start.asp");
			taskParams.getHeader().put("Cookie", sessionID);
			taskParams.setTag(101);

			try {
				TaskReturn taskReturn = NetworkHelper.gets(taskParams);
				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());

					// Clearing here also empties the store map left by an earlier run when both
					// names point to the same object.
					paraHashMap.clear();
					// Scrapes three hidden form values from the page. The closing quote in each
					// marker keeps "__VIEWSTATE" from matching "__VIEWSTATEGENERATOR". If a marker
					// is missing, the exception is caught and the step fails.
					String tempString = taskReturn.getResponseMessage()
							.split("__VIEWSTATEGENERATOR\" value=\"")[1]
							.split("\"")[0];
					String Viewstate = taskReturn.getResponseMessage()
							.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					String EventValidation = taskReturn.getResponseMessage()
							.split("__EVENTVALIDATION\" value=\"")[1]
							.split("\"")[0];
					paraHashMap.put("__VIEWSTATEGENERATOR", tempString);
					paraHashMap.put("__VIEWSTATE", Viewstate);
					paraHashMap.put("__EVENTVALIDATION", EventValidation);
					paraHashMap.put("HospArea", "1+" + key);
					paraHashMap.put("birthyear", "");
					paraHashMap.put("birthmonth", "");
					paraHashMap.put("birthday", "");
					paraHashMap.put("Submit1", "查核身份");
					paraHashMap.put("Dir2", "1+" + key);
					paraHashMap.put("hid_Thekey", key);
					paraHashMap.put("LabelInfo", "+" + key);
					paraHashMap.put("OrderInfo", "+" + key);

					isSuccessful = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				if (isSuccessful) {
					// The stored state is written only on success and only when a callback is set;
					// without a callback, startCheckUser has nothing stored to start from.
					storeSession = sessionID;
					storeReferer = urlStringBy302;
					storeParaHashMap = paraHashMap;

				}
				callback.getStartPageDidFinish(isSuccessful, sessionID,
						urlStringBy302);
			}
		}
	}

	private class GetStepA1Page extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			// Sent through postsAndGet302 with no form parameters; a 302 carries the URL that
			// holds the key.
			taskParams.setUrlString("https://registration.aftygh.gov.tw/stepA1.asp");
			taskParams.getHeader().put("Referer",
					"https://registration.aftygh.gov.tw/start.asp");
			taskParams.getHeader().put("Cookie", sessionID);
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper
						.postsAndGet302(taskParams);
				if (taskReturn.getResponseCode() == 302) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					urlStringBy302 = "https://registration.aftygh.gov.tw/"
							+ taskReturn.getResponseMessage();
					// Keeps the text after the first "Thekey=" up to any later occurrence; without
					// one, index [1] throws and the step fails.
					key = urlStringBy302.split("Thekey=")[1];

					isSuccessful = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isSuccessful) {
				new GetStepA1PageStep2().execute();
			} else {
				if (callback != null) {
					callback.getStartPageDidFinish(isSuccessful, "", "");
				}
			}
		}
	}

	private class GetStartPage extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			// First request, sent with no cookie, collects the initial session cookies for the
			// later steps.
			taskParams.setUrlString("https://registration.aftygh.gov.tw/start.asp");
			taskParams.setTag(101);

			try {
				TaskReturn taskReturn = NetworkHelper.gets(taskParams);
				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					isSuccessful = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isSuccessful) {
				new GetStepA1Page().execute();
			} else {
				if (callback != null) {
					callback.getStartPageDidFinish(isSuccessful, "", "");
				}
			}
		}
	}
}
