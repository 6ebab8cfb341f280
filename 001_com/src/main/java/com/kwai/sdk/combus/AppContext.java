/*
 * Stores, in static fields, the application context and the host's settings given at init, and
 * answers named settings and the foreground activity for the rest of the SDK. Everything reading
 * settings before init sees an empty Properties, so each lookup gives "" rather than null. The
 * privacy-dialog rules (whether to show it and which activities may not host it) are derived from
 * the same settings.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * The application context and the settings the host gives InitManager.
 */
public class AppContext {
    private static Context context;
    /**
     * Volatile so a thread reading settings sees the whole Properties object that init swapped in.
     */
    private static volatile Properties settings = new Properties();

    public static void init(Context appContext, Properties initSettings) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive.
        context = appContext.getApplicationContext();
        // A null settings object is replaced by an empty one, so getSetting never meets null.
        settings = initSettings != null ? initSettings : new Properties();
    }

    public static Context getContext() {
        return context;
    }

    /** The setting's value, "" when not given. */
    public static String getSetting(String key) {
        return settings.getProperty(key, "");
    }

    public static Set<String> getSettingNames() {
        return settings.stringPropertyNames();
    }

    public static String getAppId() {
        return getSetting("app_id");
    }

    public static String getAppName() {
        return getSetting("app_name");
    }

    public static Activity getTopActivity() {
        return ActivityLifecycleManager.getInstance().getCurrentActivity();
    }

    /** Activities named (by class name, comma separated) in "privacy_excluded_activities" never host the privacy dialog. */
    public static boolean isActivityExcluded(Activity activity) {
        String excluded = getSetting("privacy_excluded_activities");
        // A null activity counts as excluded. The setting is split on commas, dropping spaces
        // around them: "a.B , c.D" gives ["a.B", "c.D"], and an activity of class c.D is then
        // excluded; an empty setting excludes nothing.
        return activity == null || (!TextUtils.isEmpty(excluded)
                && Arrays.asList(excluded.split("\\s*,\\s*")).contains(activity.getClass().getName()));
    }

    public static boolean shouldShowPrivacyDialog() {
        // Only the exact text "true" turns the dialog on; "TRUE" or "1" leave it off.
        return "true".equals(getSetting("show_privacy_dialog"));
    }
}
