/*
 * Callback contract for a cloud face check; the result-carrying variants default to the plain
 * success or failure callback, passing a null message on failure.
 */
package com.kwai.middleware.facerecognition.listener;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.model.FaceVerifyResult;

public interface OnCloudFaceVerifyResultListener {
  void onCheckSuccess();

  default void onCheckSuccessWithResult(@NonNull FaceVerifyResult faceVerifyResult, long verifyEndTime) {
    onCheckSuccess();
  }

  void onCheckFailure(int statusCode, String errorMsg);

  default void onCheckFailureWithResult(int statusCode, @NonNull FaceVerifyResult faceVerifyResult, long verifyEndTime) {
    onCheckFailure(statusCode, null);
  }
}
