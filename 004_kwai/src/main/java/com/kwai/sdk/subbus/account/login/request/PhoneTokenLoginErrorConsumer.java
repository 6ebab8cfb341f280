/*
 * Handles a failure of the verified phone token login by logging its message and ending the
 * originating GamePhoneTokenRequest through handleError.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.util.Log;

import io.reactivex.functions.Consumer;

class PhoneTokenLoginErrorConsumer  implements Consumer<Throwable> {
    final PhoneTokenPluginCallback callback;

    PhoneTokenLoginErrorConsumer(PhoneTokenPluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e("GamePhoneTokenRequest", "excetption : " + throwable.getMessage());
        callback.consumer.owner.handleError();
    }
}
