/*
 * Exchanges an authorization code for a login on the server and hands the result to LoginManager.
 * execute posts the code. On a result of 1 it clears pending, stamps the stored login type on the
 * response and forwards the response under the request id; other result codes and stream errors go
 * to deliverFailure. Each outcome is also sent to EventReporter.reportLogin with a result field
 * and a type of 1.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.sdk.combus.log.SdkLog;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountApi;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginRequestInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 授权回调之后登录快手服务器的请求
 */

public class OauthLoginRequest extends BaseLoginRequest {

    /**
     * Authorization code sent to the server; empty or null makes execute fail with -10002 before
     * any network call.
     */
    private final String code;
    /**
     * Stored only to be set on a successful LoginResponse before it reaches LoginManager.
     */
    private final int loginType;

    public OauthLoginRequest(long requestId, int loginType, String code) {
        super(requestId);
        this.code = code;
        this.loginType = loginType;
    }

    public OauthLoginRequest(long requestId, int loginType, String code, LoginRequestListener callback) {
        super(requestId, callback);
        this.code = code;
        this.loginType = loginType;
    }

    @Override
    protected void execute(final long requestId) {
        if (TextUtils.isEmpty(code)) {
            deliverFailure(-10002);
            return;
        }
        KwaiHttp.ins().getService(AccountApi.class)
                .oauthLogin(
                        "ks", new LoginRequestInfo(code))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse loginResponse) throws Exception {
                        SdkLog.debug("GameOauthLoginRequest" , "loginResponse :  " +loginResponse);
                        // Only a result of 1 counts as success; any other code, say 5, is reported
                        // as result "5" and passed to deliverFailure unchanged.
                        if (loginResponse.getResult() == 1) {
                            // Pending is cleared before LoginManager sees the response.
                            setPending(false);
                            loginResponse.setLoginType(loginType);
                            LoginManager.getInstance().onLoginResponse(requestId, loginResponse);
                            Map<String , String> reportMap = new HashMap<>();
                            reportMap.put("result" , "1");
                            reportMap.put("type" , "1");
                            EventReporter.reportLogin(reportMap);
                        } else {
                            Map<String , String> reportMap = new HashMap<>();
                            reportMap.put("result" , String.valueOf(loginResponse.getResult()));
                            reportMap.put("type" , "1");
                            EventReporter.reportLogin(reportMap);
                            deliverFailure(loginResponse.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SdkLog.debug("GameOauthLoginRequest" , throwable.getLocalizedMessage()+"\n" + android.util.Log.getStackTraceString(new Throwable("stack")));
                        SdkLog.debug("GameOauthLoginRequest" , "throwable : " + throwable.getMessage());
                        // Any error on the stream is delivered as -1000 but reported with result
                        // 101, unlike the server-code path, which reports the same code it
                        // delivers.
                        deliverFailure(-1000);
                        Map<String , String> reportMap = new HashMap<>();
                        reportMap.put("result" , "101");
                        reportMap.put("type" , "1");
                        EventReporter.reportLogin(reportMap);
                    }
                });
    }
}
