/*
 * One of the three methods is called for each answer from the receiving app.
 */
package com.kwai.sdk.subbus.share;

/**
 * The receiving app's answer to a share.
 */
public interface IShareCallback {

    void onSuccess();

    void onPublishSuccess();

    void onFail(String msg);
}
