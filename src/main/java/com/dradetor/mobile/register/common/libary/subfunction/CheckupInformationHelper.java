/*
 * Sends checkup requests to a remote service and returns the decoded reply to a callback host.
 * sendData wraps the caller's data in a command envelope. getData then runs a background task that
 * gzips, Base64-encodes and Des3-encodes it as a POST field. The reply goes through the reverse
 * steps into a JSONObject, and onPostExecute hands its "co" array, or code 0 on failure, to
 * parentFunction. The Des3 key parts come from two native methods, so the native library must load
 * before any instance is built.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckupInformationHelper {
    private Context context;
    private GetInternetDataCallBack parentFunction;
    private boolean isOnline;

    /**
     * The context must implement GetInternetDataCallBack or the cast throws ClassCastException;
     * des3 can be built here because the key-part field initializers have already run.
     */
    public CheckupInformationHelper(Context context) {
        isOnline = true;

        this.des3 = new Des3(desKeyPart1, desKeyPart2);
        this.context = context;
        this.parentFunction = (GetInternetDataCallBack) context;
    }

    /**
     * Redirects later replies to another host; the same cast rule applies.
     */
    public void changParentFunction(Context context) {
        this.parentFunction = (GetInternetDataCallBack) context;
    }

    private String userID;

    /**
     * Loads the native library when the class initializes, before any instance's field
     * initializers call encCodeP1 and encCodeP2.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    /**
     * Every "*" is stripped from the first part and every "#" from the second before both go to
     * Des3.
     */
    private String desKeyPart1 = encCodeP1().replaceAll("\\*", "");
    private String desKeyPart2 = encCodeP2().replaceAll("#", "");

    // Native sources of the two Des3 key parts
    public native String encCodeP1();
    public native String encCodeP2();

    private Des3 des3;

    private class GetData extends AsyncTask<JSONObject, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Only the first argument is sent.
            JSONObject outerObj = params[0];
            JSONObject data = null;
            try{
                String compressResult = compress(outerObj.toString());
                des3.encode(compressResult);

                final TaskParams inf = new TaskParams();
                inf.setUrlString("https://app.service.example/common/checkupInformation");
                // Request pipeline: JSON text, gzip, URL-safe Base64, then Des3 encoding; the
                // result becomes the "command" POST field.
                inf.getParams().put("command", des3.encode(compressResult));
                inf.setTag(101);
                final TaskReturn taskReturn = NetworkHelper.post(inf);
                if (taskReturn.getResponseCode() == 200) {
                    // Reverses the pipeline: Des3 decoding, then Base64 decoding and gunzip in
                    // decompress, then JSON parsing.
                    String decompressResult = des3.decode(taskReturn.getResponseMessage());
                    decompressResult = decompress(decompressResult);
                    final JSONTokener jsonTokener = new JSONTokener(decompressResult);
                    data = new JSONObject(jsonTokener);

                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null here means a non-200 status or any failure along the way.
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A null reply is reported as code 0 instead of JSON.
            if (jsonObject == null) {
                CheckupInformationHelper.this.parentFunction.getMessageFromSubClass(0);
                return;
            }
            try {
                // A reply without a "co" array is only logged, and the host hears nothing.
                JSONArray jsonArray = jsonObject.getJSONArray("co");
                CheckupInformationHelper.this.parentFunction.getMessageFromSubClassByBundle(jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getData(JSONObject outerJSON) {
        new GetData().execute(outerJSON);
    }

    /**
     * Builds {"ti": seconds, "ta": "tag01", "co": [{"fu": "sendCheckupMail", "ta": "tag.fu1",
     * "pa": data}]}; "ti" is whole seconds, so 12345 ms becomes 12.
     */
    public void sendData(JSONObject data) {
        try {
            JSONObject outerObj = new JSONObject();
            outerObj.put("ti", System.currentTimeMillis() / 1000);
            outerObj.put("ta", "tag01");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("fu", "sendCheckupMail");
            jsonObj.put("ta", "tag.fu1");
            JSONArray jsonArray = new JSONArray();
            jsonObj.put("pa", data);
            jsonArray.put(jsonObj);
            outerObj.put("co", jsonArray);
            getData(outerObj);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);
        }
    }

    /**
     * Logs under the class's simple name and ignores null.
     */
    public void nslog(String msg) {
        if (msg != null)
        {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    /**
     * Returns URL-safe Base64 of the gzipped bytes of str in the platform default charset.
     */
    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        gzip.close();

        byte[] bResult = out.toByteArray();
        out.close();
        return Base64.encodeToString(bResult, Base64.URL_SAFE);

    }

    /**
     * Decodes Base64, then reads the gunzipped bytes as UTF-8 one char at a time until end of
     * stream.
     */
    public static String decompress(String str) throws IOException {
        byte[] bResult = Base64.decode(str, Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(bResult);
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = br.read()) != -1) {
            sb.append((char) c);
        }
        br.close();
        gis.close();
        bis.close();
        return sb.toString();
    }
}
