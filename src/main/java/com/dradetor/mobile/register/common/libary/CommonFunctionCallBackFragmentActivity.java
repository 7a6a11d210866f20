/*
 * FragmentActivity base that satisfies CommonFunctionCallBack with empty methods, so subclasses
 * override only the results they handle, plus an empty getMessageFromSubClass hook. Unlike
 * CommonFunctionCallBackActivity, it adds no dialogs, cover, application reference or touch
 * filtering.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;

public class CommonFunctionCallBackFragmentActivity extends FragmentActivity implements CommonFunctionCallBack {
    @Override
    public void callBackFunction(int param1, String param2) {

    }

    @Override
    public void callBackFunction(String message) {

    }

    @Override
    public void callBackFunction(JSONArray jsonAry) {

    }

    @Override
    public void callBackFunction(Bundle bundle) {

    }

    @Override
    public void callBackFunctionNewsList(String newsList) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    @Override
    public void callBackFunctionRestart() {

    }
    @Override
    public void callBackFunction(int code) {

    }
    public void getMessageFromSubClass(int action){

    }
}
