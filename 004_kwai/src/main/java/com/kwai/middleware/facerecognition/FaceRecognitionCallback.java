/*
 * Declares the hooks that the bridge functions call to run real-name face verification (a default
 * flow and an Aliyun flow), to read Aliyun meta info, to build and read the verify Intent, to
 * upload certification video, and to report events and parameters. Every method except onFailed
 * has an empty or constant default, so an implementer only has to override what its flow uses.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.listener.OnCloudFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.listener.OnUploadCertVideoListener;
import com.kwai.yoda.bridge.YodaBaseWebView;

import java.util.HashMap;

public interface FaceRecognitionCallback {

  /**
   * 启动人脸识别流程
   */
  default void startVerifyRealName(Activity activity, String arguments, OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener) {


  }

  /**
   * 启动阿里云人脸识别流程
   */
  default void startAliyunVerifyRealName(Activity activity, String arguments, OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener) {


  }

  /**
   * 获取阿里云人脸元信息
   */
  default String getAliyunMetaInfo(Activity activity) {
    // An empty string is the default result, so a bridge caller that relies on this default gets
    // empty meta info rather than null.
    return "";
  }


  /**
   * @return Intent 人脸识别所需的Intent
   */
  default Intent getVerifyIntent() {
    // Null by default, so callers must check for it before starting an activity with this Intent.
    return null;
  }

  /**
   * 从Intent中获取识别结果
   */
  default String getResultFromIntent(Intent data) {
    // Returns an empty string by default, whatever data is passed.
    return "";
  }

  /**
   * 上传认证视频
   *
   * @param activity             当前页面
   * @param webView              当前WebView
   * @param params                   参数
   * @param onUploadCertVideoListener kyc视频上传监听器
   */
  default void uploadCertVideo(@NonNull Activity activity, YodaBaseWebView webView, @NonNull String params,
                               @NonNull final OnUploadCertVideoListener onUploadCertVideoListener) {

  }

  /**
   * 人脸识别失败
   */
  void onFailed(int errorCode, String errorMsg);

  /**
   * 人脸识别事件回调
   */
  default void onVerifyEvent(String result, String msg) {

  }

  /**
   * 人脸识别参数回调
   */
  default void onVerifyParams(HashMap<String,String> extraMap) {
  }

}
