// Stand-in for the all-in host: its log, written to android.util.Log.
package com.kwai.opensdk.allin.internal.log;

import android.util.Log;

import com.kwai.opensdk.allin.internal.GlobalData;

public class Flog {
    /** The host's debug switch, the property allin_debug. */
    public static boolean debug() {
        return Boolean.parseBoolean(GlobalData.getPropertieByKey("allin_debug", "false"));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e("Flog", String.valueOf(e.getMessage()), e);
    }
}
