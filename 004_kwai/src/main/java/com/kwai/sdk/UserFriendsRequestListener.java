/*
 * Answer of a friends request: the friend list, or a failing result code.
 */
package com.kwai.sdk;

import com.kwai.sdk.subbus.account.login.bean.UserFriendsBean;

import java.util.List;

public interface UserFriendsRequestListener {
    void onSuccess(List<UserFriendsBean.Friend> friends);

    void onFail(int result);
}
