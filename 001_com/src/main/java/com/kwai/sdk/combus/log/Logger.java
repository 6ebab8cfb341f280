/*
 * Forwards SDK messages to android.util.Log at debug, info or error level under the caller's tag.
 */
package com.kwai.sdk.combus.log;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so logging never fails on a
        // null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, Throwable throwable) {
        Log.i(tag, String.valueOf(msg), throwable);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
