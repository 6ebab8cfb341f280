/*
 * Continues a multi-user selection after the verify plugin finishes. On success it repeats the
 * selection call with the plugin's data and signature added, reading the phone, multi-user token
 * and chosen user from the owning request. On failure it logs the message and ends the request
 * through handleError.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.util.Log;

import com.kwai.sdk.VerifyCallback;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.NetConfig;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;

class MultiUserPluginCallback  implements VerifyCallback {
    final MultiUserResultConsumer consumer;

    MultiUserPluginCallback(MultiUserResultConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onVerified(String data, String signature) {
        // The chosen user id comes from the same userIndex that requestSelectedUser range-checked
        // before the first call.
        KwaiHttp.ins().getService(AccountApi.class).selectMultiUserWithVerify(NetConfig.getAppId(), "kuaishou.oauth"
                , "+86"
                , consumer.owner.tokenBean.getPhone()
                , consumer.owner.tokenBean.getMultiUserToken()
                , consumer.owner.tokenBean.getUserInfos().get(consumer.owner.userIndex).getUserId() + ""
                , data
                , signature)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new MultiUserLoginConsumer(this), new MultiUserLoginErrorConsumer(this));
    }

    @Override
    public void onFailed(int errorCode, String message) {
        Log.e("MultiUserSelectRequest", "excetption : " + message);
        consumer.owner.handleError();
    }
}
