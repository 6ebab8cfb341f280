/*
 * Serializable pair of the page url and the session uuid, both fixed when built.
 */
package com.kwai.middleware.facerecognition.model;

import java.io.Serializable;

/**
 * Logged when a verify session starts.
 */
public class VerifyStartParams implements Serializable {
  private static final long serialVersionUID = 1L;

  public final String url;
  public final String uuid;

  public VerifyStartParams(String url, String uuid) {
    this.url = url;
    this.uuid = uuid;
  }
}
