// Stand-in for the all-in host: the second user interface (login types, refresh, auto-login).
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;

public interface IUserV2 {
    default boolean login(AllInUserListener listener, UserType.Login loginType, boolean bindingLogin) {
        return false;
    }

    default boolean login(AllInUserListener listener, UserLoginType type, boolean needCheckPermission) {
        return false;
    }

    default boolean isSupportLoginWithoutUi(UserLoginType type) {
        return false;
    }

    default void realNameRegister() {
    }

    default boolean autoLogin(AllInUserListener listener) {
        return false;
    }

    default boolean refreshToken(AllInUserListener listener) {
        return false;
    }
}
