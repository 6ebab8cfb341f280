/*
 * Reports a certificate-video upload's success payload, or its failure code and non-null message.
 */
package com.kwai.middleware.facerecognition.listener;

import androidx.annotation.NonNull;

public interface OnUploadCertVideoListener {
  void onUploadCertVideoSuccess(Object data);

  void onUploadCertVideoFail(int code, @NonNull String msg);
}
