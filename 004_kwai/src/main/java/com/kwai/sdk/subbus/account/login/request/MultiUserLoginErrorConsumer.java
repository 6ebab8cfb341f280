/*
 * Handles a failure of the verified multi-user selection call by logging its message and ending
 * the originating MultiUserSelectRequest through handleError.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.util.Log;

import io.reactivex.functions.Consumer;

class MultiUserLoginErrorConsumer implements Consumer<Throwable> {
    final MultiUserPluginCallback callback;

    MultiUserLoginErrorConsumer(MultiUserPluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e("MultiUserSelectRequest", "excetption : " + throwable.getMessage());
        callback.consumer.owner.handleError();
    }
}
