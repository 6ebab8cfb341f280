/*
 * Keeps a single process-wide record of the foreground activity and relays every Application
 * activity callback to the listeners held in LifecycleRegistry. register must be called once an
 * Application exists (InitManager does so); until then no callbacks arrive and getCurrentActivity
 * returns null. The current activity is stored in a WeakReference, so holding it never keeps a
 * finished activity in memory. Listeners are read from the registry on each callback, so ones
 * added later receive the following callbacks.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the current (last resumed) activity from the Application's callbacks and hands each
 * callback to the listeners in LifecycleRegistry.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    /**
     * Starts empty rather than null, so get() can be called before any activity callback.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application registeredOn;

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized and keyed on the Application: repeated calls with the same one register once,
     * and a different one moves the callbacks over instead of adding a second registration.
     */
    public synchronized void register(Application application) {
        if (registeredOn != application) {
            if (registeredOn != null) {
                registeredOn.unregisterActivityLifecycleCallbacks(this);
            }
            application.registerActivityLifecycleCallbacks(this);
            registeredOn = application;
        }
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on creation as well as on resume, so an activity that is created but not yet resumed
        // is already reported as current.
        current = new WeakReference<>(activity);
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still the current one; destroying an older
        // activity behind a newer one leaves the newer one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        // Listeners hear onDestroy after current has been cleared, so getCurrentActivity inside
        // their callback no longer returns this activity.
        for (KwaiActivityLifecycleListener listener : LifecycleRegistry.getInstance().getListeners()) {
            listener.onDestroy(activity);
        }
    }
}
