/*
 * Callback pair for mobile quick-auth info: a success payload, or a code and non-null message.
 */
package com.kwai.middleware.facerecognition.listener;

import androidx.annotation.NonNull;

public interface OnMobileQuickAuthInfoListener {
  void onGetMobileQuickAuthInfoSuccess(Object data);

  void onGetMobileQuickAuthInfoFail(int code, @NonNull String msg);
}
