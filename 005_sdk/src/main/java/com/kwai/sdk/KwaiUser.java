/*
 * User plugin that forwards login, logoff, float, close-float and bind requests to KwaiSDK's
 * static helpers, adding debug logging. isMethodSupport answers by exact-name lookup in sMethods.
 * The V2 login accepts only the CHANNEL, PHONE and VISITOR types and returns false for any other.
 * bind returns true right away, whatever KwaiSDK.bind does.
 */
package com.kwai.sdk;

import android.app.Activity;

import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.IUserImpl;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;

public class KwaiUser extends IUserImpl implements IUser, IUserV2 {
    private static final String TAG = "KwaiUser";
    /**
     * These are matched as exact strings, so "login-v2" and "close_float" must keep their
     * differing separators.
     */
    static public String[] sMethods = {
            "login",
            "logoff",
            "showFloat",
            "hideFloat",

            "login-v2",
            "close_float",
            "bind",
    };

    public KwaiUser() {
    }


    @Override
    public void login() {
        if (Flog.debug()) {
            Flog.d(TAG, "login begin");
        }
        KwaiSDK.login();
    }

    @Override
    public void logoff() {
        if (Flog.debug()) {
            Flog.d(TAG, "login off begin");
        }
        KwaiSDK.logoff();
    }

    @Override
    public void showFloat(Activity activity) {
        if (Flog.debug()) {
            Flog.v(TAG, " show float ");
        }
        KwaiSDK.showFloatView(activity);
    }

    @Override
    public void hideFloat(Activity activity) {
        if (Flog.debug()) {
            Flog.v(TAG, " hide float");
        }
        KwaiSDK.hideFloatView(activity);
    }

    @Override
    public boolean isMethodSupport(String method) {
        for (String name : sMethods) {
            if (name.equals(method)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean login(final AllInUserListener callback, UserType.Login loginType, boolean bindingLogin) {
        Flog.d("login ", "type:" + loginType + " needCheckPermission:" + bindingLogin);
        if (loginType == UserType.Login.CHANNEL || loginType == UserType.Login.PHONE || loginType == UserType.Login.VISITOR) {
            KwaiSDK.loginV2(loginType);
            return true;
        }
        return false;
    }

    @Override
    public void closeFloat() {
        if (Flog.debug()) {
            Flog.v(TAG, " close float");
        }
        KwaiSDK.closeFloat();
    }

    /**
     * The true return only means the bind request was forwarded; with no valid activity,
     * KwaiSDK.bind does nothing.
     */
    @Override
    public boolean bind() {
        if (Flog.debug()) {
            Flog.v(TAG, " bind ");
        }
        KwaiSDK.bind();
        return true;
    }
}
