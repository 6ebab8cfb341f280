// Stand-in for the all-in host: its script bridge for web pages, answering into the page's script.
package com.kwai.opensdk.allin.internal.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsBridgeProxyManager {
    /**
     * Runs a page's call: setRightBtn {text, callback}, showRedDot {show}. False for a
     * function it does not hold or unreadable parameters.
     */
    public boolean jsParser(WebView webView, TitleBarListener titleBar, Activity activity, String func, String json) {
        try {
            JSONObject params = new JSONObject(json == null ? "{}" : json);
            switch (func) {
                case "setRightBtn":
                    String callback = params.optString("callback");
                    titleBar.setRightBtnText(params.optString("text"),
                            v -> webView.evaluateJavascript(callback + "()", null));
                    return true;
                case "showRedDot":
                    titleBar.setRightRedDotVisible(params.optBoolean("show"));
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
        webView.evaluateJavascript("onActivityResult(" + requestCode + "," + resultCode + ")", null);
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        JSONObject granted = new JSONObject();
        try {
            for (int i = 0; i < permissions.length; i++) {
                granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        } catch (JSONException e) {
            Flog.e("JsBridge", e.getMessage());
        }
        webView.evaluateJavascript("onPermissionsResult(" + requestCode + "," + granted + ")", null);
    }

    public void onDestory(String url) {
        Flog.d("JsBridge", "page closed " + url);
    }

    /** Gives the page the host's app id and signed-in game id as cookies. */
    public void syncCookie(String url, boolean flush) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "allin_app_id=" + DataUtil.getAppId());
        String gameId = AllInUser.getInstance().getGameId();
        cookies.setCookie(url, "allin_game_id=" + (gameId == null ? "" : gameId));
        if (flush) {
            cookies.flush();
        }
    }

    public void onBackPress(WebView webView, Activity activity) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    /** A new page starts without the red dot and with the host's cookies. */
    public void onPageLoaded(WebView webView, TitleBarListener titleBar) {
        titleBar.setRightRedDotVisible(false);
        if (webView.getUrl() != null) {
            syncCookie(webView.getUrl(), true);
        }
    }
}
