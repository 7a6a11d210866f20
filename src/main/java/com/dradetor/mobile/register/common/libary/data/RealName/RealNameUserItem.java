/*
 * Stores one user's name, id, phone and department as a single Des3-encoded Gson string under
 * "data" in its own private preferences file. It uses the same native key parts and the same
 * stripping of filler characters as the declaration list. readInfo falls back to a fresh item with
 * empty strings when nothing is stored or when decoding fails.
 */
package com.dradetor.mobile.register.common.libary.data.RealName;

import android.content.Context;
import android.content.SharedPreferences;

import co.des.Des3;

import com.google.gson.Gson;

public class RealNameUserItem {
    /**
     * Must load before encCodeP1 or encCodeP2 is called from readInfo or writeInfo.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    private  String name = "";
    private  String id = "";
    private  String tel = "";
    private String dept = "";

    private static final String PREFERENCE_FILE_NAME = "RealNameUserInfo";

    /**
     * Returns the decoded item, or a new empty item when the key is absent or any step throws.
     * Gson builds the item through the no-argument constructor, so fields missing from the stored
     * JSON keep their empty-string defaults.
     */
    public static RealNameUserItem readInfo(Context context)
    {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            String data = preferences.getString("data",null);

            if (data != null)
            {
                String p1 = encCodeP1();
                String p2 = encCodeP2();
                // strip the filler characters from the native key parts
                p1 = p1.replaceAll("\\*","");
                p2 = p2.replaceAll("#","");
                Des3 des3 = new Des3(p1,p2);
                data = des3.decode(data);

                Gson gson = new Gson();
                return gson.fromJson(data,RealNameUserItem.class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new RealNameUserItem();
    }

    /**
     * Encodes and stores the item asynchronously with apply(); if a step throws, the exception is
     * printed and the old value is kept.
     */
    public static void writeInfo(Context context, RealNameUserItem data)
    {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String dataJson = gson.toJson(data);
            String p1 = encCodeP1();
            String p2 = encCodeP2();
            // strip the filler characters from the native key parts
            p1 = p1.replaceAll("\\*","");
            p2 = p2.replaceAll("#","");
            Des3 des3 = new Des3(p1,p2);
            dataJson = des3.encode(dataJson);

            preferences.edit().putString("data",dataJson).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes an encoded item with all fields empty instead of deleting the key, so a later
     * readInfo returns that empty item.
     */
    public static void clearInfo(Context context)
    {
        RealNameUserItem item = new RealNameUserItem();
        writeInfo(context,item);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }
    /**
     * Both read and write strip '*' from the first part and '#' from the second before building
     * Des3.
     */
    public native static String encCodeP1();
    public native static String encCodeP2();
}
