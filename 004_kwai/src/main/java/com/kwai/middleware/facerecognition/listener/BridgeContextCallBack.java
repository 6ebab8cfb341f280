package com.kwai.middleware.facerecognition.listener;

/**
 * Handed by the launcher to the face web view, which keeps it for its bridge.
 */
public interface BridgeContextCallBack {
}
