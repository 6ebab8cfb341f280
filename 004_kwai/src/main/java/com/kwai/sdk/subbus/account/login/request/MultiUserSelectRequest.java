/*
 * Logs in as one user picked from a multi-user phone login response. requestSelectedUser sends the
 * selection call for the user at userIndex and passes the response to MultiUserResultConsumer,
 * which may route it through the verify plugin. The paths through the consumers end in
 * handleResult or handleError, which notify the MobileTokenListener. The tokenBean, activity and
 * userIndex fields are package-visible so the helper classes can build the verified retry.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.app.Activity;

import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.NetConfig;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.login.auth.listener.MobileTokenListener;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

import io.reactivex.functions.Consumer;

public class MultiUserSelectRequest {
    public MultiUserSelectRequest(Activity activity, MobileTokenBean tokenBean, int selectIndex,MobileTokenListener multiSelectListener) {
        this.listener = multiSelectListener;
        this.activity = activity;
        this.tokenBean = tokenBean;
        this.userIndex = selectIndex;
    }

    final MobileTokenBean tokenBean;

    final Activity activity;

    /**
     * Position in tokenBean.getUserInfos(); set from the constructor and checked against that
     * list's size before any request.
     */
    int userIndex = 0;

    private final MobileTokenListener listener;

    final void handleResult(MobileTokenBean tokenBean){
        if(listener == null)return;

        // Same rule as the single-user phone login: failure only when the response is neither
        // successful nor multi-user.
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

    public void requestSelectedUser() {
        // A negative or too-large index fails at once without a network call; e.g. with two users,
        // index 2 fails while 0 and 1 proceed.
        if (userIndex < 0 || userIndex >= tokenBean.getUserInfos().size()) {
            if(listener != null){
                listener.onFailure();
            }
            return;
        }
        KwaiHttp.ins().getService(AccountApi.class).selectMultiUser(
                NetConfig.getAppId(), "kuaishou.oauth"
                , "+86"
                , tokenBean.getPhone()
                , tokenBean.getMultiUserToken()
                , tokenBean.getUserInfos().get(userIndex).getUserId() + "")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new MultiUserResultConsumer(this), new Consumer<Throwable>() {
                    // Errors of the first call are not logged and go straight to handleError.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError();
                    }
                });
    }
}
