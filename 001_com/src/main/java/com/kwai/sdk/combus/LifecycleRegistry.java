/*
 * Holds, in one process-wide singleton, the listeners that ActivityLifecycleManager calls on every
 * activity callback.
 */
package com.kwai.sdk.combus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that get activity callbacks. Copy-on-write, so a listener may unregister itself
 * while being called.
 */
public class LifecycleRegistry {
    private static final LifecycleRegistry INSTANCE = new LifecycleRegistry();
    private final List<KwaiActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static LifecycleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(KwaiActivityLifecycleListener listener) {
        // Null and an already-registered listener are ignored, so a listener is never called twice
        // for one callback.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(KwaiActivityLifecycleListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public List<KwaiActivityLifecycleListener> getListeners() {
        // Returns the live list, not a copy; iterating it walks a snapshot, so changes made during
        // a callback take effect from the next callback.
        return listeners;
    }
}
