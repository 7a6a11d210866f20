/*
 * Draws a chart of the selected target's data in a WebView. After layout, onCreateView's posted
 * callback measures the view in density-independent units and calls startLoadWeb. That method puts
 * a canvas of that size into the asset index.html and loads it. When the page finishes,
 * MyWebViewClient picks one of three asset scripts from dailyType. It replaces placeholder keys
 * such as ##labels## in the script with JSON arrays built by a matching prepare method, then
 * evaluates the script. targetInfo and dailyType are set in onStart, and the page-finished handler
 * reads them.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.DateTool;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.BP;
import com.dradetor.mobile.register.common.libary.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowWebChatFragment extends Fragment {
    private static final String TAG = "DailyListBMIFragment";
    /**
     * Canvas size in density-independent units. The posted callback sets these and startLoadWeb
     * reads them, so they must be set before the page is built.
     */
    private int viewWidth,viewHeight;
    private TargetInfo targetInfo = null;
    private DailyList.DailyType dailyType;
    /**
     * Each prepare loop breaks after it stores index maxCount, so a chart holds at most 15 points
     * (indices 0 to 14).
     */
    private final int maxCount = 14;
    private ApplicationShare share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailylistchatfragment, null);
        // Runs after layout, so the view's measured size is available
        view.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                viewHeight = view.getHeight();
                viewWidth = view.getWidth();
                float density = dm.density;
                // Measured pixels divided by density; e.g. 1080 px wide at 3.0 gives a
                // canvas 360 wide.
                viewHeight = (int)((float)view.getMeasuredHeight()/density);
                viewWidth = (int)((float)view.getMeasuredWidth()/density);
                // Called here, not in onCreateView, because the canvas size is only known once the
                // view has been laid out.
                startLoadWeb();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be a DailyList activity whose application is an ApplicationShare;
        // otherwise these casts throw ClassCastException.
        share = (ApplicationShare)getActivity().getApplication();
        targetInfo = share.threeHypersHelper.getNowSelectTarget();
        dailyType = ((DailyList)getActivity()).getCurrentDailyType();
    }

    private void startLoadWeb(){
        // The WebView is found through the activity, not the inflated view, so the fragment's
        // layout must already be attached to the activity.
        WebView webview = (WebView)getActivity().findViewById(R.id.charWebView);
        // The regex matches only a bare "<canvas></canvas>" with no attributes, and replaces it
        // with a canvas that carries the id "canvas" and the measured size.
        String htmlString = loadStringFromAssist("index.html").replaceAll("\\<canvas\\>\\</canvas\\>",String.format("<canvas id=\"canvas\" height=\"%d\" width=\"%d\"></canvas>",viewHeight,viewWidth));
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new MyWebViewClient());
        // With the assets folder as the base URL, relative paths in the HTML resolve to files in
        // the app's assets.
        webview.loadDataWithBaseURL("file:///android_asset/",htmlString, "text/html",  "UTF-8",null);
    }

    private class MyWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap){
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s){
            super.onPageFinished(webView, s);
            // If dailyType matches none of the three cases, an empty script is evaluated with no
            // substitutions.
            String runJS = "";
            HashMap<String,String> data = new HashMap<>();
            if(dailyType==DailyList.DailyType.dailytypebsweb){
                runJS = loadStringFromAssist("bsChart.js");
                data = prepareBSCurveData();
            }else if(dailyType==DailyList.DailyType.dailytypebpweb){
                runJS = loadStringFromAssist("bpChart.js");
                data = prepareBPCurveData();
            }else if(dailyType==DailyList.DailyType.dailytypebmiweb){
                runJS = loadStringFromAssist("bmiChart.js");
                data = prepareBMICurveData();
            }
            for(String key:data.keySet()){
                // Each key is used as a regex and each value as a replacement string, so a "$" or
                // backslash in the JSON text would be read as replacement syntax.
                runJS = runJS.replaceAll(key,data.get(key));
            }

            webView.evaluateJavascript(runJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                // The callback gets the script's last expression value as a JSON string, which is
                // only logged here.
                System.out.println("JS run" + s);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }
    };

    /**
     * Builds one label array and eight series arrays whose entries share an index. The labels come
     * from getSortedBs and the values from getBS at the same position, and each array fills one
     * ##bsN## placeholder.
     */
    private HashMap<String,String> prepareBSCurveData(){
        try {
            HashMap<String,String> result = new HashMap<>();
            JSONArray label = new JSONArray();
            JSONArray bs1 = new JSONArray();
            JSONArray bs2 = new JSONArray();
            JSONArray bs3 = new JSONArray();
            JSONArray bs4 = new JSONArray();
            JSONArray bs5 = new JSONArray();
            JSONArray bs6 = new JSONArray();
            JSONArray bs7 = new JSONArray();
            JSONArray bs8 = new JSONArray();
            BP.BS temp;
            for(int s = 0;s < targetInfo.getSortedBs().size();s++){
                label.put(targetInfo.getSortedBs().get(s));
                temp = targetInfo.getBS(s);
                bs1.put(temp.getS1());
                bs2.put(temp.getS2());
                bs3.put(temp.getS3());
                bs4.put(temp.getS4());
                bs5.put(temp.getS5());
                bs6.put(temp.getS6());
                bs7.put(temp.getS7());
                bs8.put(temp.getS8());
                // With 20 entries, the loop stores indices 0 through 14 and stops, giving 15
                // points.
                if(s==maxCount)
                    break;
            }
            result.put("##labels##",label.toString());
            result.put("##bs1##",bs1.toString());
            result.put("##bs2##",bs2.toString());
            result.put("##bs3##",bs3.toString());
            result.put("##bs4##",bs4.toString());
            result.put("##bs5##",bs5.toString());
            result.put("##bs6##",bs6.toString());
            result.put("##bs7##",bs7.toString());
            result.put("##bs8##",bs8.toString());
            // The title is the first and last label, formatted by DateTool and wrapped in single
            // quotes so it lands in the script as a JS string literal. With no entries,
            // getString(0) throws and the method returns null.
            result.put("##titleText##",String.format("'%s 到 %s'", DateTool.toShowString(label.getString(0)),DateTool.toShowString(label.getString(label.length()-1))));
            return result;
        }catch(JSONException e){e.printStackTrace();}
        return null;
    }

    /**
     * Same pattern as the BS data, with six series taken from the six getters of each BP entry at
     * the same index as its label.
     */
    private HashMap<String,String> prepareBPCurveData(){
        try {
            HashMap<String,String> result = new HashMap<>();
            JSONArray label = new JSONArray();
            JSONArray bp1 = new JSONArray();
            JSONArray bp2 = new JSONArray();
            JSONArray bp3 = new JSONArray();
            JSONArray bp4 = new JSONArray();
            JSONArray bp5 = new JSONArray();
            JSONArray bp6 = new JSONArray();
            BP temp;
            for(int s = 0;s < targetInfo.getSortedBp().size();s++){
                label.put(targetInfo.getSortedBp().get(s));
                temp = targetInfo.getBP(s);
                bp1.put(temp.getP1H());
                bp2.put(temp.getP1L());
                bp3.put(temp.getT1());
                bp4.put(temp.getP2H());
                bp5.put(temp.getP2L());
                bp6.put(temp.getT2());
                if(s==maxCount)
                    break;
            }
            result.put("##labels##",label.toString());
            result.put("##bp1##",bp1.toString());
            result.put("##bp2##",bp2.toString());
            result.put("##bp3##",bp3.toString());
            result.put("##bp4##",bp4.toString());
            result.put("##bp5##",bp5.toString());
            result.put("##bp6##",bp6.toString());
            result.put("##titleText##",String.format("'%s 到 %s'", DateTool.toShowString(label.getString(0)),DateTool.toShowString(label.getString(label.length()-1))));
            return result;
        }catch(JSONException e){e.printStackTrace();}
        return null;
    }

    /**
     * Single-series version: the labels from getSortedBmi and one BMI value per index.
     */
    private HashMap<String,String> prepareBMICurveData(){
        try {
            HashMap<String,String> result = new HashMap<>();
            JSONArray label = new JSONArray();
            JSONArray bmi = new JSONArray();
            for(int s = 0;s < targetInfo.getSortedBmi().size();s++){
                label.put(targetInfo.getSortedBmi().get(s));
                bmi.put(targetInfo.getBMI(s).getBMI());
                if(s==maxCount)
                    break;
            }
            result.put("##labels##",label.toString());
            result.put("##bmi##",bmi.toString());
            result.put("##titleText##",String.format("'%s 到 %s'", DateTool.toShowString(label.getString(0)),DateTool.toShowString(label.getString(label.length()-1))));
            return result;
        }catch(JSONException e){e.printStackTrace();}
        return null;
    }

    /**
     * Reads an asset as UTF-8 and joins its lines with no separator. Content that relies on line
     * breaks, such as a "//" comment in a script, therefore runs into the text that follows it.
     * Returns null if opening or reading fails.
     */
    private String loadStringFromAssist(String file_name){
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json=getActivity().getAssets().open(file_name);
            BufferedReader in= new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            String str;
            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }
}
