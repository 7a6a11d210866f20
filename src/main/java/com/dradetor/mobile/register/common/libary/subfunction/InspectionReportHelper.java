/*
 * Sends the app's patient lookup, SMS check-code, push-token and inspection-report requests to a
 * remote server. Each public request method starts a private AsyncTask whose doInBackground builds
 * a JSON query, encodes it with des3, posts it through NetworkHelper, decodes the reply and
 * reports back through GetInternetDataCallBack. It reports either a Bundle carrying an
 * "Intent.Flag" code or a bare int code, and these callbacks are made from inside doInBackground.
 * The constructor builds des3 from two strings returned by native methods, so native-lib must load
 * first. Report fetching is chained: the report task stores its reply and then starts the
 * doctor-advice task, which signals 98041 when both are stored.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.InspectionDateInfo;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionReportHelper {
	// Load the library that implements the native key methods
	static {
		// Runs once when the class is loaded. Without it, calling encCodeP1 or encCodeP2 fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("native-lib");
	}

	//	Initial JNI Function
	public native String encCodeP1(); //for 3DES.CryptoKeyKeyP1
	/**
	 * The constructor removes every '#' from this result; every '*' is removed from encCodeP1's
	 * result.
	 */
	public native String encCodeP2(); //for 3DES CryptoKeyKeyP2

	/**
	 * Set only by getInspectionDateList and read after a successful date list to register the push
	 * token; it is null until then.
	 */
	private String userID;
	private final boolean isOnline= true;
	// Init 3key value
	private String desKeyA	= "";
	/**
	 * Both key strings are replaced in the constructor before des3 is built; sendKeyBack, getA1
	 * and getA2 expose them.
	 */
	private String desKeyB	= "";
	// DES3 object
	private final Des3 des3;
	// Parent
	private final GetInternetDataCallBack parentFunction;
	// User Context
	private final Context context;
	// User method
	public void sendKeyBack(){
		// Passes both key strings to the parent under flag 98051 right away, with no network call.
		Bundle bundle = new Bundle();
		bundle.putInt("Intent.Flag" ,98051);
		bundle.putString("des key a",desKeyA);
		bundle.putString("des key b",desKeyB);
		parentFunction.getMessageFromSubClassByBundle(bundle);
	}
	/**
	 * The result arrives as flag 98011 on success, 9800 with the server's Desc text, 98012 on a
	 * non-200 status, or 98013 on any exception.
	 */
	public void getPatientPhoneNo(String Id_no){
		GetPatientPhoneNo objGetPatientPhoneNo= new GetPatientPhoneNo(Id_no);
		objGetPatientPhoneNo.execute();
	}
	/**
	 * Returns at once; the task gives no feedback to the parent.
	 */
	public void sendTokenToServer(String Id_no){
		SendTokenToServer objSendTokenToServer= new SendTokenToServer(Id_no);
		objSendTokenToServer.execute();
	}
	public void nslog(String msg){
		// Caught exceptions can carry a null message; those are dropped instead of logged.
		if(msg==null){
			return;
		}
		Log.d(getClass().getSimpleName(), msg);
	}
	public void getSMSMessage(String pNo){
		// The result arrives as flag 98021 on success, 98024 with the server's message, or 98023
		// for any other failure.
		GetSMSMessage objGetSMSMessage= new GetSMSMessage(pNo);
		objGetSMSMessage.execute();
	}
	public void getInspectionDateList(String Emp_id,String userID){
		// Stored before the task starts, so the token registration that follows a successful list
		// uses this value; a later call overwrites it.
		this.userID=userID;
		GetInspectionDateList objGetInspectionDateList = new GetInspectionDateList(Emp_id);
		objGetInspectionDateList.execute();
	}
	public void getInspectionReport(String WorkNo){
		// Mode 0 is Context.MODE_PRIVATE. This preferences file is shared with both report tasks.
		SharedPreferences settings = context.getSharedPreferences("ReportData", 0);
		settings.edit().putString("ebd_WorkNo", WorkNo).commit();

		// Both entries hold the literal text "null" until the report and advice tasks overwrite
		// them. A failed request leaves that marker in place.
		settings.edit().putString("data", "null").commit();
		settings.edit().putString("DoctorAdvice", "null").commit();
		GetInspectionReport objGetInspectionReport= new GetInspectionReport(WorkNo);
		objGetInspectionReport.execute();
	}
	/**
	 * Also called by GetInspectionReport once the report is stored. Calling it directly skips the
	 * reset of the cached entries.
	 */
	public void getInspectionReport_DoctorAdvice(String WorkNo){
		GetInspectionReport_DoctorAdvice objGetInspectionReport_DoctorAdvice = new GetInspectionReport_DoctorAdvice(WorkNo);
		objGetInspectionReport_DoctorAdvice.execute();
	}
	// User constructor
	public InspectionReportHelper(Context context){
		this.context= context;
		desKeyA = encCodeP1().replaceAll("\\*","");
		desKeyB = encCodeP2().replaceAll("#","");
		// Built once and shared by every task of this instance.
		des3 = new Des3(desKeyA,desKeyB);
		// Same cast rule as the context: a context that does not implement GetInternetDataCallBack
		// throws ClassCastException here.
		parentFunction= (GetInternetDataCallBack) context;

	}
	public String getA1(){
		return desKeyA;
	}
	public String getA2(){
		return desKeyB;
	}
	// Get data Class
	private class GetPatientPhoneNo extends AsyncTask<Void, Void, Void> {
		String idno;
		@Override
		public void onPreExecute(){

		}
		public GetPatientPhoneNo(String idno){
			this.idno= idno;
		}
		/**
		 * Posts "getUserData" with the ID number under emh_idno_value. Any exception, including a
		 * decode or JSON parse failure, falls to the catch and reports 98013.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/getData");
				JSONObject queryObj = new JSONObject();
				queryObj.put("command", "getUserData");
				queryObj.put("user", "MobileClient");
				queryObj.put("password", CommandPool.password());
				JSONArray aryData= new JSONArray();
				JSONObject objData = new JSONObject();
				objData.put("emh_idno_value",idno);
				aryData.put(objData);
				queryObj.put("data", aryData);
				// Set command
				taskParams.getParams().put("command", des3.encode(queryObj.toString()));
				// Set tag
				taskParams.setTag(101);
				// Start conncetion
				TaskReturn taskReturn = NetworkHelper.post(taskParams);
				// Any status other than 200 reports 98012 without reading the body.
				if(taskReturn.getResponseCode() == 200){
					String responseString = des3.decode(taskReturn.getResponseMessage());
					JSONObject	ReturnObject= new JSONObject(responseString);
					int code= ReturnObject.getInt("Code");
					if(code==0){
						JSONArray ReturnData = ReturnObject.getJSONArray("Data");
						// Data is an array of rows, each an array of {name, value} objects, and
						// only the first row is read. An empty Data array throws and ends in
						// 98013.
						ReturnData =ReturnData.getJSONArray(0);
						// call back value
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,98011);
						// Each recognised label copies its value into the bundle; labels not found
						// leave their keys absent. For example, a row with only the phone and name
						// fields yields a bundle without "id for persion", so the receiver must
						// handle missing keys.
						for (int i = 0; i < ReturnData.length(); i++) {
							String name = ReturnData.getJSONObject(i).getString("name");    //name
							String value = ReturnData.getJSONObject(i).getString("value");  //value
							if(name.equals("受檢病歷號")){
								bundle.putString("id for persion",value);
							}
							if(name.equals("手機號碼")){
								bundle.putString("phone for Patient",value);
							}
							if(name.equals("姓名")){
								bundle.putString("name for patient",value);
							}
						}
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}
					else{
						// Error state, pass on the reason
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,9800);
						bundle.putString("message from dbserver",ReturnObject.getString("Desc"));
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}
				}
				else{
					parentFunction.getMessageFromSubClass(98012);
				}
			}catch(Exception e){
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(98013);
			}
			return null;
		}
	}
	private class SendTokenToServer extends AsyncTask<Void, Void, Void> {
		String idno;
		@Override
		public void onPreExecute(){

		}
		public SendTokenToServer(String idno){
			this.idno= idno;
		}

		/**
		 * Reads "token" from the "RemindPlst" preferences. The default "null" means no token is
		 * stored, and then nothing is sent. The form fields are posted without des3 encoding, and
		 * the response is ignored.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				SharedPreferences settings = context.getSharedPreferences("RemindPlst", 0);//儲存手機token的plist
				String token= settings.getString("token", "null");// 判斷值

				if(!token.equals("null")){
					TaskParams taskParams = new TaskParams();
					taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/register");
					taskParams.getParams().put("osType",	"1");
					taskParams.getParams().put("token",		token);
					taskParams.getParams().put("birthday",	"");
					taskParams.getParams().put("index",		idno);

					// Set tag
					taskParams.setTag(101);
					// Start conncetion
					NetworkHelper.post(taskParams);
				}
			}catch(Exception e){
				// Failures are only logged; the parent is never told.
				nslog(e.getMessage());
			}
			return null;
		}
	}
	private class GetSMSMessage extends AsyncTask<Void, Void, Void> {
		String phoneNo;
		@Override
		public void onPreExecute(){

		}
		public GetSMSMessage(String pNo){
			phoneNo=pNo;
		}
		/**
		 * Posts the phone number as a des3-encoded "message" parameter.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/sendSMSToUser");
				JSONObject queryObj = new JSONObject();
				queryObj.put("user", "MobileClient");
				queryObj.put("password", CommandPool.password());
				queryObj.put("telephone", phoneNo);
				// Set command with the encoded string
				taskParams.getParams().put("message", des3.encode(queryObj.toString()));
				// Set tag
				taskParams.setTag(101);
				// Start conncetion
				TaskReturn taskReturn = NetworkHelper.post(taskParams);
				if(taskReturn.getResponseCode() == 200){
					String responseString = des3.decode(taskReturn.getResponseMessage());
					JSONObject	ReturnObject= new JSONObject(responseString);
					// Code is read as a string, and only the part before the first comma is
					// parsed. For example, "0,sent" gives 0; a string with no comma is parsed
					// whole, and a non-numeric one throws and reports 98023.
					int code= Integer.parseInt(ReturnObject.getString("Code").split(",")[0]);
					if(code==0){
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,98021);
						// time is read as milliseconds and turned into seconds, then 300 is added
						// for the deadline. For example, 120000 gives 120, so the bundle holds
						// 420. The int cast keeps only the low 32 bits if the quotient exceeds
						// Integer.MAX_VALUE.
						int seconds=(int) (ReturnObject.getLong("time")/1000);
						bundle.putInt("time for sms check limited",seconds+300);
						// pwd must be an integer JSON value, or this throws and ends in 98023.
						bundle.putInt("code for sms check",ReturnObject.getInt("pwd"));
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}else{
						// Error state, pass on the reason
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,98024);
						bundle.putString("message from InspectionReport SMS",ReturnObject.getString("message"));
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}
				}
				else{
					parentFunction.getMessageFromSubClass(98023);
				}
			}catch(Exception e){
				nslog(e.getMessage());
				// An HTTP failure and an exception both report the same code 98023, so the parent
				// cannot tell them apart.
				parentFunction.getMessageFromSubClass(98023);
			}
			return null;
		}
	}
	private class GetInspectionDateList extends AsyncTask<Void, Void, Void> {
		String emh_id;
		@Override
		public void onPreExecute(){

		}
		public GetInspectionDateList(String emh_id){
			this.emh_id=emh_id;
		}
		/**
		 * Posts "getExaminationList" with the given id under erg_medno_value. The outcome codes
		 * are 98031, 9800, 98032 and 98033.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/getData");
				JSONObject queryObj = new JSONObject();
				queryObj.put("command", "getExaminationList");
				queryObj.put("user", "MobileClient");
				queryObj.put("password", CommandPool.password());
				JSONArray aryData= new JSONArray();
				JSONObject objData = new JSONObject();
				objData.put("erg_medno_value" , emh_id);
				aryData.put(objData);
				queryObj.put("data", aryData);
				// Set command
				taskParams.getParams().put("command", des3.encode(queryObj.toString()));
				// Set tag
				taskParams.setTag(101);
				// Start conncetion
				TaskReturn taskReturn = NetworkHelper.post(taskParams);
				if(taskReturn.getResponseCode() == 200){
					String responseString = des3.decode(taskReturn.getResponseMessage());
					JSONObject	ReturnObject= new JSONObject(responseString);
					int code= ReturnObject.getInt("Code");
					if(code==0){
						// Each element of Data is one row of {name, value} pairs, and each row
						// becomes one InspectionDateInfo in server order. An unrecognised label
						// leaves its field unset, and an empty Data still sends 98031 with an
						// empty list.
						JSONArray ReturnData = ReturnObject.getJSONArray("Data");
						//Set var for  array passing
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,98031);
						ArrayList<InspectionDateInfo> list = new ArrayList<InspectionDateInfo>();

						for (int j = 0; j < ReturnData.length(); j++) {
							JSONArray itemData = ReturnData.getJSONArray(j);
							// call back value
							InspectionDateInfo item = new InspectionDateInfo();
							for (int i = 0; i < itemData.length(); i++) {
								String name = itemData.getJSONObject(i).getString("name");    //name
								String value = itemData.getJSONObject(i).getString("value");  //value
								if(name.equals("受檢日期")){
									item.setErg_CheckinDate(value);
								}
								if(name.equals("體檢號")){
									item.setEmh_idno(value);
								}
							}
							list.add(item);
						}
						bundle.putParcelableArrayList("the data that return from sever", list);
						// Only after a successful list is the push token registered, using the
						// userID stored by getInspectionDateList.
						parentFunction.getMessageFromSubClassByBundle(bundle);
						// Register the push token for this user
						sendTokenToServer(userID);
					}
					else{
						// Error state, pass on the reason
						Bundle bundle = new Bundle();
						bundle.putInt("Intent.Flag" ,9800);
						bundle.putString("message from dbserver",ReturnObject.getString("Desc"));
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}
				}
				else{
					parentFunction.getMessageFromSubClass(98032);
				}
			}catch(Exception e){
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(98033);
			}
			return null;
		}
	}

	private class GetInspectionReport extends AsyncTask<Void, Void, Void> {
		String ebd_WorkNo;
		@Override
		public void onPreExecute(){

		}
		public GetInspectionReport(String ebd_WorkNo){
			this.ebd_WorkNo=ebd_WorkNo;
		}
		/**
		 * A status of 200 is enough: the decoded reply is cached as-is without checking its Code.
		 * The parent is not notified here on success.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/getData");
				JSONObject queryObj = new JSONObject();
				queryObj.put("command", "getReportList");
				queryObj.put("user", "MobileClient");
				queryObj.put("password", CommandPool.password());
				JSONArray aryData= new JSONArray();
				JSONObject objData = new JSONObject();
				objData.put("EBD_WORKNO_value", ebd_WorkNo);
				aryData.put(objData);
				queryObj.put("data", aryData);
				// Set command
				taskParams.getParams().put("command", des3.encode(queryObj.toString()));
				// Set tag
				taskParams.setTag(101);
				// Start conncetion
				TaskReturn taskReturn = NetworkHelper.post(taskParams);
				if(taskReturn.getResponseCode() == 200){
					String responseString = des3.decode(taskReturn.getResponseMessage());
					//Set Preferences
					SharedPreferences settings = context.getSharedPreferences("ReportData", 0);
					settings.edit().putString("data",responseString).commit();//successfully get report
					// Chains the advice request. If that request fails, the parent gets 98042 or
					// 98043 while "data" already holds the report.
					getInspectionReport_DoctorAdvice(ebd_WorkNo);
				}
				else{
					parentFunction.getMessageFromSubClass(98042);
				}
			}catch(Exception e){
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(98043);
			}
			return null;
		}
	}
	private class GetInspectionReport_DoctorAdvice extends AsyncTask<Void, Void, Void> {
		String ebd_WorkNo;
		@Override
		public void onPreExecute(){

		}
		public GetInspectionReport_DoctorAdvice(String ebd_WorkNo){
			this.ebd_WorkNo=ebd_WorkNo;
		}
		/**
		 * Sends the same work number, this time under ERG_EXMCODE_value. On success, it caches the
		 * advice and sends 98041, the only success signal of the report chain.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("https://app.clinic-server.example:8899/DBHServer/getData");
				JSONObject queryObj = new JSONObject();
				queryObj.put("command", "getDoctorAdvice");
				queryObj.put("user", "MobileClient");
				queryObj.put("password", CommandPool.password());
				JSONArray aryData= new JSONArray();
				JSONObject objData = new JSONObject();
				objData.put("ERG_EXMCODE_value", ebd_WorkNo);
				aryData.put(objData);
				queryObj.put("data", aryData);
				// Set command
				taskParams.getParams().put("command", des3.encode(queryObj.toString()));
				// Set tag
				taskParams.setTag(101);
				// Start conncetion
				TaskReturn taskReturn = NetworkHelper.post(taskParams);
				if(taskReturn.getResponseCode() == 200){
					String responseString = des3.decode(taskReturn.getResponseMessage());
					//Set Preferences
					SharedPreferences settings = context.getSharedPreferences("ReportData", 0);
					settings.edit().putString("DoctorAdvice", responseString).commit();//successfully get doctor advice
					parentFunction.getMessageFromSubClass(98041);
				}
				else{
					parentFunction.getMessageFromSubClass(98042);
				}
			}catch(Exception e){
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(98043);
			}
			return null;
		}
	}
}
