/*
 * Gson model whose one field, "result", starts at 1.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the page receives when a bridge call succeeds.
 */
public class JsSuccessResult {
  @SerializedName("result")
  public int mResult = 1;
}
