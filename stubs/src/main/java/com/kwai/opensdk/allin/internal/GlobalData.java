// Stand-in for the all-in host: the context and the properties the host gives its plugins.
package com.kwai.opensdk.allin.internal;

import android.content.Context;

import java.util.Properties;

public class GlobalData {
    private static Context context;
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
}
