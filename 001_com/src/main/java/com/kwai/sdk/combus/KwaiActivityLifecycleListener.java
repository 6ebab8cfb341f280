/*
 * Declares the six activity lifecycle callbacks relayed by ActivityLifecycleManager, plus an empty
 * implementation to subclass when only a few are needed.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity callbacks that ActivityLifecycleManager hands to the listeners in LifecycleRegistry.
 */
public interface KwaiActivityLifecycleListener {
    /**
     * savedInstanceState is null when the activity is created fresh and carries saved state when
     * it is recreated.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    /**
     * Called after ActivityLifecycleManager has dropped the activity as current, if it was.
     */
    void onDestroy(Activity activity);

    /** Empty callbacks; subclasses override the ones they need. */
    class SimpleActivityLifecycleListener implements KwaiActivityLifecycleListener {
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }
    }
}
