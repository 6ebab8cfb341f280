package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One face verification's outcome as logged: success carries the SDK's proof (sign and scores,
 * or device token and video), failure the SDK's error fields.
 */
public class FaceVerifyResult implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("orderNo")
  public String orderNo;
  @SerializedName("statusCode")
  public int statusCode;
  @SerializedName("sdkType")
  public String sdkType;
  @SerializedName("sdkVersion")
  public String sdkVersion;
  @SerializedName("sign")
  public String sign;
  @SerializedName("liveRate")
  public String liveRate;
  @SerializedName("similarity")
  public String similarity;
  @SerializedName("deviceToken")
  public String deviceToken;
  @SerializedName("videoFilePath")
  public String videoFilePath;
  @SerializedName("errorDomain")
  public String errorDomain;
  @SerializedName("errorDesc")
  public String errorDesc;
  @SerializedName("errorReason")
  public String errorReason;
  @SerializedName("otherInfo")
  public String otherInfo;
  @SerializedName("errorCode")
  public String errorCode;
  @SerializedName("totalCost")
  public long totalCost;
  @SerializedName("isWebviewDestroyed")
  public boolean isWebviewDestroyed;

  public FaceVerifyResult(int statusCode, String sdkType, String orderNo, String sign,
                          String liveRate, String similarity, String sdkVersion) {
    this.statusCode = statusCode;
    this.sdkType = sdkType;
    this.orderNo = orderNo;
    this.sign = sign;
    this.liveRate = liveRate;
    this.similarity = similarity;
    this.sdkVersion = sdkVersion;
  }

  public FaceVerifyResult(String orderNo, int statusCode, String sdkType, String deviceToken,
                          String videoFilePath, String sdkVersion) {
    this.orderNo = orderNo;
    this.statusCode = statusCode;
    this.sdkType = sdkType;
    this.deviceToken = deviceToken;
    this.videoFilePath = videoFilePath;
    this.sdkVersion = sdkVersion;
  }

  public FaceVerifyResult(String orderNo, int statusCode, String sdkType, String errorDomain,
                          String errorDesc, String errorReason, String otherInfo, String errorCode,
                          String sdkVersion) {
    this.orderNo = orderNo;
    this.statusCode = statusCode;
    this.sdkType = sdkType;
    this.errorDomain = errorDomain;
    this.errorDesc = errorDesc;
    this.errorReason = errorReason;
    this.otherInfo = otherInfo;
    this.errorCode = errorCode;
    this.sdkVersion = sdkVersion;
  }

  public void setTotalCost(long startTime, long endTime) {
    totalCost = endTime - startTime;
  }
}
