/*
 * Holds one registration notice as an API status, a type and a content text; all three are read
 * through getters, and only the content can be replaced, through setiContent, after it is read.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 掛號公告資訊
public class InformationItem {

    private String ApiStatus;
    private String iType;
    private String iContent;

    public String getApiStatus() {
        return ApiStatus;
    }

    public String getiType() {
        return iType;
    }

    public String getiContent() {
        return iContent;
    }

    public void setiContent(String iContent) {
        this.iContent = iContent;
    }
}
