/*
 * Receives the response of the verified multi-user selection call and passes it, through the
 * callback chain, to the originating MultiUserSelectRequest's handleResult.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

class MultiUserLoginConsumer implements Consumer<MobileTokenBean> {
    final MultiUserPluginCallback callback;

    MultiUserLoginConsumer(MultiUserPluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(MobileTokenBean mobileTokenBean) throws Exception {
        callback.consumer.owner.handleResult(mobileTokenBean);
    }
}
