/*
 * Decides where the first multi-user selection response goes: straight to the owner's
 * handleResult, or to the verify plugin, with the flow continuing in MultiUserPluginCallback.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.text.TextUtils;

import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.plugin.VerifyPlugin;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

class MultiUserResultConsumer implements Consumer<MobileTokenBean> {
    final MultiUserSelectRequest owner;

    MultiUserResultConsumer(MultiUserSelectRequest owner) {
        this.owner = owner;
    }

    @Override
    public void accept(final MobileTokenBean mobileTokenBean) throws Exception {
        // a result in this range with a url needs an extra verification through the plugin
        if (mobileTokenBean.getResult() >= 400001 &&
          mobileTokenBean.getResult() <= 410999 &&
                !TextUtils.isEmpty(mobileTokenBean.getUrl()) &&
                owner.activity != null && !owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
            // The plugin starts only while the owner's activity is non-null and neither finishing
            // nor destroyed; otherwise even a result in the verification range with a url falls
            // through to handleResult.
            PluginManager.getPlugin(VerifyPlugin.class)
                    .startVerify(owner.activity, mobileTokenBean.getUrl(), new MultiUserPluginCallback(this));
            return;
        }
        owner.handleResult(mobileTokenBean);
    }
}
