// Stand-in for the all-in host: the signed-in game account.
package com.kwai.opensdk.allin.internal.plugins;

public class AllInUser {
    private static final AllInUser INSTANCE = new AllInUser();
    private String gameId;

    public static AllInUser getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
