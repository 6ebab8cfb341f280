// Stand-in for the all-in host: null and emptiness checks.
package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;

public class NoneUtil {
    public static boolean isValidString(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
