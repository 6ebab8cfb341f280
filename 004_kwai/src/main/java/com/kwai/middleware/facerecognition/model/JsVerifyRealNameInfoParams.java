/*
 * Gson model of the page's JSON: an "inputData" object. It carries the face id, the order number,
 * the open API app id, version, nonce, user id and sign, a key licence, and whether live detection
 * is on. Absent keys stay null, and liveDetect stays false.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's parameters for a Webank real name verification.
 */
public class JsVerifyRealNameInfoParams {
  @SerializedName("inputData")
  public InputData mInputData;

  public static class InputData {
    @SerializedName("faceId")
    public String mFaceId;
    @SerializedName("orderNo")
    public String mOrderNo;
    @SerializedName("openApiAppId")
    public String mOpenApiAppId;
    @SerializedName("openApiAppVersion")
    public String mOpenApiAppVersion;
    @SerializedName("openApiNonce")
    public String mOpenApiNonce;
    @SerializedName("openApiUserId")
    public String mOpenApiUserId;
    @SerializedName("openApiSign")
    public String mOpenApiSign;
    @SerializedName("keyLicence")
    public String mKeyLicence;
    @SerializedName("liveDetect")
    public boolean mLiveDetect;
  }
}
