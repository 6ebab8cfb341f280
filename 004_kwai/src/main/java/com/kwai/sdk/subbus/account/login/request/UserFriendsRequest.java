/*
 * Fetches the friend list for the current game id and passes it to a weakly held
 * UserFriendsRequestListener. requestFriends runs the call on the RxSchedulers schedulers. The
 * listener gets onSuccess with the list, or onFail with the server result, or -1000 for a stream
 * error.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.combus.SdkEnvironment;
import com.kwai.sdk.combus.log.SdkLog;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.login.bean.UserFriendsBean;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class UserFriendsRequest {
    /**
     * Weak, so a pending request does not keep the listener alive; a collected listener makes both
     * outcomes drop silently.
     */
    private final WeakReference<UserFriendsRequestListener> listener;

    public UserFriendsRequest(UserFriendsRequestListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void requestFriends() {
        KwaiHttp.ins().getService(AccountApi.class)
                .getUserFriends(SdkEnvironment.getGameId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<UserFriendsBean>() {
                    @Override
                    public void accept(UserFriendsBean userFriendsBean) throws Exception {
                        // Logging happens before the listener check, so the response is logged
                        // even when no listener is left to receive it.
                        SdkLog.debug("GameUserFriendsRequest", userFriendsBean.toString());
                        if (listener.get() == null) {
                            return;
                        }
                        // A successful response with a null list still counts as failure and
                        // reports its result code.
                        if (userFriendsBean.isSuccess() && userFriendsBean.getFriends() != null) {
                            listener.get().onSuccess(userFriendsBean.getFriends());
                        } else {
                            listener.get().onFail(userFriendsBean.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener.get() != null) {
                            listener.get().onFail(-1000);
                        }
                    }
                });
    }
}
