/*
 * A bridge command that starts the default real-name face verification through
 * FaceRecognitionCallback.startVerifyRealName. It works like the Aliyun variant: a
 * DefaultOnFaceVerifyResultListener subclass returns the result to the WebView and, after the base
 * handling, reports a finish event. The activity is held as a FaceRecognitionActivity, so only
 * that activity type can build this function.
 */
package com.kwai.middleware.facerecognition.function;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.middleware.facerecognition.FaceRecognitionCallback;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.listener.DefaultOnFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.function.YodaBridgeFunction;

import java.lang.ref.WeakReference;

public class VerifyRealNameInfoFunction extends YodaBridgeFunction {

  private final WeakReference<FaceRecognitionActivity> activityRef;
  private final WeakReference<YodaBaseWebView> webViewRef;
  private final FaceRecognitionCallback callback;
  private final OnVerifyResultListener resultListener;

  /**
   * The one name used for both finish events. It is non-final and package-visible, so a change
   * here changes what both outcomes report.
   */
  String commandName = "component.verifyRealNameInfo";

  public VerifyRealNameInfoFunction(FaceRecognitionActivity activity, YodaBaseWebView yodaBaseWebView, FaceRecognitionCallback callback, OnVerifyResultListener listener) {
    super(yodaBaseWebView);
    webViewRef = new WeakReference<>(yodaBaseWebView);
    activityRef = new WeakReference<>(activity);
    this.callback = callback;
    this.resultListener = listener;
  }


  @Override
  public void handler(String namespace, String command, final String params, final String callbackId) {
    // Null callback or params end the call before onBridgeStart, with no log line and no reply.
    if (callback == null || params == null) {
      return;
    }

    resultListener.onBridgeStart();

    // activityRef.get() is read twice, once for the callback and once for the listener, so the two
    // values can differ if the activity is collected in between.
    callback.startVerifyRealName(activityRef.get(), params, new DefaultOnFaceVerifyResultListener(webViewRef.get(), callbackId, activityRef.get()) {

      @Override
      public void onCheckSuccessWithResult(@NonNull FaceVerifyResult faceVerifyResult, long checkingTime) {
        super.onCheckSuccessWithResult(faceVerifyResult, checkingTime);
        // Success finishes with "1", as the other bridge functions do.
        resultListener.onBridgeFinish(commandName, String.valueOf(1));
      }

      @Override
      public void onCheckFailureWithResult(int errorCode, @NonNull FaceVerifyResult faceVerifyResult, long checkingTime) {
        super.onCheckFailureWithResult(errorCode, faceVerifyResult, checkingTime);
        // Failure finishes with the errorCode that the verification flow passed in.
        resultListener.onBridgeFinish(commandName, String.valueOf(errorCode));
      }
    });
    // Logged after the start call returns, before any verification result is known.
    FaceRecognitionLogger.log("VerifyRealNameInfoFunction handler success");
  }

  /**
   * Empty override, so the start timestamp passed in is discarded.
   */
  @Override
  public void setInvokeStartTimestamp(long invokeStartTimestamp) {

  }
}
