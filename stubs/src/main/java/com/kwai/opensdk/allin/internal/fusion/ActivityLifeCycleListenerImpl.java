// Stand-in for the all-in host: an activity lifecycle listener a plugin overrides as it needs.
package com.kwai.opensdk.allin.internal.fusion;

import android.app.Activity;

public class ActivityLifeCycleListenerImpl {
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
