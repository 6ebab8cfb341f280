/*
 * Holds the page URL, host activity, callback and three colors that FaceRecognitionLauncher turns
 * into a launch. Instances come only from Builder, because the constructor and the URL setter are
 * private. The other fields can still be changed through their public setters after build.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;

public class FaceRecognitionConfig {

  private Activity activity;
  private String url;
  private FaceRecognitionCallback listener;
  private int titleColor;
  private int topBarBgColor;
  private int webViewBgColor;

  private FaceRecognitionConfig() {
  }

  private void setUrl(String url) {
    this.url = url;
  }

  public int getTitleColor() {
    return titleColor;
  }

  public void setTitleColor(int titleColor) {
    this.titleColor = titleColor;
  }

  public int getTopBarBgColor() {
    return topBarBgColor;
  }

  public void setTopBarBgColor(int topBarBgColor) {
    this.topBarBgColor = topBarBgColor;
  }

  public int getWebViewBgColor() {
    return webViewBgColor;
  }

  public void setWebViewBgColor(int webViewBgColor) {
    this.webViewBgColor = webViewBgColor;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public String getUrl() {
    return url;
  }

  public FaceRecognitionCallback getListener() {
    return listener;
  }

  public void setListener(FaceRecognitionCallback listener) {
    this.listener = listener;
  }

  public final static class Builder {
    private Activity activity;
    private String url;
    private FaceRecognitionCallback listener;
    private int titleColor;
    private int topBarBgColor;
    private int webViewBgColor;

    public Builder() {
    }

    public FaceRecognitionConfig build() {
      FaceRecognitionConfig config = new FaceRecognitionConfig();
      // Null values are skipped, so an empty builder yields a config whose URL, activity and
      // listener are all null.
      if (activity != null) {
        config.setActivity(activity);
      }
      if (url != null) {
        config.setUrl(url);
      }
      if (listener != null) {
        config.setListener(listener);
      }
      // Zero means unset. A color of 0 is skipped here, leaving the field at its default of 0, and
      // FaceRecognitionLauncher then applies no color. This means a fully transparent black
      // (0x00000000) can never be chosen.
      if (titleColor != 0) {
        config.setTitleColor(titleColor);
      }
      if (topBarBgColor != 0) {
        config.setTopBarBgColor(topBarBgColor);
      }
      if (webViewBgColor != 0) {
        config.setWebViewBgColor(webViewBgColor);
      }
      return config;
    }

    public Builder setActivity(Activity activity) {
      this.activity = activity;
      return this;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder setTopBarBgColor(int topBarBgColor) {
      this.topBarBgColor = topBarBgColor;
      return this;
    }

    public Builder setTitleColor(int titleColor) {
      this.titleColor = titleColor;
      return this;
    }

    public Builder setWebViewBgColor(int webViewBgColor) {
      this.webViewBgColor = webViewBgColor;
      return this;
    }

    public Builder setListener(FaceRecognitionCallback listener) {
      this.listener = listener;
      return this;
    }
  }
}
