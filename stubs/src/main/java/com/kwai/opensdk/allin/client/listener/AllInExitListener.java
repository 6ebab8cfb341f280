// Stand-in for the all-in host: the game's listener for an exit request.
package com.kwai.opensdk.allin.client.listener;

public interface AllInExitListener {
}
