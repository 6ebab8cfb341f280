/*
 * Subclasses implement execute and end either with deliverFailure or with a success path. pending
 * is volatile, so a thread calling isPending sees the latest write.
 */
package com.kwai.sdk.subbus.account.login.request;

import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

/**
 * One login call: start() marks it pending and runs execute; a success goes through LoginManager,
 * a failure straight to the listener.
 */
public abstract class BaseLoginRequest {
    private final long requestId;
    private final LoginRequestListener listener;
    private volatile boolean pending;

    public BaseLoginRequest(long requestId) {
        this(requestId, null);
    }

    public BaseLoginRequest(long requestId, LoginRequestListener listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    public void start() {
        pending = true;
        // Registered before execute, so the listener is already held by LoginManager when an
        // answer comes back; a null listener is passed on as it is.
        LoginManager.getInstance().addListener(requestId, listener);
        execute(requestId);
    }

    protected abstract void execute(long requestId);

    public boolean isPending() {
        return pending;
    }

    protected void setPending(boolean pending) {
        this.pending = pending;
    }

    protected void deliverFailure(int errorCode) {
        // Clears pending and unregisters before calling back, so the listener already sees
        // isPending false and the id no longer registered.
        pending = false;
        LoginManager.getInstance().removeListener(requestId);
        if (listener != null) {
            listener.onFailure(requestId, errorCode);
        }
    }
}
