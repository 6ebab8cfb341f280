/*
 * Both callbacks carry the requestId the request was built with, so one listener can serve several
 * requests.
 */
package com.kwai.sdk.subbus.account.login.listeners;

import com.kwai.sdk.subbus.account.login.bean.LoginResponse;

/**
 * Told the outcome of one login request.
 */
public interface LoginRequestListener {
    void onSuccess(long requestId, LoginResponse response);

    void onFailure(long requestId, int errorCode);
}
