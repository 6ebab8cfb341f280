// Stand-in for the all-in host: values it saves in its SharedPreferences, its app id, version and device id.
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.opensdk.allin.internal.GlobalData;

import java.util.UUID;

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

    public static String getAppId() {
        return GlobalData.getPropertieByKey("kwai_app_id", "");
    }

    public static String getSDKVersion() {
        return "1.0.0";
    }

    /** Made once per install and kept. */
    public static String getDeviceId() {
        String id = getSPValue("device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            saveSPValue("device_id", id);
        }
        return id;
    }
}
