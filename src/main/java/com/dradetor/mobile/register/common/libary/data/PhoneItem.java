package com.dradetor.mobile.register.common.libary.data;

/**
 * A department phone entry; Gson element of memo.txt "dept_phone" ({"dept":…,"phone":…}).
 */
public class PhoneItem {
    private String dept;
    private String phone;
}
