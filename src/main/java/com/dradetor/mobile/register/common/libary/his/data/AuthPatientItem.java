/*
 * Holds the message id of a patient identity check reply, read through getMsgId.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 病患身分驗證結果
public class AuthPatientItem {

    private String MsgId;

    public String getMsgId() {
        return MsgId;
    }
}
