/*
 * Receives the response of the verified phone token login and passes it, through the callback
 * chain, to the originating GamePhoneTokenRequest's handleResult.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

class PhoneTokenLoginConsumer  implements Consumer<MobileTokenBean> {
    final PhoneTokenPluginCallback callback;

    PhoneTokenLoginConsumer(PhoneTokenPluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(MobileTokenBean mobileTokenBean) throws Exception {
        callback.consumer.owner.handleResult(mobileTokenBean);
    }
}
