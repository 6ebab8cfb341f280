// Stand-in for the channel SDK: the game token a sign-in answers with.
package com.kwai.opensdk.common.data;

public class GameToken {
    private final String gameId, gameToken, tokenSign, openId;
    private final int loginType;
    private final boolean tourist, loginByRefreshToken;

    public GameToken(String gameId, String gameToken, String tokenSign, String openId, int loginType,
            boolean tourist, boolean loginByRefreshToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.openId = openId;
        this.loginType = loginType;
        this.tourist = tourist;
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public String getGameId() { return gameId; }
    public String getGameToken() { return gameToken; }
    public String getTokenSign() { return tokenSign; }
    public String getOpenId() { return openId; }
    /** The ordinal of the KwaiLoginType used. */
    public int getLoginType() { return loginType; }
    public boolean isTourist() { return tourist; }
    public boolean isLoginByRefreshToken() { return loginByRefreshToken; }
}
