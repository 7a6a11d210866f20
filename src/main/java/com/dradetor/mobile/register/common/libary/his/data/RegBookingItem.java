/*
 * Booking reply holding a message id, the message text Cmsg and an int dNo, all read-only.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 預約掛號結果
public class RegBookingItem {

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
