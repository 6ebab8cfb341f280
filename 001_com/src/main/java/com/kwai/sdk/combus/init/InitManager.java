/*
 * Starts the common base: it stores the context and settings, starts activity tracking, marks init
 * done and then sends any reports held back for privacy. The order matters, because the steps
 * after the first read the context and settings AppContext holds.
 */
package com.kwai.sdk.combus.init;

import android.app.Application;

import com.kwai.sdk.combus.ActivityLifecycleManager;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.report.ReporterManager;

import java.util.Properties;

/**
 * The start of the common base: the host gives the Application and its settings (app_id, app_name,
 * server_url, oaid, ...). Init is then done and the reports held until now are sent if privacy is
 * agreed.
 */
public class InitManager {
    /**
     * Volatile so another thread asking isInitSuccess sees the flag as soon as init sets it.
     */
    private static volatile boolean initSuccess;

    public static void init(Application application, Properties settings) {
        // Must come first: every later step, including the log line's app id, reads the context or
        // settings stored here.
        AppContext.init(application, settings);
        // Registering again with the same Application is a no-op, so calling init twice does not
        // double the lifecycle callbacks.
        ActivityLifecycleManager.getInstance().register(application);
        initSuccess = true;
        Logger.info("InitManager", "init done for app " + AppContext.getAppId());
        // Runs last, once the context, settings and init flag are in place.
        ReporterManager.getInstance().flushPrivacyCache();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }
}
