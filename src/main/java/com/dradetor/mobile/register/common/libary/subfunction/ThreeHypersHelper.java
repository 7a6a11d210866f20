/*
 * Sends commands to a remote service and returns the replies to the hosting component through
 * GetInternetDataCallBack. Each public request method builds a JSON envelope and passes it to
 * getData. The envelope holds a timestamp "ti", a tag "ta" and a one-element "co" array that names
 * a function "fu" with its parameters "pa". GetData compresses and encodes the envelope with des3
 * off the main thread, posts it, and turns a 200 reply back into JSON. When it finishes, the
 * reply's "co" array goes to the callback, and a "login" entry in it sets the token that later
 * requests send as "to". Failures are reported as getMessageFromSubClass(0).
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BMI;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BP;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.ThreeHyperUserInfo;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThreeHypersHelper {
    /**
     * Receives every result and error. It is set from the constructor's context and can be
     * replaced with changParentFunction.
     */
    private GetInternetDataCallBack parentFunction;
    private final Context context;

    public static final int BSVALUE_COUNT = 8;
    public static final float TEXTALPHA = 0.50f;
    private final boolean isOnline = true;
    /**
     * Built once in the constructor from the two native key parts and used both to encode requests
     * and to decode replies.
     */
    private final Des3 des3;
    private String keyPart1 = "";
    private String keyPart2 = "";
    /**
     * Session value copied from a "login" entry in a reply; it stays null until such a reply
     * arrives.
     */
    private String token;
    private String userID;
    private ThreeHyperUserInfo nowUserInfo;
    /**
     * Set by callers; uploadData reads all the data it sends from this target.
     */
    private TargetInfo nowSelectTarget;

    static {
        // Loads the library that implements encCodeP1 and encCodeP2; it runs when the class loads,
        // before any constructor can call them.
        System.loadLibrary("native-lib");
    }

    /**
     * One network round trip: doInBackground does the posting and decoding, and onPostExecute
     * delivers the parsed reply.
     */
    private class GetData extends AsyncTask<JSONObject, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject jsonObject = jsonObjects[0];
            try {
                // The JSON text is compressed and then encoded, and the result is sent as the
                // single form parameter "command" with tag 101.
                String s = CommonFunction.compress(jsonObject.toString());
                des3.encode(s);
                TaskParams params = new TaskParams();
                String posturl = "https://register-service.example/common/3hyper";
                params.setUrlString(posturl);
                params.getParams().put("command", des3.encode(s));
                params.setTag(101);
                TaskReturn returnTask = NetworkHelper.postThreeHyper(params);
                // Only an HTTP 200 reply is read, by undoing the request steps in reverse order:
                // decode, then decompress, then parse.
                if (returnTask.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    String re = returnTask.getResponseMessage();
                    String deString = des3.decode(re);
                    s = CommonFunction.decompress(deString);
                    JSONTokener tokener = new JSONTokener(s);
                    return new JSONObject(tokener);
                }
                // A non-200 code, an I/O error or any other exception, including a reply that
                // fails to decode or parse, reports 0 to the parent and yields null.
                parentFunction.getMessageFromSubClass(0);
            } catch (IOException e) {
                parentFunction.getMessageFromSubClass(0);
            } catch (Exception e) {
                parentFunction.getMessageFromSubClass(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // A null result means the failure was already reported in the background, so nothing
            // more is sent from here.
            if (jsonObject != null) {
                JSONArray commands;
                try {
                    commands = jsonObject.getJSONArray("co");
                    // Every entry must have "fu". If one lacks it, a JSONException is thrown and
                    // the whole reply is reported as 0. If several entries are "login", the last
                    // one's token is kept.
                    for (int i = 0; i < commands.length(); i++) {

                        JSONObject jn = commands.getJSONObject(i);
                        if (jn.getString("fu").equals("login")) {
                            token = jn.getString("token");
                        }
                    }
                    // The whole "co" array is passed on, login entry included, so the parent sees
                    // each function's reply.
                    parentFunction.getMessageFromSubClassByBundle(commands);
                    return;
                } catch (JSONException e) {
                    parentFunction.getMessageFromSubClass(0);
                }
            }
        }
    }

    /**
     * The context must implement GetInternetDataCallBack or the cast throws ClassCastException.
     * All '*' and '#' characters are removed from the native key parts before they build des3.
     */
    public ThreeHypersHelper(Context contextMap) {
        context = contextMap;
        keyPart1 = encCodeP1().replaceAll("\\*", "");
        keyPart2 = encCodeP2().replaceAll("#", "");
        des3 = new Des3(keyPart1, keyPart2);
        parentFunction = (GetInternetDataCallBack) contextMap;
    }

    /**
     * The same cast rule as the constructor applies. A request already running delivers to
     * whichever parent is set when it finishes, because parentFunction is read only at delivery.
     */
    public void changParentFunction(Context context) {
        parentFunction = (GetInternetDataCallBack) context;
    }

    /**
     * Creates a new GetData task for each request, so several requests can be in flight at once.
     */
    public void getData(JSONObject jsonObject) {
        GetData getData = new GetData();
        getData.execute(jsonObject);
    }

    public void login(String no, String pwd) {
        try {
            JSONObject jo = new JSONObject();
            // Timestamp in whole seconds: the milliseconds are divided by 1000, so 12345678 ms
            // becomes 12345.
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            JSONObject fu = new JSONObject();
            fu.put("fu", "login");
            fu.put("ta", "tag.fu1");
            JSONArray co = new JSONArray();
            JSONObject pa = new JSONObject();
            pa.put("no", no);
            pa.put("pwd", pwd);
            fu.put("pa", pa);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);
        }
    }

    /**
     * The caller's object is used as "pa" without changes, and no token is sent, as with login and
     * getPassword.
     */
    public void createNew(JSONObject jsonObject) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            JSONObject fu = new JSONObject();
            fu.put("fu", "createNew");
            fu.put("ta", "tag.fu2");
            JSONArray co = new JSONArray();
            fu.put("pa", jsonObject);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);
        }
    }

    public void getPassword(String no) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            JSONObject fu = new JSONObject();
            fu.put("fu", "getPassword");
            fu.put("ta", "tag.fu2");
            JSONArray co = new JSONArray();
            JSONObject pa = new JSONObject();
            pa.put("no", no);
            fu.put("pa", pa);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);
        }
    }

    public void getTargets(String no) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            // token is null before a login reply. org.json's put removes the key for a null value,
            // so the request then goes out without "to".
            jo.put("to", token);
            JSONObject fu = new JSONObject();
            fu.put("fu", "getData");
            fu.put("ta", "tag.fu2");
            JSONArray co = new JSONArray();
            JSONObject pa = new JSONObject();
            pa.put("no", no);
            fu.put("pa", pa);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * nowSelectTarget must be set first. A null target throws NullPointerException, which the
     * JSONException handler does not catch.
     */
    public void uploadData() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            jo.put("to", token);
            JSONObject fu = new JSONObject();
            fu.put("fu", "saveData");
            fu.put("ta", "tag.fu3");
            JSONArray co = new JSONArray();
            JSONObject pa = new JSONObject();
            pa.put("no", nowSelectTarget.getNo());
            JSONObject obj = new JSONObject();
            // Each of the bs, bp and bmi maps becomes an array of its values' toJson output, in
            // key-set order, and a null or empty map leaves its key out. For example, two BP
            // entries and an empty bmi map give {"bp":[bp1,bp2]}, plus "bs" only if that map has
            // entries.
            if (nowSelectTarget.getBs() != null && nowSelectTarget.getBs().size() > 0) {
                JSONArray ary = new JSONArray();
                for (String s : nowSelectTarget.getBs().keySet()) {
                    BP.BS b = nowSelectTarget.getBs().get(s);
                    JSONObject bsobj = b.toJson();
                    ary.put(bsobj);
                }
                obj.put("bs", ary);
            }
            if (nowSelectTarget.getBP() != null && nowSelectTarget.getBP().size() > 0) {
                JSONArray ary = new JSONArray();
                for (String s : nowSelectTarget.getBP().keySet()) {
                    BP b = nowSelectTarget.getBP().get(s);
                    JSONObject bpobj = b.toJson();
                    ary.put(bpobj);
                }
                obj.put("bp", ary);
            }
            if (nowSelectTarget.getBmi() != null && nowSelectTarget.getBmi().size() > 0) {
                JSONArray ary = new JSONArray();
                for (String s : nowSelectTarget.getBmi().keySet()) {
                    BMI b = nowSelectTarget.getBmi().get(s);
                    JSONObject bmiobj = b.toJson();
                    ary.put(bmiobj);
                }
                obj.put("bmi", ary);
            }
            // All three groups travel together in one object, wrapped in a one-element
            // "answerList" array.
            JSONArray al = new JSONArray();
            al.put(obj);
            pa.put("answerList", al);
            fu.put("pa", pa);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ThreeHyperUserInfo getNowUserInfo() {
        return nowUserInfo;
    }

    /**
     * Logs at debug level under the class's simple name and ignores a null message.
     */
    public void nslog(String message) {
        if (message != null) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    public void setNowUserInfo(ThreeHyperUserInfo nowUserInfo) {
        this.nowUserInfo = nowUserInfo;
    }

    /**
     * Unlike the other requests, this function entry has no "ta" tag. The caller's object is sent
     * as "pa" together with the token.
     */
    public void createTarget(JSONObject jsonObject) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ti", System.currentTimeMillis() / 1000);
            jo.put("ta", "tag01");
            jo.put("to", token);
            JSONObject fu = new JSONObject();
            fu.put("fu", "addTarget");
            JSONArray co = new JSONArray();
            fu.put("pa", jsonObject);
            co.put(fu);
            jo.put("co", co);
            getData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TargetInfo getNowSelectTarget() {
        return nowSelectTarget;
    }

    public void setNowSelectTarget(TargetInfo nowSelectTarget) {
        this.nowSelectTarget = nowSelectTarget;
    }

    /**
     * Implemented in native-lib. Each returns one raw key part, which the constructor cleans
     * before building des3.
     */
    public native String encCodeP1();

    public native String encCodeP2();

}
