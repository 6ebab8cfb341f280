// Stand-in for the channel SDK: login answers; the first plugin version takes the forms without the
// listener type, the second those with it.
package com.kwai.opensdk;

import com.kwai.opensdk.common.data.GameToken;

public interface ILoginListener {
    default void onSuccess(GameToken gameToken) {
    }

    default void onFail(int errorCode, String errorMsg) {
    }

    default void onSwitchAccount(GameToken gameToken) {
    }

    default void onSuccess(GameToken gameToken, KwaiLoginListenerType type) {
    }

    default void onFail(int errorCode, String errorMsg, KwaiLoginListenerType type) {
    }
}
