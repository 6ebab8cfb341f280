/*
 * acquire hands out the oldest idle view, or a new one, and rebases it onto the caller's context.
 * release detaches and resets a view, keeping it idle while fewer than MAX_IDLE are held and
 * destroying the rest. Only views that came from acquire may be released, since both methods cast
 * the view's context to MutableContextWrapper.
 */
package com.kwai.sdk.combus.web;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps released web views for the next container. A pooled view lives on a MutableContextWrapper
 * whose base is the activity while in use and the application while idle.
 */
public class WebViewPool {
    private static final int MAX_IDLE = 2;
    private static final WebViewPool INSTANCE = new WebViewPool();
    private final Deque<RoundCornerWebView> idle = new ArrayDeque<>();

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    public RoundCornerWebView acquire(Context context) {
        RoundCornerWebView view = idle.pollFirst();
        if (view == null) {
            return new RoundCornerWebView(new MutableContextWrapper(context));
        }
        ((MutableContextWrapper) view.getContext()).setBaseContext(context);
        return view;
    }

    public void release(RoundCornerWebView view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MutableContextWrapper context = (MutableContextWrapper) view.getContext();
        // Rebasing onto the application context stops an idle view from holding on to the activity
        // that last used it.
        context.setBaseContext(context.getApplicationContext());
        view.stopLoading();
        view.setWebChromeClient(null);
        view.setWebViewClient(new WebViewClient());
        view.removeJavascriptInterface(WebPageLoader.TITLE_BAR_BRIDGE);
        view.loadUrl("about:blank");
        // Clears the back list so that the next container's goBack does not return to the last
        // user's pages.
        view.clearHistory();
        // With two views already idle, a third release destroys its view instead of pooling it.
        if (idle.size() < MAX_IDLE) {
            idle.addLast(view);
        } else {
            view.destroy();
        }
    }
}
