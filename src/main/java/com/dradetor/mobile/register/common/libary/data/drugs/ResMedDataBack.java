package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * Reply of the "ResMed" command; Gson target of the reply's "Data" object.
 */
public class ResMedDataBack {
}
