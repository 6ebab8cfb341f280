/*
 * Collects one verification session into a KSVerifyResult and logs it. onStart records the token
 * and URL, stamps the start time and logs a start event. Each onBridgeStart and onBridgeFinish
 * pair adds a timed bridge entry and moves a pending-bridge counter. onFinished stores the total
 * cost and the outcome and logs the end event asynchronously; it measures from startTime, so
 * onStart should come first.
 */
package com.kwai.middleware.facerecognition.listener;

import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

import com.kwai.middleware.facerecognition.model.KSVerifyResult;
import com.kwai.middleware.facerecognition.stats.VerifyLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class OnVerifyResultListener {
  protected KSVerifyResult mKSVerifyResult;

  /**
   * Counts bridges that have started but not finished; isBridgeFinish is true only when the count
   * is back to zero.
   */
  protected AtomicInteger mBridgeCount = new AtomicInteger(0);

  protected long startTime;
  /**
   * Holds only the latest bridge start, so when bridges overlap, each finish is measured from the
   * most recent onBridgeStart.
   */
  protected long bridgeStartTime;

  public OnVerifyResultListener() {
    this.mKSVerifyResult = new KSVerifyResult();
  }

  public void onStart(String verifyToken, String url) {
    mKSVerifyResult.setUuid(verifyToken);
    mKSVerifyResult.setUrl(url);
    startTime = SystemClock.elapsedRealtime();
    VerifyLogger.logVerifyStart(url, verifyToken);
  }

  public void onBridgeStart() {
    mBridgeCount.incrementAndGet();
    bridgeStartTime = SystemClock.elapsedRealtime();
  }

  public void onBridgeFinish(String name, String result) {
    int costTime = (int) (SystemClock.elapsedRealtime() - bridgeStartTime);
    KSVerifyResult.BridgeResult bridgeResult =
        new KSVerifyResult.BridgeResult(name, costTime, result);
    mKSVerifyResult.addBridgeResult(bridgeResult);
    mBridgeCount.decrementAndGet();
  }

  public void onFinished(String description, String errorMsg, int pageResult) {
    int costTime = (int) (SystemClock.elapsedRealtime() - startTime);
    mKSVerifyResult.setFinishResult(costTime, description, errorMsg, pageResult);
    performVerifyEndEvent();
  }

  private void performVerifyEndEvent() {
    VerifyLogger.logEventAsync(
        "face_recognition",
        "KS_ZT_VERIFY_END",
        mKSVerifyResult);
  }

  public boolean isBridgeFinish() {
    return mBridgeCount.get() == 0;
  }

  @VisibleForTesting
  public KSVerifyResult getKSVerifyResult() {
    return mKSVerifyResult;
  }
}
