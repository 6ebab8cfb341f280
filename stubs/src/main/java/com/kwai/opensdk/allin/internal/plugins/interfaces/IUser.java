// Stand-in for the all-in host: the channel plugin's user interface the host loads.
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import android.app.Activity;

public interface IUser {
    void login();

    void logoff();

    default void showFloat(Activity activity) {
    }

    default void hideFloat(Activity activity) {
    }

    default void closeFloat() {
    }

    default boolean bind() {
        return false;
    }

    boolean isMethodSupport(String method);
}
