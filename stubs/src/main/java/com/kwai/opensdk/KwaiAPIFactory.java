// Stand-in for the channel SDK: its init and the one service instance.
package com.kwai.opensdk;

import android.content.Context;

import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.util.ILog;

public class KwaiAPIFactory {
    static Context context;
    static String appId;
    static boolean touristAllow;
    static ILog log;
    static GlobalConfigListener configListener;
    private static KwaiAPI api;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void init(Context ctx, String id, boolean allowTourist, boolean isDebug) {
        context = ctx;
        appId = id;
        touristAllow = allowTourist;
    }

    public static void init(Context ctx, String id, boolean allowTourist, ILog logger, GlobalConfigListener listener) {
        init(ctx, id, allowTourist, false);
        log = logger;
        configListener = listener;
        log.i("KwaiAPIFactory", "init appId:" + id + " sdk:" + listener.getAllInSDKVersion());
    }

    /** The settings and services the host gave at init; the service's web pages call them. */
    public static GlobalConfigListener getConfigListener() {
        return configListener;
    }

    public static synchronized IKwaiAPI createKwaiAPI() {
        if (api == null) {
            api = new KwaiAPI();
        }
        return api;
    }
}
