/*
 * Lets another object handle file chooser requests and their activity results; either
 * ValueCallback may be null.
 */
package com.kwai.middleware.facerecognition;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

public interface FileChooserCallback {
  void openFileChooser(String acceptType, boolean capture,
      @Nullable ValueCallback<Uri[]> filePathsCallback, @Nullable ValueCallback<Uri> openFileChooser);

  void handleActivityResult(int requestCode, int resultCode, Intent data);
}
