/*
 * Gson fills result, error_msg, user_id and refresh_token from the reply JSON and leaves missing
 * keys at 0 or null. A reply with no result key therefore reads as 0, which is not success.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The login server's answer; result 1 is success. The login type and the refresh flag are set by
 * the request, not sent by the server.
 */
public class LoginResponse {
    @SerializedName("result")
    private int result;
    @SerializedName("error_msg")
    private String errorMessage;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Being transient, these two fields are neither read nor written by Gson, so they stay 0 and
     * false until the setters run.
     */
    private transient int loginType;
    private transient boolean refreshTokenLogin;

    public int getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isRefreshTokenLogin() {
        return refreshTokenLogin;
    }

    public void setRefreshTokenLogin(boolean refreshTokenLogin) {
        this.refreshTokenLogin = refreshTokenLogin;
    }

    @Override
    public String toString() {
        // Leaves out errorMessage and refreshToken, so printing this object never shows the
        // refresh token.
        return "LoginResponse{result=" + result + ", userId=" + userId + ", loginType=" + loginType
                + ", refreshTokenLogin=" + refreshTokenLogin + "}";
    }
}
