/*
 * Reply holding a message id, the message text Cmsg and an int dNo, all read-only here.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 門診目前最新預約診號
public class RegNoItem {

    private String MsgId;
    private String Cmsg;
    private int dNo;

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }

    public int getdNo() {
        return dNo;
    }
}
