/*
 * Controls how the face recognition page is left and turns the page's outcome into callback calls.
 * close reads the result the page stored under the "resume" key in WebViewEventCommunication. It
 * reports success or failure to FaceRecognitionCallback and OnVerifyResultListener, then drops the
 * callback so later closes or back actions report nothing. backOrClose reports a failure when it
 * finishes the activity while the callback is still set. The class also answers WebView file
 * chooser requests through a chooser intent, and offers static network checks.
 */
package com.kwai.middleware.facerecognition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwai.middleware.azeroth.utils.ArrayUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.model.JsFaceValidateParams;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.manager.DefaultPageActionManager;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.util.GsonUtil;
import com.kwai.yoda.v2.YodaWebViewActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceRecognitionPageActionManager extends DefaultPageActionManager {

  /**
   * Set to null once an outcome is reported, which makes reporting one-shot.
   */
  private FaceRecognitionCallback listener;
  private final OnVerifyResultListener verifyResultListener;

  public FaceRecognitionPageActionManager(@NonNull Activity activity, YodaBaseWebView webView, FaceRecognitionCallback listener, OnVerifyResultListener resultListener) {
    super(activity, webView);
    this.listener = listener;
    verifyResultListener = resultListener;
  }

  /**
   * True only when an active network exists and reports connected; any lookup failure counts as
   * disconnected.
   */
  public static boolean isNetworkConnected(Context context) {
    NetworkInfo activeNetwork = getNetworkInfo(context);
    return activeNetwork != null && activeNetwork.isConnected();
  }

  @Nullable
  public static NetworkInfo getNetworkInfo(Context context) {
    ConnectivityManager cm = getConnectivityManager(context);
    if (cm == null) {
      return null;
    }

    NetworkInfo activeNetwork = null;
    // Exceptions from the system service, such as a missing network-state permission, are treated
    // as no network.
    try {
      activeNetwork = cm.getActiveNetworkInfo();
    } catch (Exception ignored) {
      // ignored.
    }

    return activeNetwork;
  }

  @Nullable
  private static ConnectivityManager getConnectivityManager(@NonNull Context context) {
    // The application context is preferred for the service lookup, with the given context as
    // fallback.
    Context appContext = context.getApplicationContext();
    if (appContext == null) {
      appContext = context;
    }
    ConnectivityManager cm = null;
    try {
      cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    } catch (Exception ignored) {
      // ignored.
    }
    return cm;
  }

  @Override
  public void backOrClose() {
    // For two specific host package names, the action is ignored while the device is online.
    // Offline, or in any other host, it goes back or closes.
    if ("com.smile.gifmaker".equalsIgnoreCase(mWebViewActivity.getPackageName())
        || "com.kuaishou.nebula".equalsIgnoreCase(mWebViewActivity.getPackageName())) {
      if (isNetworkConnected(mWebViewActivity)) {
        return;
      }
    }
    // WebView history and finish must be touched on the UI thread.
    Utils.runOnUiThread(() -> {
      // A page with history goes back one step; only the first page closes the activity.
      if (mWebView != null && mWebView.canGoBack()) {
        mWebView.goBack();
      } else {
        resumeBar();
        mWebViewActivity.finish();
        // Failure code -1 is reported only while the listener is set, so finishing after close has
        // reported stays silent.
        if (listener != null) {
          listener.onFailed(-1, null);
          verifyResultListener.onFinished(null, null, -1);
          FaceRecognitionLogger.log("onFailed, backOrClose");
        }
      }
    });
  }

  @Override
  public void openPage(LaunchModel launchModel) {
    YodaWebViewActivity.startWebViewActivity(mWebViewActivity, launchModel);
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void close() {
    // The base close runs first; the outcome below is reported at most once, guarded by the
    // listener.
    super.close();
    if (listener == null) {
      return;
    }

    // removePageData takes the entry out, so a later close cannot read the same result again.
    JSONObject jsonObject = WebViewEventCommunication.getInstance().removePageData("resume");
    if (jsonObject != null) {
      JsFaceValidateParams faceParams = GsonUtil.fromJson(jsonObject.toString(), JsFaceValidateParams.class);
      if (faceParams == null || faceParams.mInputData == null) {
        listener.onFailed(-1, null);
        verifyResultListener.onFinished(null, null, -1);
        FaceRecognitionLogger.log("onFailed, close faceParams == null || faceParams.mInputData == null");
        listener = null;
        return;
      }

      // Success needs result 1 plus a non-empty type and token. For example, result 1, type
      // "captcha" and token "abc" report type "2" with token "abc". Result 1 with an empty token
      // goes to the failure branch as code 1.
      if (faceParams.mInputData.mResult == 1 && !TextUtils.isEmpty(faceParams.mInputData.mType) && !TextUtils.isEmpty(faceParams.mInputData.mToken)) {
        if (TextUtils.equals(faceParams.mInputData.mType, "captcha")) {
          faceParams.mInputData.mType = "2";
        }

        listener.onVerifyEvent(faceParams.mInputData.mType, faceParams.mInputData.mToken);
        verifyResultListener.onFinished(faceParams.mInputData.mType, faceParams.mInputData.mToken, 1);

        // Capacity 4 holds the two entries without resizing.
        HashMap<String, String> actionBundle = new HashMap<>(4);
        actionBundle.put("ztIdentityVerificationType", faceParams.mInputData.mType);
        actionBundle.put("ztIdentityVerificationCheckToken", faceParams.mInputData.mToken);
        listener.onVerifyParams(actionBundle);
        FaceRecognitionLogger.log("onValidated, close");
      } else {
        // Any other outcome is passed on with the page's own result code.
        listener.onFailed(faceParams.mInputData.mResult, null);
        verifyResultListener.onFinished(null, null, faceParams.mInputData.mResult);
        FaceRecognitionLogger.log("onFailed, close faceParams.mInputData has question");
      }
    } else {
      listener.onFailed(-1, null);
      verifyResultListener.onFinished(null, null, -1);
      FaceRecognitionLogger.log("onFailed, close jsonObject is null");
    }
    // Cleared after every path, including success.
    listener = null;
  }

  // file chooser
  protected ValueCallback<Uri[]> fileChooserCallback;
  protected ValueCallback<Uri> singleFileChooserCallback;
  /**
   * Built lazily on first use unless setChooserIntent supplied one, then reused for every later
   * request.
   */
  private Intent chooserIntent;

  @Override
  public void openFileChooser(
      String acceptType, boolean capture,
      @Nullable ValueCallback<Uri[]> filePathCallback, @Nullable ValueCallback<Uri> openFileChooser) {
    // Storing the new callbacks replaces any earlier ones that were never answered.
    this.fileChooserCallback = filePathCallback;
    this.singleFileChooserCallback = openFileChooser;

    // 初始化默认的intent
    if (chooserIntent == null) {
      chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
      chooserIntent.setType("image/*");
      chooserIntent = Intent.createChooser(chooserIntent, "File Chooser");
    }
    if (mWebViewActivity != null) {
      // The chooser starts under request code 200; acceptType and capture do not change the
      // intent.
      mWebViewActivity.startActivityForResult(chooserIntent, 200);
    }
  }

  @Override
  public void fileChoosed(Uri... uris) {
    if (singleFileChooserCallback == null && fileChooserCallback == null) {
      FaceRecognitionLogger.log("on file Choosed but callback is null.");
      return;
    }
    // The multi-file callback takes precedence. The single one gets the first URI, or null when
    // there are none; for example, two URIs deliver only uris[0].
    if (fileChooserCallback != null) {
      fileChooserCallback.onReceiveValue(uris);
      // Each callback is cleared after one delivery, so it is answered at most once.
      fileChooserCallback = null;
    } else {
      Uri uri = ArrayUtils.isEmpty(uris) ? null : uris[0];
      singleFileChooserCallback.onReceiveValue(uri);
      singleFileChooserCallback = null;
    }
  }

  /**
   * Replaces the default image chooser for later openFileChooser calls.
   */
  public void setChooserIntent(Intent intent) {
    this.chooserIntent = intent;
  }

}
