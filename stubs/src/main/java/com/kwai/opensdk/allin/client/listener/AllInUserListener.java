// Stand-in for the all-in host: the game's listener for login results.
package com.kwai.opensdk.allin.client.listener;

public interface AllInUserListener {
    /** A channel login handed to the host to check; switchAccount, refresh and auto say how it came. */
    void onLogin(String channel, String userInfo, boolean switchAccount, boolean refresh, boolean auto);

    void onLoginFail(boolean refresh, boolean auto, int code, String msg);

    void onLogout();

    void onError(int code, String msg);
}
