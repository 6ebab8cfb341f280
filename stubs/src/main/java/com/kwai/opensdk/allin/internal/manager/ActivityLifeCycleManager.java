// Stand-in for the all-in host: tracks the app's activities and tells the plugins' listeners.
package com.kwai.opensdk.allin.internal.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.fusion.ActivityLifeCycleListenerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host registers it with Application.registerActivityLifecycleCallbacks. */
public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();
    private final List<ActivityLifeCycleListenerImpl> listeners = new CopyOnWriteArrayList<>();
    private Activity lastActivity;

    public static ActivityLifeCycleManager getInstance() {
        return INSTANCE;
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    public void addListener(ActivityLifeCycleListenerImpl listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lastActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastActivity = activity;
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lastActivity == activity) {
            lastActivity = null;
        }
    }
}
