/*
 * Carries one hospital code, read only through gethCode.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 醫院資訊
public class HospitalInfoItem {

    private String hCode;

    public String gethCode() {
        return hCode;
    }
}
