/*
 * Continues a phone token login after the verify plugin finishes. On success it repeats the login
 * call with the plugin's data and signature appended, reusing the owner's phone and token and the
 * same fixed arguments as the first call. On failure it logs the message and ends the request
 * through handleError.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.util.Log;

import com.kwai.sdk.VerifyCallback;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.NetConfig;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;

class PhoneTokenPluginCallback implements VerifyCallback {
    final PhoneTokenResultConsumer consumer;

    PhoneTokenPluginCallback(PhoneTokenResultConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onVerified(String data, String signature) {
        KwaiHttp.ins().getService(AccountApi.class).phoneTokenLoginWithVerify(NetConfig.getAppId(), "kuaishou.oauth"
                , "+86"
                , consumer.owner.phone
                , consumer.owner.token
                , "true"
                , data
                , signature)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new PhoneTokenLoginConsumer(this), new PhoneTokenLoginErrorConsumer(this));
    }

    @Override
    public void onFailed(int errorCode, String message) {
        Log.e("GamePhoneTokenRequest", "excetption : " + message);
        consumer.owner.handleError();
    }
}
