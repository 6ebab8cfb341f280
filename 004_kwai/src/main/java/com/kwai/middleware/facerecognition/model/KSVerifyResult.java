package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One verify session as logged at its end: start info, each bridge call and the page's result.
 */
public class KSVerifyResult implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("uuid")
  private String uuid;
  @SerializedName("url")
  private String url;
  @SerializedName("bridgeResults")
  private final List<BridgeResult> bridgeResults = new CopyOnWriteArrayList<>();
  @SerializedName("costTime")
  private int costTime;
  @SerializedName("description")
  private String description;
  @SerializedName("errorMsg")
  private String errorMsg;
  @SerializedName("pageResult")
  private int pageResult;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void addBridgeResult(BridgeResult bridgeResult) {
    bridgeResults.add(bridgeResult);
  }

  public void setFinishResult(int costTime, String description, String errorMsg, int pageResult) {
    this.costTime = costTime;
    this.description = description;
    this.errorMsg = errorMsg;
    this.pageResult = pageResult;
  }

  public static class BridgeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    private final String name;
    @SerializedName("costTime")
    private final int costTime;
    @SerializedName("result")
    private final String result;

    public BridgeResult(String name, int costTime, String result) {
      this.name = name;
      this.costTime = costTime;
      this.result = result;
    }
  }
}
