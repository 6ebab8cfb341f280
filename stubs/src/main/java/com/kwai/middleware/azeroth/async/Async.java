// Stand-in for the middleware's Async executors: named daemon-thread pools; work submitted runs on a background thread.
package com.kwai.middleware.azeroth.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Async {
    private static final ExecutorService CACHED = Executors.newCachedThreadPool(factory("async-cached"));

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(factory(name));
    }

    public static ExecutorService newFixedThreadPoolExecutor(String name, int size) {
        return Executors.newFixedThreadPool(size, factory(name));
    }

    public static ExecutorService getCacheThreadPoolExecutor() {
        return CACHED;
    }

    public static Future<?> submit(Runnable task) {
        return CACHED.submit(task);
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
