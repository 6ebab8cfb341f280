/*
 * The three file methods each take a file plus a data string and a topic. Answers come back
 * through the IShareCallback given to addShareListener, and removeListener drops that callback.
 */
package com.kwai.sdk.subbus.share;

import android.app.Activity;

import java.io.File;

/**
 * Sharing to the app that receives shares, as the game calls it.
 */
public interface IShare {

    void showProfile(Activity activity, String targetOpenId);

    void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title, String description, byte[] thumbData);

    void shareImg(Activity activity, File imgFile, String data, String topic);

    void shareSingleVideo(Activity activity, File videoFile, String data, String topic);

    void shareVideoAICut(Activity activity, File videoFile, String data, String topic);

    void removeListener();

    void addShareListener(IShareCallback callback);
}
