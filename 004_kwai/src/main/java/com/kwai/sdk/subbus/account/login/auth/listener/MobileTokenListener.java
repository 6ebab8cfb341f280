/*
 * Receives a phone token request's outcome: the parsed MobileTokenBean, or a failure without
 * details.
 */
package com.kwai.sdk.subbus.account.login.auth.listener;

import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;

public interface MobileTokenListener {
    void onSuccess(MobileTokenBean tokenBean);

    void onFailure();
}
