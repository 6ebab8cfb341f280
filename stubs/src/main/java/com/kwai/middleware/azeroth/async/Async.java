// Stand-in for the azeroth middleware's task runner: work submitted runs on a background thread.
package com.kwai.middleware.azeroth.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Async {
    private static final ExecutorService SUBMIT_EXECUTOR = Executors.newCachedThreadPool();

    private Async() {
    }

    public static Future<?> submit(Runnable task) {
        return SUBMIT_EXECUTOR.submit(task);
    }
}
