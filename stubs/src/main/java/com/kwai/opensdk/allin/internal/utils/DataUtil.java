// Stand-in for the all-in host: values it saves in its SharedPreferences.
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.opensdk.allin.internal.GlobalData;

public class DataUtil {
    private static SharedPreferences prefs() {
        return GlobalData.getContext().getSharedPreferences("allin_data", Context.MODE_PRIVATE);
    }

    public static void saveSPValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getSPValue(String key) {
        return prefs().getString(key, "");
    }
}
