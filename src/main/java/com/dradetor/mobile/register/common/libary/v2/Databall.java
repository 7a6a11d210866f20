/*
 * Acts as a process-wide holder, created lazily by Share, that gives screens one place for app
 * settings, the current Activity and Context, a SetupItem, helper objects, a token string, and
 * small helpers for preferences, image resources and file reading. setContext must run before
 * anything that uses settings or context: it opens the "FMInformation" preferences and calls
 * reset, which reads the unit index and builds a new GetMemoList. setActivity reloads setupItem
 * from the given activity. The other public helper fields are never set by this class.
 */
package com.dradetor.mobile.register.common.libary.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dradetor.mobile.register.common.libary.data.SetupItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Databall {
    private int UnitIndex;
    public SetupItem setupItem = new SetupItem();
    private Activity activity;
    private Context context;

    public SharedPreferences settings;
    public GetBusList getBusList;
    public GetMemoList getMemoList;
    public HealthRecordHelper healthRecordHelper;
    public MemberHelper memberHelper;
    public CheckupReportHelperV2 checkupReportHelper;
    public InspectionReportHelperV2 inspectionReportHelper;
    private static Databall databall;

    private String tokenString;
    private Databall(){
    }
    /**
     * The outer null test skips locking once the instance exists; the inner test inside the lock
     * keeps two threads racing on the first call from each creating one.
     */
    public static Databall Share(){
        if(databall == null){
            synchronized (Databall.class) {
                if(databall == null) {
                    databall = new Databall();
                }
            }
        }
        return databall;
    }

    /**
     * Until this runs, settings and context are null, so the preference helpers, setImage and
     * readFile throw NullPointerException.
     */
    public void setContext(Context context){
        this.context = context;
        settings = context.getSharedPreferences("FMInformation", 0);
        this.reset();
    }
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        setupItem = new SetupItem().load(activity);
    }

    public void nslog(String string){
        Log.d(this.getClass().getSimpleName(),string);
    }


    /**
     * A missing "Unit" key yields -1; each call builds a new GetMemoList, so references taken
     * earlier keep the old object.
     */
    public void reset(){
        this.setUnitIndex(settings.getInt("Unit", -1));
        getMemoList = new GetMemoList(context);
    }

    /**
     * null from getSetString and -1 from getSetInt mean the key is absent; a stored -1 cannot be
     * told apart from a missing key.
     */
    public String getSetString(String key){
        return settings.getString(key, null);
    }

    public int getSetInt(String key){
        return settings.getInt(key, -1);
    }



    /**
     * commit writes synchronously and returns only after the value is saved.
     */
    public void setSet(String key,int Value){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, Value);
        editor.commit();
    }


    public void setSet(String key,String Value){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, Value);
        editor.commit();
    }


    public int getUnitIndex() {
        return UnitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        UnitIndex = unitIndex;
    }

    public String getUnitName(){
        return "";
    }
    /**
     * name is a resource entry name without extension; getIdentifier returns 0 when not found, so
     * mipmap wins when both folders hold the name. Only ImageView or ImageButton targets change,
     * and isBG picks background over image.
     */
    public void setImage(Object object,String name,boolean isBG){
        // Look the resource up in mipmap first, then fall back to drawable
        int targetResourceID = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if(targetResourceID==0) targetResourceID = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if(targetResourceID>0){
            if(object instanceof ImageView){
                if(isBG) ((ImageView) object).setBackgroundResource(targetResourceID);
                else  ((ImageView) object).setImageResource(targetResourceID);
            }
            else{
                if(object instanceof ImageButton){
                    if(isBG) ((ImageButton) object).setBackgroundResource(targetResourceID);
                    else   ((ImageButton) object).setImageResource(targetResourceID);
                }
            }
        }
    }


    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    /**
     * Reads from the app's internal files directory. readLine strips line terminators and none are
     * added back, so a file "a\nb" returns "ab"; a missing or unreadable file is caught and yields
     * whatever text was read, an empty string if none.
     */
    public String readFile(String inFileName){
        String path = String.format("%s/%s",context.getFilesDir(), inFileName);
        File file = new File(path);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

}
