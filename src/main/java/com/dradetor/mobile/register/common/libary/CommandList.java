/*
 * Shared constants: a handler message code, an analytics key slot, and the generic network-failure
 * text shown to users.
 */
package com.dradetor.mobile.register.common.libary;

public class CommandList {
    public static final int reloadTeamAdapter = 1030+1;
    public static String FlurryID = "YOUR_FLURRY_API_KEY";
    public static final String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後再試。";
}
