/*
 * Serializable record of one face verification, filled by one of three constructors. The first
 * takes sign, live rate and similarity, the second a device token and video path, and the third
 * the error domain, description, reason, other info and code. Fields the chosen constructor leaves
 * out stay null. totalCost and isWebviewDestroyed are set afterwards.
 */
package com.kwai.middleware.facerecognition.model;

import java.io.Serializable;

/**
 * One face verification's outcome as logged: success carries the SDK's proof (sign and scores,
 * or device token and video), failure the SDK's error fields.
 */
public class FaceVerifyResult implements Serializable {
  private static final long serialVersionUID = 1L;

  public String orderNo;
  public int statusCode;
  public String sdkType;
  public String sdkVersion;
  public String sign;
  public String liveRate;
  public String similarity;
  public String deviceToken;
  public String videoFilePath;
  public String errorDomain;
  public String errorDesc;
  public String errorReason;
  public String otherInfo;
  public String errorCode;
  public long totalCost;
  /**
   * No constructor sets it; it starts false until a caller assigns it.
   */
  public boolean isWebviewDestroyed;

  /**
   * Unlike the other two constructors, this one takes statusCode first and orderNo third.
   */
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

  /**
   * Stores end minus start in whatever unit the caller uses; 1000 and 1450 give 450. A start after
   * the end gives a negative cost.
   */
  public void setTotalCost(long startTime, long endTime) {
    totalCost = endTime - startTime;
  }
}
