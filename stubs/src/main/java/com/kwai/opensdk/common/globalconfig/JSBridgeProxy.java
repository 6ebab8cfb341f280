// Stand-in for the channel SDK: where its web pages hand their script calls and page events.
package com.kwai.opensdk.common.globalconfig;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public interface JSBridgeProxy {
    boolean jsParser(WebView webView, WebViewTitleBarListener listener, Activity activity, String func, String json);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions,
            int[] grantResults);

    void onDestory(String url);

    void syncCookie(String url);

    void onBackPressed(WebView webView, Activity activity);

    void onPageLoaded(WebView webView, WebViewTitleBarListener listener);
}
