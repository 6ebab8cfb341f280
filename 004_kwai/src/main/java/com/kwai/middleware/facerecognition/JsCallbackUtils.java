/*
 * Sends an event and its data to the page's __yodaBridgeCallback__, doing nothing if the page
 * defines none.
 */
package com.kwai.middleware.facerecognition;

import android.os.Build;
import android.webkit.WebView;

import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.util.GsonUtil;

import java.util.Locale;

import org.json.JSONObject;

public class JsCallbackUtils {

  public static void invokeJsCallback(WebView webView, String eventName, Object data) {
    final String evaluateJsCallFormat = "typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('%s', %s)";
    // The data becomes JSON and is then quoted into a string literal; for example, a map {a=1}
    // arrives as the string "{\"a\":1}".
    String javascript = String.format(Locale.US,
        evaluateJsCallFormat, eventName, JSONObject.quote(GsonUtil.toJson(data)));

    // From KITKAT the script runs through evaluateJavascript on the UI thread; older versions use
    // a javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (webView != null) {
        Utils.runOnUiThread(
            () -> webView.evaluateJavascript(javascript, null));
      }
    } else {
      if (webView != null) {
        webView.loadUrl(String.format(Locale.US, jsEvaluateFormat, javascript));
      }
    }
  }

  static String jsEvaluateFormat = "javascript:%s";
}
