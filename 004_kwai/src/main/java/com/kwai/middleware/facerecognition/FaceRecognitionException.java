/*
 * A checked exception that keeps its code and message in its own fields; getMessage() stays null
 * because super gets neither.
 */
package com.kwai.middleware.facerecognition;

public class FaceRecognitionException extends Exception {
  public final int mErrCode;
  public final String mErrorMsg;

  public FaceRecognitionException(int errCode, String errorMsg) {
    mErrCode = errCode;
    mErrorMsg = errorMsg;
  }

  public int getErrCode() {
    return mErrCode;
  }

  public String getErrorMsg() {
    return mErrorMsg;
  }
}
