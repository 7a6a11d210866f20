/*
 * A mutable result record: tag, status code, message text, a raw cookie string and a cookie map.
 * tag and cookieString have setters only, so nothing in this class reads them back. cookieMap
 * starts empty and can be filled through its getter or replaced.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/** What NetworkHelper got back: status, body (or redirect address) and cookies. */
public class TaskReturn {
    private int tag;
    /**
     * Holds 0 until set.
     */
    private int responseCode;
    private String responseMessage;
    private String cookieString;
    private HashMap<String, String> cookieMap = new HashMap<>();

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    public HashMap<String, String> getCookieMap() {
        return cookieMap;
    }

    public void setCookieMap(HashMap<String, String> cookieMap) {
        this.cookieMap = cookieMap;
    }
}
