// Stand-in for the all-in host: its log, written to android.util.Log.
package com.kwai.opensdk.allin.internal.log;

import android.util.Log;

public class Flog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
