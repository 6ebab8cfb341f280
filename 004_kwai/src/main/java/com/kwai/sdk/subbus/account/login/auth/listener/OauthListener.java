/*
 * Receives an OAuth outcome: the authorization code on success, an error code otherwise.
 */
package com.kwai.sdk.subbus.account.login.auth.listener;

public interface OauthListener {
    void onSuccess(String code);

    void onFail(int errorCode);
}
