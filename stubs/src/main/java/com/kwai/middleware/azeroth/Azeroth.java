// Stand-in for the azeroth middleware: its logcat writes to android.util.Log.
package com.kwai.middleware.azeroth;

import android.util.Log;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();
    private final Logcat logcat = new Logcat();

    public static Azeroth get() {
        return INSTANCE;
    }

    public Logcat getLogcat() {
        return logcat;
    }

    public static class Logcat {
        public void i(String tag, String message) {
            Log.i(tag, message);
        }

        public void i(String tag, String message, Throwable throwable) {
            Log.i(tag, message, throwable);
        }
    }
}
