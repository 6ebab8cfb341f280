/*
 * A bridge command that hands video upload to FaceRecognitionCallback.uploadCertVideo and sends
 * the outcome to JavaScript under the given callbackId. Three checks run first: callback, params
 * and callbackId. Each one logs and returns before onBridgeStart, so a rejected call sends neither
 * a start nor a finish event. On success the callback's params are passed through unchanged. On
 * failure a JsErrorResult is sent, and each outcome reports a finish event under the command
 * "Kwai.uploadCertVideo".
 */
package com.kwai.middleware.facerecognition.function;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.FaceRecognitionCallback;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.JsCallbackUtils;
import com.kwai.middleware.facerecognition.listener.OnUploadCertVideoListener;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.model.JsErrorResult;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.function.YodaBridgeFunction;

import java.lang.ref.WeakReference;

public class UploadCertVideoFunction extends YodaBridgeFunction {

  private final WeakReference<Activity> activityRef;
  private final WeakReference<YodaBaseWebView> webViewRef;
  private final FaceRecognitionCallback callback;
  private final OnVerifyResultListener resultListener;

  public UploadCertVideoFunction(Activity activity, YodaBaseWebView yodaBaseWebView, FaceRecognitionCallback callback, OnVerifyResultListener listener) {
    super(yodaBaseWebView);
    webViewRef = new WeakReference<>(yodaBaseWebView);
    activityRef = new WeakReference<>(activity);
    this.callback = callback;
    this.resultListener = listener;
  }

  @Override
  public void handler(String namespace, String command, final String params, final String callbackId) {
    if (callback == null) {
      FaceRecognitionLogger.log("UploadCertVideoFunction, mOnFaceRecognitionListener = null");
      return;
    }

    // Unlike the other verify functions, an empty string is rejected as well as null.
    if (TextUtils.isEmpty(params)) {
      FaceRecognitionLogger.log("UploadCertVideoFunction, params has question");
      return;
    }

    // A callbackId is required, because both outcomes reply to JavaScript through it.
    if (TextUtils.isEmpty(callbackId)) {
      FaceRecognitionLogger.log("UploadCertVideoFunction, callbackId has question");
      return;
    }

    resultListener.onBridgeStart();
    // The weak references are read now for the upload, and the WebView is read again when the
    // result arrives.
    callback.uploadCertVideo(activityRef.get(), webViewRef.get(), params, new OnUploadCertVideoListener() {
      @Override
      public void onUploadCertVideoSuccess(Object callbackParams) {
        FaceRecognitionLogger.log("UploadCertVideoFunction, onUploadCertVideoSuccess: callbackParams = " + callbackParams);
        // Whatever object the upload supplies is sent to the JS callback as it is, then success is
        // reported as "1".
        JsCallbackUtils.invokeJsCallback(webViewRef.get(), callbackId, callbackParams);
        resultListener.onBridgeFinish("Kwai.uploadCertVideo", String.valueOf(1));
      }

      @Override
      public void onUploadCertVideoFail(final int errorCode, @NonNull final String msg) {
        FaceRecognitionLogger.log("UploadCertVideoFunction, onUploadCertVideoFail:  errorCode = " + errorCode + ", msg = " + msg);
        // The failure code and message are wrapped in JsErrorResult, and errorCode is also the
        // finish result.
        JsErrorResult jsErrorResult = new JsErrorResult(errorCode, msg);
        JsCallbackUtils.invokeJsCallback(webViewRef.get(), callbackId, jsErrorResult);
        resultListener.onBridgeFinish("Kwai.uploadCertVideo", String.valueOf(errorCode));
      }
    });

  }

  /**
   * A no-op override, so no invoke start time is kept.
   */
  @Override
  public void setInvokeStartTimestamp(long invokeStartTimestamp) {

  }
}
