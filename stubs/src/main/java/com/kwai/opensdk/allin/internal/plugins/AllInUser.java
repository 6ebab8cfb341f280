// Stand-in for the all-in host: the signed-in game account and the game's login listener.
package com.kwai.opensdk.allin.internal.plugins;

import com.kwai.opensdk.allin.client.listener.AllInUserListener;

public class AllInUser {
    private static final AllInUser INSTANCE = new AllInUser();
    private String gameId;
    private AllInUserListener listener;

    public static AllInUser getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public AllInUserListener getListener() {
        return listener;
    }

    public void setListener(AllInUserListener listener) {
        this.listener = listener;
    }
}
