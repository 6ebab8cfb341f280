/*
 * Decides by PackageManager lookups whether either of two apps is installed, and reads the OAuth
 * switch and scheme from AppContext settings. getOauthSchemes pairs the one scheme with each app
 * and blanks the side whose app is missing.
 */
package com.kwai.sdk.subbus.account.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.kwai.sdk.combus.AppContext;

/**
 * Which of the two apps that answer OAuth are installed, and the scheme to open them with.
 */
public class KwaiAppHelper {
    private static final String FIRST_PACKAGE = "com.smile.gifmaker";
    private static final String SECOND_PACKAGE = "com.kuaishou.nebula";

    /** OAuth through the app is on unless the setting "oauth_enabled" is "false". */
    public static boolean isOauthEnabled() {
        // A missing setting (null) also counts as enabled, and only the exact text "false" turns
        // OAuth off, so "False" leaves it on.
        return !"false".equals(AppContext.getSetting("oauth_enabled"));
    }

    public static boolean isKwaiInstalled(Context context) {
        return isInstalled(context, FIRST_PACKAGE) || isInstalled(context, SECOND_PACKAGE);
    }

    /**
     * The OAuth scheme (setting "oauth_scheme") for the first and the second app, each "" when
     * that app is not installed.
     */
    public static Pair<String, String> getOauthSchemes() {
        Context context = AppContext.getContext();
        String scheme = AppContext.getSetting("oauth_scheme");
        // Both apps get the same scheme; with only the second app installed, the result is ("",
        // scheme).
        return new Pair<>(isInstalled(context, FIRST_PACKAGE) ? scheme : "",
                isInstalled(context, SECOND_PACKAGE) ? scheme : "");
    }

    /**
     * Looks the package up with no flags. Only NameNotFoundException counts as absent, and other
     * exceptions pass up.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
