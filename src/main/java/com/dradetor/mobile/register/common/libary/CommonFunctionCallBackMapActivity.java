/*
 * Another FragmentActivity base with empty implementations of every CommonFunctionCallBack method,
 * which subclasses override as needed. It holds no state and lacks the getMessageFromSubClass hook
 * that the other bases offer.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements CommonFunctionCallBack {
    @Override
    public void callBackFunction(int function, String message) {
    }

    @Override
    public void callBackFunction(Bundle bundle) {

    }

    @Override
    public void callBackFunction(int code) {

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
    public void callBackFunction(JSONArray jsonAry){

    }
    @Override
    public void callBackFunction(String message) {

    }
}
