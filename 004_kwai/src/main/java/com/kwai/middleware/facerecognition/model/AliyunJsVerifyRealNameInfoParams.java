/*
 * Gson model of the page's JSON for this verification: an "inputData" object with the certify id
 * and whether the service should use video.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's parameters for a real name verification by the first face service.
 */
public class AliyunJsVerifyRealNameInfoParams {
  @SerializedName("inputData")
  public InputData mInputData;

  public static class InputData {
    @SerializedName("certifyId")
    public String mCertifyId;
    @SerializedName("aliyunUseVideo")
    public boolean mAliyunUseVideo;
  }
}
