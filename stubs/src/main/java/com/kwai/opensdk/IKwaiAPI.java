// Stand-in for the channel SDK: its sign-in, billing and live service.
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;

import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayParams;

public interface IKwaiAPI {
    String getSdkVersion();

    void registerLoginListener(ILoginListener listener);

    void registerBindListener(IBindListener listener);

    void registerPayListener(IPayListener listener);

    void registerLiveListener(ILiveListener listener);

    void login(Activity activity);

    void login(Activity activity, KwaiLoginType type);

    void refreshToken(Activity activity);

    void autoLogin(Activity activity);

    void logoff();

    void bind(Activity activity);

    void pay(Activity activity, PayParams params);

    void requestLive(Activity activity, String gameId, String gameToken);

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    boolean isKwaiAppInstalled();

    boolean isKwaiAppSupportAPI();

    boolean isSupportAPI(KwaiLoginType type);

    /**
     * Reads the answer the channel app or page sends back, then closes activity; throws on an intent
     * it cannot read.
     */
    void handleResponse(Intent intent, Activity activity);
}
