/*
 * Read-only pair from the token call: the token's start time and the dynamic token string.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// HIS 動態憑證 (TokenAPI)
public class HISTokenItem {

    private String StartTime;
    private String DynamicToken;

    public String getStartTime() {
        return StartTime;
    }

    public String getDynamicToken() {
        return DynamicToken;
    }
}
