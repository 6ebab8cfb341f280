/*
 * Callback that a VerifyPlugin answers once its verification ends.
 */
package com.kwai.sdk;

/**
 * The answer of a verification: the page's data and signature, or a failure.
 */
public interface VerifyCallback {
    void onVerified(String data, String signature);

    /**
     * WebVerifyPlugin passes ERROR_CLOSED here when its page closes unanswered.
     */
    void onFailed(int errorCode, String message);
}
