/*
 * Static helpers over the host's login settings.
 */
package com.kwai.sdk.subbus.account.login;

import com.kwai.sdk.combus.AppContext;

public class LoginHelper {

    /** The oauth mode the host's settings name ("oauth_mode"), 0 when none. */
    public static int getOauthMode() {
        try {
            // A missing or non-numeric setting makes parseInt throw NumberFormatException, which
            // maps to 0.
            return Integer.parseInt(AppContext.getSetting("oauth_mode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
