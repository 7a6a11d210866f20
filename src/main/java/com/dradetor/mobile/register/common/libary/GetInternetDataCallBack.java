/*
 * Callback contract for network fetches that report back with an int code, a Bundle or a JSON
 * array.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import org.json.JSONArray;

public interface GetInternetDataCallBack {

    public abstract void getMessageFromSubClass(int code);
    public abstract void getMessageFromSubClassByBundle(Bundle bundle);
    public abstract void getMessageFromSubClassByBundle(JSONArray jsonary);
}
