/*
 * For one verification, installs its own UrlHandler and watches the activity lifecycle to find the
 * page it launched. The handler and listener share three pieces of state: the previous handler,
 * the page activity and whether an answer was given. Both are installed before startActivity, so
 * the page's creation and first links are seen.
 */
package com.kwai.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.kwai.sdk.VerifyCallback;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.KwaiActivityLifecycleListener;
import com.kwai.sdk.combus.LifecycleRegistry;
import com.kwai.sdk.combus.web.UrlHandler;
import com.kwai.sdk.combus.web.UrlHandlerRegistry;

/**
 * Shows the verify url in KwaiWebViewActivity. The page answers by opening a link that carries
 * the query parameters "data" and "signature": they go to onVerified and the page closes. If the
 * page closes without that answer, onFailed.
 */
public class WebVerifyPlugin implements VerifyPlugin {
    public static final int ERROR_CLOSED = -1;

    @Override
    public void startVerify(Activity activity, String url, final VerifyCallback callback) {
        // Links without an answer still reach this previous handler, and it is put back when the
        // page closes.
        final UrlHandler previous = UrlHandlerRegistry.getInstance().getHandler();
        // One-element arrays let the anonymous classes below change this state, since captured
        // locals must be final.
        final Activity[] page = new Activity[1];
        final boolean[] answered = new boolean[1];
        UrlHandlerRegistry.getInstance().setHandler(new UrlHandler() {
            @Override
            public boolean handleUrl(WebView view, String link) {
                Uri uri = Uri.parse(link);
                String data = uri.isHierarchical() ? uri.getQueryParameter("data") : null;
                String signature = uri.isHierarchical() ? uri.getQueryParameter("signature") : null;
                // Links lacking either parameter, and any link after the answer, go to the
                // previous handler. With no previous handler, the link is left unhandled (false).
                if (answered[0] || data == null || signature == null) {
                    return previous != null && previous.handleUrl(view, link);
                }
                // Set before the callback, so a second answering link or the page's destroy cannot
                // report again.
                answered[0] = true;
                callback.onVerified(data, signature);
                // Null if the answer came before the page's onCreate was seen; then the page is
                // not finished here.
                if (page[0] != null) {
                    page[0].finish();
                }
                return true;
            }
        });
        LifecycleRegistry.getInstance().register(new KwaiActivityLifecycleListener.SimpleActivityLifecycleListener() {
            @Override
            public void onCreate(Activity created, android.os.Bundle savedInstanceState) {
                // Only the first KwaiWebViewActivity created after startVerify becomes the page.
                if (page[0] == null && created instanceof KwaiWebViewActivity) {
                    page[0] = created;
                }
            }

            @Override
            public void onDestroy(Activity destroyed) {
                if (destroyed != page[0]) {
                    return;
                }
                LifecycleRegistry.getInstance().unregister(this);
                UrlHandlerRegistry.getInstance().setHandler(previous);
                // Closing after onVerified reports nothing more; otherwise the caller hears
                // ERROR_CLOSED.
                if (!answered[0]) {
                    answered[0] = true;
                    callback.onFailed(ERROR_CLOSED, "verify page closed");
                }
            }
        });
        Intent intent = new Intent(activity, KwaiWebViewActivity.class);
        intent.putExtra("webview_url", url);
        activity.startActivity(intent);
    }
}
