/*
 * A one-shot resume listener: on the first resume of a non-excluded activity it unregisters
 * itself, then asks the manager to show the privacy dialog if AppContext says one should be shown.
 */
package com.kwai.sdk.combus.permission;

import android.app.Activity;

import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.KwaiActivityLifecycleListener;
import com.kwai.sdk.combus.LifecycleRegistry;

public class PrivacyLifecycleListener extends KwaiActivityLifecycleListener.SimpleActivityLifecycleListener {
    @Override
    public void onResume(Activity activity) {
        if (AppContext.isActivityExcluded(activity)) return;
        LifecycleRegistry.getInstance().unregister(this);
        PermissionRemindManager.showPrivacyDialogIfNeed(AppContext.shouldShowPrivacyDialog());
    }
}
