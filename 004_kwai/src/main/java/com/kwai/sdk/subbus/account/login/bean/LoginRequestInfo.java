/*
 * Gson writes this as a JSON object with a single code key, which Gson by default leaves out when
 * the code is null.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the OAuth login request: the authorization code to exchange.
 */
public class LoginRequestInfo {
    @SerializedName("code")
    private final String code;

    public LoginRequestInfo(String code) {
        this.code = code;
    }
}
