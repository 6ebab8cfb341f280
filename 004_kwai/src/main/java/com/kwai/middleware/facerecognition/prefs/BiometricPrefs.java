/*
 * Reads and writes boolean flags in a shared-preferences file named "biometric". The file is
 * reopened from the Azeroth2 app context on every call, and writes use apply, so they are saved
 * asynchronously.
 */
package com.kwai.middleware.facerecognition.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.middleware.azeroth.Azeroth2;

public class BiometricPrefs {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        // No instance is cached, so each getBoolean or putBoolean call looks the file up again by
        // name.
        return Azeroth2.INSTANCE.getAppContext().getSharedPreferences("biometric", Context.MODE_MULTI_PROCESS);
    }
}
