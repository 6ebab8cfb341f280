/*
 * Logs the saved account back in with its refresh token. execute reads the current account from
 * AccountManager and fails with -10003 when there is none or it has no refresh token. Otherwise it
 * sends the token with the user id. A result of 1 gets the saved login type and the refresh-token
 * flag, goes to LoginManager under the request id, and is reported as an auto-login success. Null
 * responses, other result codes and stream errors each end in deliverFailure, with different
 * codes.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.combus.log.SdkLog;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.AccountInfo;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: sdk刷新内部用户token请求
 */
public class RefreshTokenLoginRequest extends BaseLoginRequest {

    public RefreshTokenLoginRequest(long requestId , LoginRequestListener callback) {
        super(requestId, callback);
    }

    public RefreshTokenLoginRequest(long requestId) {
        super(requestId);
    }

    /**
     * Sends two events for one successful auto login: a no-trace auto-login event and the general
     * login report with type 1.
     */
    private void reportAutoLoginSuccess(){
        HashMap<String , String> params = new HashMap<>();
        params.put("result","1");
        EventReporter.reportEventNoTrace("allin_sdk_auto_login",params);

        Map<String , String> reportMap = new HashMap<>();
        reportMap.put("result" , "1");
        reportMap.put("type" , "1");
        EventReporter.reportLogin(reportMap);
    }

    @Override
    protected void execute(final long requestId) {
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        // -10003 is also what stream errors deliver below, so callers get the same code for a
        // missing token and a failed call.
        if(account == null || account.getRefreshToken() == null){
            deliverFailure(-10003);
            return;
        }
        KwaiHttp.ins().getService(AccountApi.class).refreshTokenLogin(account.getRefreshToken(), account.getUserId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse loginResponse) throws Exception {
                        // A null response is delivered as -1000 and reported as result 101; here
                        // the failure is delivered before the report, while the branch below
                        // reports first.
                        if(loginResponse == null) {
                            Map<String , String> reportMap = new HashMap<>();
                            reportMap.put("result" , "101");
                            reportMap.put("type" , "1");
                            deliverFailure(-1000);
                            EventReporter.reportLogin(reportMap);
                            return;
                        }
                        if(loginResponse.getResult()!=1){
                            Map<String , String> reportMap = new HashMap<>();
                            reportMap.put("result" , String.valueOf(loginResponse.getResult()));
                            reportMap.put("type" , "1");
                            EventReporter.reportLogin(reportMap);
                            deliverFailure(loginResponse.getResult());
                            SdkLog.info("GameRefreshTokenLoginRequest", " error code :" + loginResponse.getResult() + ", message : " + loginResponse.getErrorMessage());
                            return;
                        }
                        //保存的用户信息缺失loginType,从本地拿出来往里面塞
                        loginResponse.setLoginType(account.getLoginType());
                        //标志实例来自本地保存
                        loginResponse.setRefreshTokenLogin(true);
                        // LoginManager sees the response before pending is cleared, the reverse of
                        // the order used in OauthLoginRequest.
                        LoginManager.getInstance().onLoginResponse(requestId , loginResponse);
                        setPending(false);
                        reportAutoLoginSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stream errors are not reported to EventReporter and use -10003, not
                        // -1000.
                        deliverFailure(-10003);
                    }
                });
    }
}
