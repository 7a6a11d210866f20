/*
 * Constants read by the booking request classes: the service base URL and the certificate file
 * name.
 */
package com.dradetor.mobile.register.common.libary.his;

@SuppressWarnings("unused")
public class HISConst {
    public static final String BOOKING_HOST_URL = "https://registration.aftygh.gov.tw/api";

    public static final String BOOKING_CER_FILE_NAME = null;
}
