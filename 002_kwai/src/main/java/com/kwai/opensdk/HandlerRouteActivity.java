/*
 * Receives a callback Intent, on creation or when one is redelivered, and passes it with this
 * activity to the Kwai API's handleResponse. Any Throwable cancels the result and finishes the
 * activity.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收回调 Intent 并交给 SDK 处理，失败时取消并关闭
 */

public class HandlerRouteActivity extends Activity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
  }

  private void handleIntent(Intent intent) {
    try {
      KwaiAPIFactory.createKwaiAPI().handleResponse(intent, this);
    } catch (Throwable th) {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Redelivered intents take the same path as the first one.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }
}
