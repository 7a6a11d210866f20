/*
 * Opens one private preferences file by name and stores string values in it under a key.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;

/** Writes values into one named preferences file. */
public class SharedPerferenceHelper {
    private final SharedPreferences preferences;

    public SharedPerferenceHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveItTo(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background with no
        // result; an existing key is overwritten.
        preferences.edit().putString(key, value).apply();
    }
}
