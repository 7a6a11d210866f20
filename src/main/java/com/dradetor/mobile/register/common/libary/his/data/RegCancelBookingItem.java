/*
 * Cancel reply holding a message id and the message text Cmsg, both read-only here.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 取消掛號結果
public class RegCancelBookingItem {

    private String MsgId;
    private String Cmsg;

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }
}
