/*
 * Callback contract through which background work reports results to a screen: an int code, a code
 * plus text, plain text, a JSON array or a Bundle, plus news-list, return and restart signals.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import org.json.JSONArray;

public interface CommonFunctionCallBack {
    public abstract void callBackFunction(int arg1);
    public abstract void callBackFunction(int arg1,String string);
    public abstract void callBackFunction(String para1);
    public abstract void callBackFunction(JSONArray jsonAry);
    public abstract void callBackFunction(Bundle bundle);
    public abstract void callBackFunctionNewsList(String newsList);
    public abstract void callBackFunctionReturn();
    public abstract void callBackFunctionRestart();
}
