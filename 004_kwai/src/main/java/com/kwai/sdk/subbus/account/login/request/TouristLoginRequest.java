/*
 * Signs in as a guest with no credentials and hands a successful result to LoginManager under the
 * request id. execute sends the call. A result of 1 gets login type 2, clears pending and is
 * forwarded. Other codes and stream errors are reported as a tourist sign-in event and passed to
 * deliverFailure.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * @Description: 游客登录请求
 */

public class TouristLoginRequest extends BaseLoginRequest {

    public TouristLoginRequest(long requestId, LoginRequestListener callback) {
        super(requestId, callback);
    }

    @Override
    protected void execute(final long requestId) {
        KwaiHttp.ins().getService(AccountApi.class)
                .touristLogin()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse loginResponse) throws Exception {
                        // Only failures are reported here; a successful guest login sends no event
                        // from this class.
                        if (loginResponse.getResult() == 1) {
                            loginResponse.setLoginType(2);
                            setPending(false);
                            LoginManager.getInstance().onLoginResponse(requestId, loginResponse);
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            // The server code becomes the errorCode value, e.g. result 7 reports
                            // "7" and delivers 7; errorMsg is empty in both failure branches.
                            params.put("errorCode", loginResponse.getResult() + "");
                            params.put("errorMsg","");
                            EventReporter.reportEventNoTrace("allin_sdk_tourist_account_signin_result", params);
                            deliverFailure(loginResponse.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HashMap<String, String> params = new HashMap<>();
                        // Stream errors use -1000 both in the event and in deliverFailure.
                        params.put("errorCode", "-1000");
                        params.put("errorMsg","");
                        EventReporter.reportEventNoTrace("allin_sdk_tourist_account_signin_result", params);
                        deliverFailure(-1000);
                    }
                });
    }
}
