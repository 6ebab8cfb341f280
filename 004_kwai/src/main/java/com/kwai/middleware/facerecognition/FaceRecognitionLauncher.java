/*
 * Turns a FaceRecognitionConfig into a LaunchModel and starts FaceRecognitionActivity with it.
 * Nothing happens if Yoda has no config or the config has no activity; in the first case the
 * reason is logged.
 */
package com.kwai.middleware.facerecognition;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.listener.BridgeContextCallBack;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.model.LaunchModel;

import java.util.UUID;

public class FaceRecognitionLauncher {
  private BridgeContextCallBack bridgeCallback;

  private FaceRecognitionLauncher() {
  }

  public static FaceRecognitionLauncher create() {
    return new FaceRecognitionLauncher();
  }

  public void launch(@NonNull FaceRecognitionConfig config) {
    if (Yoda.get().getConfig() == null) {
      FaceRecognitionLogger.log("Yoda.get().getConfig() is null, so return");
      return;
    }

    // The error page is always enabled and slide-back is always "none", whatever the config holds.
    LaunchModel.Builder builder = new LaunchModel.Builder(config.getUrl())
        .setEnableErrorPage(true)
        .setSlideBackBehavior("none");
    // Colors left at 0 are not applied, matching the zero-means-unset rule in
    // FaceRecognitionConfig.Builder.
    if (config.getTitleColor() != 0) {
      builder.setTitleColor(config.getTitleColor());
    }
    if (config.getTopBarBgColor() != 0) {
      builder.setTopBarBgColor(config.getTopBarBgColor());
    }
    if (config.getWebViewBgColor() != 0) {
      builder.setWebViewBgColor(config.getWebViewBgColor());
    }
    LaunchModel launchModel = builder.build();

    if (config.getActivity() != null) {
      OnVerifyResultListener resultListener = new OnVerifyResultListener();
      // Each launch gets a fresh OnVerifyResultListener, started with a random UUID and the URL
      // before the activity is started.
      resultListener.onStart(UUID.randomUUID().toString(), config.getUrl());
      FaceRecognitionActivity.launch(config.getActivity(), bridgeCallback, launchModel, config.getListener(), resultListener);
    }
  }
}
