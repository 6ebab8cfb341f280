// Stand-in for the all-in host: the context, main activity and properties the host gives its plugins.
package com.kwai.opensdk.allin.internal;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.allin.internal.fusion.ActivityLifeCycleListenerImpl;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;

import java.util.Properties;

public class GlobalData {
    private static Context context;
    private static Activity mainActivity;
    private static final Properties properties = new Properties();

    public static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }

    public static Properties getProperties() {
        return properties;
    }

    public static String getPropertieByKey(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        ActivityLifeCycleManager.getInstance().addListener(listener);
    }
}
