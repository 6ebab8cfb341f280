/*
 * Supplies device ids, version strings and an MD5 helper. The device id is worked out once, cached
 * in a static field and, when ANDROID_ID is empty, backed by a random id stored in
 * SharedPreferences so it stays the same across runs. The other ids and the all-in host version
 * are read from the host settings on each call, so they are "" before init or when not given.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.sdk.combus.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device ids and versions. The OAID and the other ids are settings the init is given, "" until
 * then.
 */
public class DeviceUtil {
    /** This SDK's version. */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Null until the first call with a context; afterwards fixed for the life of the process.
     */
    private static String deviceId;

    /** ANDROID_ID, or else a random id kept in the store so it stays the same. */
    public static synchronized String getDeviceId(Context context) {
        // A call with a null context before the cache is filled gives "" and caches nothing, so a
        // later call with a context still works the id out.
        if (deviceId == null && context != null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = SpUtils.getString(context, "ks_open_sdk_store", "device_id", "");
                if (TextUtils.isEmpty(id)) {
                    // A UUID without its dashes is 32 hex characters; the first 16 are kept, for
                    // example "3f2a9c0e5b7d41a8". It is stored before use, so later runs read it
                    // back instead of making a new one.
                    id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    SpUtils.putString(context, "ks_open_sdk_store", "device_id", id);
                }
            }
            deviceId = id;
        }
        return deviceId == null ? "" : deviceId;
    }

    public static String getOAID() {
        return AppContext.getSetting("oaid");
    }

    public static String getMonitorOAID() {
        return AppContext.getSetting("monitor_oaid");
    }

    public static String getGlobalId() {
        return AppContext.getSetting("global_id");
    }

    public static String getKwaiShowDeviceId() {
        return AppContext.getSetting("kwai_device_id");
    }

    /** The all-in host's version, from the settings. */
    public static String getAllinSDKVersion() {
        return AppContext.getSetting("allin_sdk_version");
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMd5Digest(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each signed byte into 0..255 so it prints as exactly two
                // hex digits, for example -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, gives "" instead of an exception.
            return "";
        }
    }
}
