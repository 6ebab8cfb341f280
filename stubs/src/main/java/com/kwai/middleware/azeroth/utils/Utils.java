// Stand-in for the azeroth main-thread helpers: run now on the main thread, else post to it.
package com.kwai.middleware.azeroth.utils;

import android.os.Handler;
import android.os.Looper;

public final class Utils {
    private static Handler handler;

    private Utils() {
    }

    private static synchronized Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeUiThreadCallbacks(Runnable runnable) {
        mainHandler().removeCallbacks(runnable);
    }
}
