package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * Booking / cancel request of a chronic prescription refill; Gson-serialised as the "data" object
 * of the "ResMed" command.
 */
public class ResMedData {
}
