/*
 * Gson model of a failed call's JSON: "result", "error_msg" and, from the three-argument
 * constructor, "error_code". Otherwise error_code stays null, which Gson leaves out by default.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the page receives when a bridge call fails.
 */
public class JsErrorResult {
  @SerializedName("result")
  public int mResult;
  @SerializedName("error_msg")
  public String mErrorMsg;
  @SerializedName("error_code")
  public String mErrorCode;

  public JsErrorResult(int result, String errorMsg) {
    mResult = result;
    mErrorMsg = errorMsg;
  }

  public JsErrorResult(int result, String errorMsg, String errorCode) {
    this(result, errorMsg);
    mErrorCode = errorCode;
  }
}
