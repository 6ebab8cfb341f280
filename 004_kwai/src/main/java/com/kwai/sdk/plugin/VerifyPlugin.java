/*
 * Interface for an extra verification step, which WebVerifyPlugin implements with a web page.
 */
package com.kwai.sdk.plugin;

import android.app.Activity;

import com.kwai.sdk.VerifyCallback;

/**
 * Runs an extra verification at a url and answers through the callback.
 */
public interface VerifyPlugin {
    void startVerify(Activity activity, String url, VerifyCallback callback);
}
