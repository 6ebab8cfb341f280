/*
 * Routes the first phone token login response either straight to the owner's handleResult or, for
 * results needing verification, to the verify plugin, whose outcome PhoneTokenPluginCallback
 * carries on.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.text.TextUtils;

import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.plugin.VerifyPlugin;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

class PhoneTokenResultConsumer  implements Consumer<MobileTokenBean> {
    final GamePhoneTokenRequest owner;

    PhoneTokenResultConsumer(GamePhoneTokenRequest owner) {
        this.owner = owner;
    }

    @Override
    public void accept(final MobileTokenBean mobileTokenBean) throws Exception {
        // a result in this range with a url needs an extra verification through the plugin
        if (mobileTokenBean.getResult() >= 400001 &&
                mobileTokenBean.getResult() <= 410999 &&
                !TextUtils.isEmpty(mobileTokenBean.getUrl()) &&
                owner.activity != null && !owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
            // Every condition must hold; e.g. result 400500 with a url but a finishing activity
            // skips the plugin and reaches handleResult.
            PluginManager.getPlugin(VerifyPlugin.class)
                    .startVerify(owner.activity, mobileTokenBean.getUrl(), new PhoneTokenPluginCallback(this));
            return;
        }
        owner.handleResult(mobileTokenBean);
    }
}
