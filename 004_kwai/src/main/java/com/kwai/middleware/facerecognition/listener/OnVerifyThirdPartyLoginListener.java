/*
 * Reports third-party login verification success with a payload, or failure with a code and
 * non-null message.
 */
package com.kwai.middleware.facerecognition.listener;

import androidx.annotation.NonNull;

public interface OnVerifyThirdPartyLoginListener {
  void onVerifyThirdPartyLoginSuccess(Object data);

  void onVerifyThirdPartyLoginFail(int code, @NonNull String msg);
}
