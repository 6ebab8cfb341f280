// Stand-in for the channel SDK: the live room granted to a signed-in game.
package com.kwai.opensdk.live;

public class LiveInfo {
    public final String gameId;

    public LiveInfo(String gameId) {
        this.gameId = gameId;
    }
}
