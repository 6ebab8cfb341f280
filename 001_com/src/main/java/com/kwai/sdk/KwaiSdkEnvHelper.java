/*
 * Tells whether the host app is built debuggable by reading the debuggable flag of the application
 * context that AppContext holds.
 */
package com.kwai.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kwai.sdk.combus.AppContext;

public class KwaiSdkEnvHelper {
    /** True when the app the SDK runs in is built debuggable. */
    public static boolean isDebugEnv() {
        Context context = AppContext.getContext();
        // Before AppContext.init there is no context, so this gives false rather than failing.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
