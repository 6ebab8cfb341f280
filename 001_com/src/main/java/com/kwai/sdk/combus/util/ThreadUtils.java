/*
 * Posts work to the main thread through one Handler bound to the main looper, and reads the
 * distribution channel from the host settings.
 */
package com.kwai.sdk.combus.util;

import android.os.Handler;
import android.os.Looper;

import com.kwai.sdk.combus.AppContext;

public class ThreadUtils {
    /**
     * Bound to the main looper at class load, so posting works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Queues the task on the main thread, even when called from it. */
    public static void execute(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        // The task runs no earlier than delayMillis from now, on the main thread.
        MAIN.postDelayed(task, delayMillis);
    }

    /** The distribution channel the host's settings name, "" when none. */
    public static String getDistributionChannel() {
        return AppContext.getSetting("distribution_channel");
    }
}
