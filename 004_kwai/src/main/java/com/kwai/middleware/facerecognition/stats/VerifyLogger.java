/*
 * Sends face-recognition analytics through the Azeroth logger. Start events are wrapped in
 * VerifyStartParams and logged on the calling thread. Detail, end and stat events are submitted to
 * Async. Every path serializes its payload to JSON with Gson and drops the event without a trace
 * when the payload or the logger is null.
 */
package com.kwai.middleware.facerecognition.stats;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.middleware.azeroth.logger.CommonParams;
import com.kwai.middleware.azeroth.logger.CustomEvent;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.middleware.facerecognition.model.VerifyStartParams;
import com.kwai.middleware.skywalker.utils.TextUtils;
import com.kwai.yoda.util.GsonUtil;

import java.io.Serializable;
import java.util.Map;

public class VerifyLogger {
  public static void logVerifyStart(String url, String uuid) {
    VerifyLogger.logCustomEvent(
        "face_recognition",
        "KS_ZT_VERIFY_START",
        new VerifyStartParams(url, uuid)
    );
  }

  /**
   * Takes a plain map rather than a Serializable and writes through the stat-event channel, always
   * under the face_recognition name.
   */
  public static void logStatEvent(final String key, final Map<String, Object> extras) {
    Async.submit(() -> {
      IKwaiLogger logger = Azeroth2.INSTANCE.getLogger();
      if (extras == null || logger == null) {
        return;
      }

      final String json = GsonUtil.toJson(extras);
      logger.addCustomStatEvent("face_recognition", key, TextUtils.emptyIfNull(json));
    });
  }

  public static void logVerifyDetails(String key, FaceVerifyResult extras) {
    VerifyLogger.logEventAsync("face_recognition", key, extras);
  }

  public static void logEventAsync(String sdkName,
                                   @NonNull String key,
                                   Serializable extras) {
    Async.submit(() -> logCustomEvent(sdkName, key, extras));
  }

  @WorkerThread
  private static void logCustomEvent(String sdkName, @NonNull String key, Serializable extras) {
    IKwaiLogger logger = Azeroth2.INSTANCE.getLogger();
    if (extras == null || logger == null) {
      return;
    }
    String json = GsonUtil.toJson(extras);
    // Every custom event carries the biz tag ARCH_BASE, with the caller's SDK name placed in its
    // common params.
    logger.addCustomEvent(CustomEvent.builder()
            .commonParams(CommonParams.builder().sdkName(sdkName).build())
            .key(key)
            .value(json)
            .biz("ARCH_BASE")
            .build());
  }
}
