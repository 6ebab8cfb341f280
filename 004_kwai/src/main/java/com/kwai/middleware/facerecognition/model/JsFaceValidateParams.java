/*
 * Gson model of that data: an "inputData" object with the page's result code, a type string and a
 * token.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "resume" data the verify page leaves when it closes.
 */
public class JsFaceValidateParams {
  @SerializedName("inputData")
  public InputData mInputData;

  public static class InputData {
    @SerializedName("result")
    public int mResult;
    @SerializedName("type")
    public String mType;
    @SerializedName("token")
    public String mToken;
  }
}
