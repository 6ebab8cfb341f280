/*
 * A default FaceRecognitionCallback that starts the face checks the page asks for. It parses the
 * page's JSON with GsonUtil. When the required fields are present, it hands them to a newly
 * created WebankCloudFaceVerifyChecker or AliyunCloudFaceVerifyChecker, and that checker reports
 * through the supplied OnCloudFaceVerifyResultListener. When parameters are invalid, the problem
 * is only logged and the listener is never called. onVerifyParams and onFailed are empty, so a
 * caller that wants those events must override them.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;

import com.alipay.face.api.ZIMFacade;
import com.kwai.middleware.facerecognition.aliyun.AliyunCloudFaceVerifyChecker;
import com.kwai.middleware.facerecognition.listener.OnCloudFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.model.AliyunJsVerifyRealNameInfoParams;
import com.kwai.middleware.facerecognition.model.JsVerifyRealNameInfoParams;
import com.kwai.middleware.facerecognition.webank.WebankCloudFaceVerifyChecker;
import com.kwai.yoda.util.GsonUtil;

import java.util.HashMap;

public class DefaultOnFaceRecognitionListener implements FaceRecognitionCallback {

  @Override
  public void onVerifyParams(HashMap<String, String> params) {
  }

  @Override
  public void onFailed(int errorCode, String errorMessage) {
  }

  @Override
  public void startVerifyRealName(Activity activity, String paramsJson, OnCloudFaceVerifyResultListener listener) {
    // A finishing activity cannot host the check, and returning here also leaves the listener
    // uncalled.
    if (activity.isFinishing()) {
      return;
    }
    JsVerifyRealNameInfoParams jsVerifyRealNameInfoParams = GsonUtil.fromJson(paramsJson, JsVerifyRealNameInfoParams.class);
    // Both a null parse result and a missing mInputData fall through to the logging branch.
    if (jsVerifyRealNameInfoParams != null && jsVerifyRealNameInfoParams.mInputData != null) {
      verifyWithWebank(activity, jsVerifyRealNameInfoParams, listener);
    } else {
      FaceRecognitionLogger.log("DefaultOnFaceRecognitionListener, " + "webank" + " onCloudFaceVerify error : " + (jsVerifyRealNameInfoParams == null ? "jsVerifyRealNameInfoParams = null" : "jsVerifyRealNameInfoParams.mInputData = nul"));
    }
  }

  @Override
  public void startAliyunVerifyRealName(Activity activity, String paramsJson, OnCloudFaceVerifyResultListener listener) {
    // Unlike startVerifyRealName, this parses the JSON before the finishing check; parsing does
    // not touch the activity.
    AliyunJsVerifyRealNameInfoParams params = GsonUtil.fromJson(paramsJson, AliyunJsVerifyRealNameInfoParams.class);

    if (activity.isFinishing()) {
      return;
    }

    // The certify id is the only value required here, and every level above it must be non-null.
    if (params != null && params.mInputData != null && params.mInputData.mCertifyId != null) {
      String certifyId = params.mInputData.mCertifyId;
      // The video flag goes into verifyWithAliyun's isAsyncMode parameter and becomes the second
      // startCheck argument.
      boolean useVideoMode = params.mInputData.mAliyunUseVideo;
      verifyWithAliyun(activity, certifyId, useVideoMode, listener);
    } else {
      // The logged text names the first missing level: the params object, its input data, or the
      // certify id.
      FaceRecognitionLogger.log("DefaultOnFaceRecognitionListener, " + "aliyun" + " onCloudFaceVerify error : " + (params == null ? "AliyunJsVerifyRealNameInfoParams = null" :
          (params.mInputData == null ?
              "AliyunJsVerifyRealNameInfoParams InputData = nul" : "AliyunJsVerifyRealNameInfoParams InputData certifyId == null")));
    }
  }

  @Override
  public String getAliyunMetaInfo(Activity activity) {
    // Delegates directly to ZIMFacade.getMetaInfos, with the activity as context.
    return ZIMFacade.getMetaInfos(activity);
  }

  private void verifyWithWebank(Activity activity, JsVerifyRealNameInfoParams jsVerifyRealNameInfoParams,
      OnCloudFaceVerifyResultListener listener) {
    // A new checker is built for each call, so no checker state carries over between
    // verifications.
    WebankCloudFaceVerifyChecker webankCloudFaceVerifyChecker = new WebankCloudFaceVerifyChecker(activity);
    webankCloudFaceVerifyChecker.check(jsVerifyRealNameInfoParams.mInputData, listener);
  }

  private void verifyWithAliyun(Activity activity, String certifyId, boolean isAsyncMode, OnCloudFaceVerifyResultListener listener) {
    AliyunCloudFaceVerifyChecker aliyunCloudFaceVerifyChecker = new AliyunCloudFaceVerifyChecker(activity);
    aliyunCloudFaceVerifyChecker.startCheck(certifyId, isAsyncMode, listener);
  }
}
