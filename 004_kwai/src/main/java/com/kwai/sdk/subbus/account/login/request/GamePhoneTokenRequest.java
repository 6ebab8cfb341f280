/*
 * Sends a phone-number-and-token login call and reports the outcome to a MobileTokenListener.
 * requestToken runs the call on the RxSchedulers schedulers and hands the response to
 * PhoneTokenResultConsumer. That consumer either finishes through handleResult or first runs the
 * verify plugin, whose flow later ends in handleResult or handleError. The phone, token and
 * activity fields are package-visible so those helper classes can reuse them for the verified
 * retry.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.app.Activity;
import android.util.Log;

import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.NetConfig;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.login.auth.listener.MobileTokenListener;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

public class GamePhoneTokenRequest {

    /**
     * May be null; then handleResult and handleError both do nothing.
     */
    private final MobileTokenListener listener;

    final String phone;
    final String token;
    final Activity activity;

    public GamePhoneTokenRequest(String phone, String token,MobileTokenListener listener,Activity activity){
        this.listener = listener;
        this.phone = phone;
        this.token = token;
        this.activity = activity;
    }

    final void handleResult(MobileTokenBean tokenBean){
        if(listener == null)return;

        // Only a response that is neither successful nor multi-user fails; a multi-user response
        // that is not successful still reaches onSuccess.
        if(!tokenBean.isSuccess() && !tokenBean.isMultiUser()){
            listener.onFailure();
            return;
        }

        //直接选用选中的user作为登录，登录成功或失败
        listener.onSuccess(tokenBean);
    }

    final void handleError(){
        if(listener != null){
            listener.onFailure();
        }
    }

    public void requestToken(){
        KwaiHttp.ins().getService(AccountApi.class)
                .phoneTokenLogin(NetConfig.getAppId(), "kuaishou.oauth" , "+86", phone, token, "true")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new PhoneTokenResultConsumer(this), new Consumer<Throwable>() {
                         @Override
                         public void accept(Throwable throwable) throws Exception {
                             Log.e("GamePhoneTokenRequest", "excetption : " + throwable.getMessage());
                             handleError();
                         }
                     });
    }
}
