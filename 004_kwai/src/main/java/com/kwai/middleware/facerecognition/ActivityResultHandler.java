/*
 * Receives activity results that FaceRecognitionActivity.onActivityResult forwards.
 */
package com.kwai.middleware.facerecognition;

import android.content.Intent;

public interface ActivityResultHandler {
  void handleActivityResult(int requestCode, int resultCode, Intent intent);
}
