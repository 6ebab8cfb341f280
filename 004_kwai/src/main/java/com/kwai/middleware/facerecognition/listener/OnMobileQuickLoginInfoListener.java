/*
 * Callback pair for mobile quick-login info: a success payload, or a code and non-null message.
 */
package com.kwai.middleware.facerecognition.listener;

import androidx.annotation.NonNull;

public interface OnMobileQuickLoginInfoListener {
  void onGetMobileQuickLoginInfoSuccess(Object data);

  void onGetMobileQuickLoginInfoFail(int code, @NonNull String msg);
}
