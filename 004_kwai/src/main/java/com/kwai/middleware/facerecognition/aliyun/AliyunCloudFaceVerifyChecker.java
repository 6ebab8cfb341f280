/*
 * Runs Aliyun ZIM face verification for one certifyId and turns the SDK response into a
 * FaceVerifyResult for an OnCloudFaceVerifyResultListener. Construction installs ZIMFacade with
 * the activity. startCheck logs a start event, then loadAliSdk loads the native library, creates a
 * facade and starts verify. The SDK callback sends a success or failure result to the listener and
 * writes a log line. The fromChecker flag only chooses which event name the three log helpers
 * write.
 */
package com.kwai.middleware.facerecognition.aliyun;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.listener.OnCloudFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.middleware.facerecognition.stats.VerifyLogger;

import java.util.HashMap;
import java.util.Map;

public class AliyunCloudFaceVerifyChecker {

  private static final String SDK_TYPE = "Aliyun";

  /**
   * Error code string put into the result when certifyId is empty, before the SDK is called.
   */
  private static final String FACE_VERIFY_INNER_ERROR = "4001";
  public static final String FACE_ALIYUN_LIB_ASSETS = "face_aliyun_lib_assets";
  /**
   * Only a response code equal to this value counts as success. Any other code, or a null
   * response, is sent down the failure path.
   */
  private static final int ALIYUN_FACE_VERIFY_SUCCESS = 1000;

  private final Activity mActivity;

  /**
   * ZIMFacade.install runs here, once per checker, so the checker must be constructed before any
   * startCheck call.
   */
  public AliyunCloudFaceVerifyChecker(Activity activity) {
    mActivity = activity;
    ZIMFacade.install(activity);
  }

  /**
   * Throws if the native library cannot load; startCheck catches that, reports it and throws it
   * again.
   */
  private void loadAliSdk(final String certifyId, boolean useAliyunVideo, final OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener, boolean fromChecker) {
    System.loadLibrary("c++_shared");
    final ZIMFacade zimFacade = ZIMFacadeBuilder.create(mActivity);
    Map<String, String> extMap = new HashMap<>();
    // The video choice is passed to the SDK as the text "true" or "false" under a single key.
    if (useAliyunVideo) {
      extMap.put("ext_params_key_use_video", "true");
    } else {
      extMap.put("ext_params_key_use_video", "false");
    }
    // The empty-id check comes after the library load and facade creation, so an empty id still
    // loads the library. It reports a failure with code -1 but writes no fail log line.
    if (TextUtils.isEmpty(certifyId)) {
      FaceVerifyResult faceVerifyResult = new FaceVerifyResult(certifyId, -1, SDK_TYPE, null, null, null, "AliyunCloudFaceVerifyChecker certifyId is empty", FACE_VERIFY_INNER_ERROR, "1.3.55-GameSdkfusion-20250117");
      onCloudFaceVerifyResultListener.onCheckFailureWithResult(-1, faceVerifyResult, SystemClock.elapsedRealtime());
      return;
    }
    // The listener is called from inside this SDK callback, not before verify returns. The
    // callback returns true in both branches.
    zimFacade.verify(certifyId, false, extMap, zimResponse -> {
      if (zimResponse == null || zimResponse.code != ALIYUN_FACE_VERIFY_SUCCESS) {
        // the response may be null here, so read its fields safely
        String reason = zimResponse == null ? null : zimResponse.reason;
        String msg = zimResponse == null ? null : zimResponse.msg;
        String code = zimResponse == null ? null : String.valueOf(zimResponse.code);
        FaceVerifyResult faceVerifyResult = new FaceVerifyResult(certifyId, -1, SDK_TYPE, null, null, reason, msg, code, "1.3.55-GameSdkfusion-20250117");
        onCloudFaceVerifyResultListener.onCheckFailureWithResult(-1, faceVerifyResult, SystemClock.elapsedRealtime());

        doFailLogger("certifyId = " + certifyId + ", code = " + code + ", reason = " + reason
                + ", msg = " + msg, fromChecker);
      } else {
        // Success carries the device token and video file path from the response, with status 1.
        FaceVerifyResult faceVerifyResult = new FaceVerifyResult(certifyId, 1, SDK_TYPE, zimResponse.deviceToken, zimResponse.videoFilePath, "1.3.55-GameSdkfusion-20250117");
        onCloudFaceVerifyResultListener.onCheckSuccessWithResult(faceVerifyResult, SystemClock.elapsedRealtime());

        doSuccessLogger(fromChecker);
      }
      return true;
    });
  }

  /**
   * This helper and the two below choose the same event name from fromChecker: the checker event
   * when true, the plain Aliyun event when false.
   */
  private void doStartLogger(String certifyId, boolean useAliyunVideo, boolean fromChecker) {
    String event;
    if (fromChecker) {
      event = "face_recognition_aliyun_checker_event";
    } else {
      event = "face_recognition_aliyun_event";
    }
    FaceRecognitionLogger.log("performAliyunFaceRecognitionEvent : " + certifyId + " event: " + event + " useAliyunVideo: " + useAliyunVideo);
  }

  private void doSuccessLogger(boolean fromChecker) {
    String event;
    if (fromChecker) {
      event = "face_recognition_aliyun_checker_event";
    } else {
      event = "face_recognition_aliyun_event";
    }
    FaceRecognitionLogger.log("performFaceRecognitionEventSuccess : " + "errorCode: 1, event: " + event);
  }

  private void doFailLogger(String errorMsg, boolean fromChecker) {
    String event;
    if (fromChecker) {
      event = "face_recognition_aliyun_checker_event";
    } else {
      event = "face_recognition_aliyun_event";
    }
    FaceRecognitionLogger.log("performFaceRecognitionEventFail : errorMsg = " + errorMsg + ", result = " + 427 + ", event: " + event);
  }


  public void startCheck(String certifyId, boolean useAliyunVideo, OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener) {
    startCheck(certifyId, useAliyunVideo, onCloudFaceVerifyResultListener, false);
  }

  /**
   * A null listener makes this return at once, with no log entry and no SDK call.
   */
  public void startCheck(String certifyId, boolean useAliyunVideo, OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener, boolean fromChecker) {
    if (onCloudFaceVerifyResultListener == null) {
      return;
    }

    doStartLogger(certifyId, useAliyunVideo, fromChecker);

    // The catch covers only what loadAliSdk throws synchronously, which includes a failed native
    // library load. Errors inside the later SDK callback are not caught here.
    try {
      loadAliSdk(certifyId, useAliyunVideo, onCloudFaceVerifyResultListener, fromChecker);
    } catch (Throwable throwable) {
      FaceRecognitionLogger.logWithThrowable("load c++_shared error", throwable);
      HashMap<String, Object> paramsMap = new HashMap<>();
      paramsMap.put("event", "ali");
      // Status 0 in the stat event, with the throwable's message, records that the load failed.
      paramsMap.put("status", 0);
      paramsMap.put("error", throwable.getMessage());
      VerifyLogger.logStatEvent("LOAD_FACE_RECOGNITION_SO_EVENT", paramsMap);
      // The throwable is rethrown after reporting, so callers still see the failure.
      throw throwable;
    }
  }

}
