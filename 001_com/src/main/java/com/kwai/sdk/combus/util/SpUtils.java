/*
 * Reads and writes single values in private SharedPreferences files chosen by name on each call.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name.
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // getString right after sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        // Gives defValue when the key is absent.
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }
}
