/*
 * Singleton linking login request ids to listeners: callers register one per id, and
 * onLoginResponse saves the account, then removes and notifies that id's listener. The map is
 * concurrent, so registration and responses may come from different threads.
 */
package com.kwai.sdk.subbus.account.login;

import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the account of each successful login in AccountManager and tells the listener of the
 * request that asked for it.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<Long, LoginRequestListener> listeners = new ConcurrentHashMap<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The listener (if any) that hears the response of this request id. */
    public void addListener(long requestId, LoginRequestListener listener) {
        // A null listener is not stored, and a second listener for the same id replaces the first.
        if (listener != null) {
            listeners.put(requestId, listener);
        }
    }

    public void removeListener(long requestId) {
        listeners.remove(requestId);
    }

    public void onLoginResponse(long requestId, LoginResponse response) {
        // The account is saved before the listener hears, so the listener sees it as current. A
        // response with no listener still changes the account.
        AccountManager.getInstance().setCurrentAccount(new AccountInfo(response.getUserId(),
                response.getRefreshToken(), response.getLoginType(), null));
        // Removing rather than reading makes each listener fire at most once per request id.
        LoginRequestListener listener = listeners.remove(requestId);
        if (listener != null) {
            listener.onSuccess(requestId, response);
        }
    }
}
