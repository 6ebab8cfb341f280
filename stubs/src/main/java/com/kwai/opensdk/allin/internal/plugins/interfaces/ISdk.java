// Stand-in for the all-in host: the channel plugin's SDK interface the host loads.
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import android.app.Application;

import com.kwai.opensdk.allin.client.listener.AllInExitListener;

public interface ISdk {
    default void onSetAppId() {
    }

    void initSDK(Application application);

    void onInit();

    default boolean onExit(AllInExitListener listener) {
        return false;
    }

    String getChannel();

    String getVersion();
}
