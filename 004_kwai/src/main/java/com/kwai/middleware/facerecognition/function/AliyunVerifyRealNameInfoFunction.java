/*
 * A bridge command that starts the Aliyun real-name verification through FaceRecognitionCallback.
 * The result is returned through a DefaultOnFaceVerifyResultListener built from the WebView, the
 * callbackId and the activity. The anonymous subclass keeps the base handling and adds a finish
 * event, so each outcome is reported to the OnVerifyResultListener after onBridgeStart.
 */
package com.kwai.middleware.facerecognition.function;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.FaceRecognitionCallback;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.listener.DefaultOnFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.function.YodaBridgeFunction;

import java.lang.ref.WeakReference;

public class AliyunVerifyRealNameInfoFunction extends YodaBridgeFunction {

  private final WeakReference<Activity> activityRef;
  /**
   * The WebView and activity are held weakly and read when the listener is built, so either may be
   * null by then.
   */
  private final WeakReference<YodaBaseWebView> webViewRef;
  private final FaceRecognitionCallback callback;
  private final OnVerifyResultListener resultListener;

  public AliyunVerifyRealNameInfoFunction(Activity activity, YodaBaseWebView yodaBaseWebView, FaceRecognitionCallback callback, OnVerifyResultListener listener) {
    super(yodaBaseWebView);
    webViewRef = new WeakReference<>(yodaBaseWebView);
    activityRef = new WeakReference<>(activity);
    this.callback = callback;
    this.resultListener = listener;
  }


  @Override
  public void handler(String namespace, String command, final String params, final String callbackId) {
    // Returns silently before onBridgeStart when the callback or params are null, so no finish
    // event is pending.
    if (callback == null || params == null) {
      return;
    }

    resultListener.onBridgeStart();

    // The result is delivered through these overrides, not by this method returning.
    callback.startAliyunVerifyRealName(activityRef.get(), params, new DefaultOnFaceVerifyResultListener(webViewRef.get(), callbackId, activityRef.get()) {

      @Override
      public void onCheckSuccessWithResult(@NonNull FaceVerifyResult faceVerifyResult, long checkingTime) {
        super.onCheckSuccessWithResult(faceVerifyResult, checkingTime);
        // Success is reported as "1" under the Aliyun command name, after the base listener has
        // run.
        resultListener.onBridgeFinish("component.aliyunVerifyRealNameInfo", String.valueOf(1));
      }

      @Override
      public void onCheckFailureWithResult(int errorCode, @NonNull FaceVerifyResult faceVerifyResult, long checkingTime) {
        super.onCheckFailureWithResult(errorCode, faceVerifyResult, checkingTime);
        // A failure reports the listener's errorCode, for example -1 from the Aliyun checker, as
        // the finish result.
        resultListener.onBridgeFinish("component.aliyunVerifyRealNameInfo", String.valueOf(errorCode));
      }
    });
    // This log line is written once the verify call returns, not once a verification result
    // arrives.
    FaceRecognitionLogger.log("AliyunVerifyRealNameInfoFunction handler success");
  }

  /**
   * Overridden to do nothing, so the invoke start time is not recorded by this function.
   */
  @Override
  public void setInvokeStartTimestamp(long invokeStartTimestamp) {

  }
}
