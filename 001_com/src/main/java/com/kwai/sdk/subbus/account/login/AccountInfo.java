/*
 * Immutable record of a login: user id, refresh token, login type and guid, all set once by the
 * constructor and only read afterwards; AccountManager.getGuid turns a null guid into an empty
 * string.
 */
package com.kwai.sdk.subbus.account.login;

/**
 * The signed-in account.
 */
public class AccountInfo {
    private final String userId;
    private final String refreshToken;
    private final int loginType;
    private final String guid;

    public AccountInfo(String userId, String refreshToken, int loginType, String guid) {
        this.userId = userId;
        this.refreshToken = refreshToken;
        this.loginType = loginType;
        this.guid = guid;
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

    public String getGuid() {
        return guid;
    }
}
