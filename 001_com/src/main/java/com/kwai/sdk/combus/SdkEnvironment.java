/*
 * Answers runtime facts of the SDK that come from live state, here the signed-in account, rather
 * than from settings.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.AccountInfo;

/**
 * The running SDK's state that is not a setting.
 */
public class SdkEnvironment {

    /** The signed-in account's id in this game (its user id on the login server), null when nobody is signed in. */
    public static String getGameId() {
        // Read on each call, so the value follows sign-in and sign-out.
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        return account == null ? null : account.getUserId();
    }
}
