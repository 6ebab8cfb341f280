/*
 * Callbacks for the three outcomes of binding a phone: success, failure and cancel.
 */
package com.kwai.middleware.facerecognition.listener;

public interface OnPhoneBindListener {
  void onBindSucess();

  void onBindFailure();

  void onBindCancel();
}
