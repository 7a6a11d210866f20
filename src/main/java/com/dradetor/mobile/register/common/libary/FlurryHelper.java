package com.dradetor.mobile.register.common.libary;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reports its sessions to: the service is not part of
 * this build, so a session's start and end are only written to the log.
 */
public class FlurryHelper {

    public static void startLoging(Context context, String apiKey) {
        Log.d("FlurryHelper", "session start: " + context.getClass().getSimpleName());
    }

    public static void stopLoging(Context context) {
        Log.d("FlurryHelper", "session end: " + context.getClass().getSimpleName());
    }
}
