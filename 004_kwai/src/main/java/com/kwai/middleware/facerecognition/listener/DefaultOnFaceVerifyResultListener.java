/*
 * Reports the outcome of a cloud face check to a web page through a JavaScript callback, then
 * times and logs the result. Construction stamps the start time. Each result callback fills in the
 * total cost from that start to the given end time, notes whether a FaceWebView has been
 * destroyed, and logs the result asynchronously under a fixed key. Success answers the page with a
 * new success result. Failure builds an error result and posts it on the main thread.
 */
package com.kwai.middleware.facerecognition.listener;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.JsCallbackUtils;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.middleware.facerecognition.model.JsErrorResult;
import com.kwai.middleware.facerecognition.model.JsSuccessResult;
import com.kwai.middleware.facerecognition.stats.VerifyLogger;
import com.kwai.middleware.facerecognition.webview2.FaceWebView;

public class DefaultOnFaceVerifyResultListener implements OnCloudFaceVerifyResultListener {

  /**
   * Results whose sdkType equals this value report their errorReason as the page's error code;
   * results from any other SDK report errorCode.
   */
  private static final String ALI = "Aliyun";

  private final WebView webView;
  private final String callbackId;
  private final Activity activity;
  private long startTime;

  public DefaultOnFaceVerifyResultListener(
      WebView webView, String callbackId, Activity activity) {
    // Taken from the elapsed-realtime clock, and later paired with the verifyEndTime handed to the
    // result callbacks to set the total cost.
    this.startTime = SystemClock.elapsedRealtime();
    this.webView = webView;
    this.callbackId = callbackId;
    this.activity = activity;
  }

  @Override
  public void onCheckSuccess() {
    final JsSuccessResult jsResult = new JsSuccessResult();
    JsCallbackUtils.invokeJsCallback(webView, callbackId, jsResult);
  }

  @Override
  public void onCheckSuccessWithResult(
      @NonNull FaceVerifyResult faceVerifyResult, long verifyEndTime) {
    // The page is answered before the result is timed and logged.
    onCheckSuccess();
    updateVerifyResult(faceVerifyResult, verifyEndTime);
    VerifyLogger.logVerifyDetails("VERIFY_FACE_DETECTION_DETAILS", faceVerifyResult);
  }

  @Override
  public void onCheckFailure(int errorCode, String errorMsgId) {
  }

  @Override
  public void onCheckFailureWithResult(int errorCode, @NonNull FaceVerifyResult faceVerifyResult,
                                       long verifyEndTime) {
    onCheckFailure(errorCode, null);
    String errorCodeValue;
    if (faceVerifyResult.sdkType.equals(ALI)) {
      errorCodeValue = faceVerifyResult.errorReason;
    } else {
      errorCodeValue = faceVerifyResult.errorCode;
    }
    callJSOnFailure(new JsErrorResult(faceVerifyResult.statusCode, faceVerifyResult.otherInfo, errorCodeValue),
            webView, callbackId, activity);
    updateVerifyResult(faceVerifyResult, verifyEndTime);
    VerifyLogger.logVerifyDetails("VERIFY_FACE_DETECTION_DETAILS", faceVerifyResult);
  }

  private void updateVerifyResult(@NonNull FaceVerifyResult faceVerifyResult, long verifyEndTime) {
    faceVerifyResult.setTotalCost(startTime, verifyEndTime);
    // Only a FaceWebView can report destruction; for any other WebView the flag is left unchanged.
    if (webView instanceof FaceWebView) {
      FaceWebView faceWebView = (FaceWebView) webView;
      faceVerifyResult.isWebviewDestroyed = faceWebView.isDestroyed();
    }
  }

  private void callJSOnFailure(final JsErrorResult jsResult,
                               final WebView webView,
                               final String callbackId,
                               final Activity activity) {
    // On the main thread the callback runs at once; otherwise it is queued on the activity's UI
    // thread, because WebView calls belong on that thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      JsCallbackUtils.invokeJsCallback(webView, callbackId, jsResult);
    } else {
      activity.runOnUiThread(() -> JsCallbackUtils.invokeJsCallback(webView, callbackId, jsResult));
    }
  }
}
