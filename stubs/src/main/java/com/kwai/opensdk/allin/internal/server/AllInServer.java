// Stand-in for the all-in host: takes the plugins' results and hands them to the game's listeners.
package com.kwai.opensdk.allin.internal.server;

import com.kwai.opensdk.allin.client.listener.AllInPayListener;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;

public class AllInServer {
    private static final AllInServer INSTANCE = new AllInServer();
    private AllInPayListener payListener;

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    public void setPayListener(AllInPayListener listener) {
        payListener = listener;
    }

    public void checkUserInfo(String channel, String userInfo, boolean switchAccount) {
        AllInUser.getInstance().getListener().onLogin(channel, userInfo, switchAccount, false, false);
    }

    public void checkUserInfo(String channel, boolean refresh, boolean auto, String userInfo) {
        AllInUser.getInstance().getListener().onLogin(channel, userInfo, false, refresh, auto);
    }

    public void onLoginFail(int code, String msg) {
        onLoginFail(false, false, code, msg);
    }

    public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
        AllInUser.getInstance().getListener().onLoginFail(refresh, auto, code, msg);
    }

    public void onLoginOut() {
        AllInUser.getInstance().setGameId(null);
        AllInUser.getInstance().getListener().onLogout();
    }

    public void checkPayInfo(String channel, String payInfo, PayResultModel result) {
        payListener.onPayCheck(channel, payInfo, result);
    }

    public void onPayFail(int code, String msg) {
        payListener.onPayFail(code, msg);
    }
}
