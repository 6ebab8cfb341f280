/*
 * Serializable log record built up over one session: setUuid and setUrl at the start,
 * addBridgeResult after each bridge call, and setFinishResult at the end.
 */
package com.kwai.middleware.facerecognition.model;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One verify session as logged at its end: start info, each bridge call and the page's result.
 */
public class KSVerifyResult implements Serializable {
  private static final long serialVersionUID = 1L;

  private String uuid;
  private String url;
  /**
   * Bridge results can be added from any thread without locking. Each add copies the list, which
   * costs little for a session's few calls.
   */
  private final List<BridgeResult> bridgeResults = new CopyOnWriteArrayList<>();
  private int costTime;
  private String description;
  private String errorMsg;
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

  /**
   * costTime is an int here, while each BridgeResult keeps its own call's costTime.
   */
  public void setFinishResult(int costTime, String description, String errorMsg, int pageResult) {
    this.costTime = costTime;
    this.description = description;
    this.errorMsg = errorMsg;
    this.pageResult = pageResult;
  }

  /**
   * One bridge call: its name, how long it took and its result text, all fixed at construction.
   */
  public static class BridgeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int costTime;
    private final String result;

    public BridgeResult(String name, int costTime, String result) {
      this.name = name;
      this.costTime = costTime;
      this.result = result;
    }
  }
}
