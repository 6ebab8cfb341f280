/*
 * Derives request settings from the host settings: the server address, normalised to end in "/",
 * and the app id.
 */
package com.kwai.sdk.combus.net;

import com.kwai.sdk.combus.AppContext;

/**
 * The server and the app id the requests name; both are settings.
 */
public class NetConfig {

    /** The server's base URL (setting "server_url"), ending in "/". */
    public static String getBaseUrl() {
        String url = AppContext.getSetting("server_url");
        // Retrofit needs a base URL ending in "/" to resolve relative paths such as
        // "report/active"; "x" becomes "x/", "x/" is kept, and an unset setting gives "/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getAppId() {
        return AppContext.getAppId();
    }
}
