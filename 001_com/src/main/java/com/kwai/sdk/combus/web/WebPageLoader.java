/*
 * Carries the page-level rules of the web container. syncCookies is static and runs before a load.
 * interceptUrl decides for each link whether the web view or another app opens it. goBack walks
 * the page history before closing the activity. bindTitleBar installs a JavaScript bridge whose
 * calls reach the host's TitleBarListener; WebViewPool removes that bridge by the same shared name
 * when a view is released.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ThreadUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The container's page rules: cookies, links the web view cannot load, back, the title bar bridge. */
public class WebPageLoader {
    /** The page calls window.KwaiTitleBar.setRightButton(text, script). */
    static final String TITLE_BAR_BRIDGE = "KwaiTitleBar";
    /**
     * Schemes the web view loads itself; any other scheme is sent to another app. The scheme is
     * lower-cased before the check, so "HTTPS" matches too.
     */
    private static final Set<String> PAGE_SCHEMES = new HashSet<>(Arrays.asList("http", "https", "about", "file", "data", "javascript", "blob"));

    public interface TitleBarListener {
        void setRightButton(String text, View.OnClickListener listener);
    }

    /** Sets the game's cookies for url; clearSession first drops the session cookies earlier pages left. */
    public static void syncCookies(String url, Map<String, String> cookies, boolean clearSession) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        if (clearSession) {
            // Drops every session cookie in the manager, not only the ones for url.
            manager.removeSessionCookies(null);
        }
        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                // Each entry becomes one "name=value" cookie for url; a null map leaves only the
                // clearing and the flush.
                manager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        // flush writes the cookie store to persistent storage.
        manager.flush();
    }

    /** Takes a link whose scheme a web view cannot load (tel:, mailto:, an app's scheme) to the app that opens it. */
    public boolean interceptUrl(BaseWebContainer container, String pageUrl, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || PAGE_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT))) {
            return false;
        }
        Logger.log("WebPageLoader", "open " + url + " from " + pageUrl);
        try {
            container.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger.log("WebPageLoader", "no app opens " + url);
        }
        // Returns true even when no app could open the link, so the web view never tries to load a
        // scheme it cannot handle.
        return true;
    }

    public void goBack(WebView webView, Context context) {
        // Back steps through the page history first; the activity is finished only when there is
        // no history left or no view. A context that is not an Activity makes the call do nothing
        // on the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Gives the finished page the bridge through which it sets (text) or clears (empty text) the right button. */
    public void bindTitleBar(WebView view, TitleBarListener listener) {
        if (view != null && listener != null) {
            // Registered under TITLE_BAR_BRIDGE, the name WebViewPool removes on release; a null
            // view or listener binds nothing.
            view.addJavascriptInterface(new TitleBarBridge(view, listener), TITLE_BAR_BRIDGE);
        }
    }

    public static class TitleBarBridge {
        private final WebView view;
        private final TitleBarListener listener;

        TitleBarBridge(WebView view, TitleBarListener listener) {
            this.view = view;
            this.listener = listener;
        }

        /** The button runs onClickScript in the page. */
        @JavascriptInterface
        public void setRightButton(final String text, final String onClickScript) {
            // The page calls in on a WebView background thread, so the listener call is handed to
            // ThreadUtils.execute instead of running here.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Null or empty text passes a null click listener, which is how the page
                    // clears the button. Otherwise the listener runs onClickScript in this same
                    // view: setRightButton("Share", "share()") makes a tap call share() in the
                    // page.
                    listener.setRightButton(text, TextUtils.isEmpty(text) ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.evaluateJavascript(onClickScript, null);
                        }
                    });
                }
            });
        }
    }
}
