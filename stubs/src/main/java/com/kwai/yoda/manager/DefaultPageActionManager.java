// Stand-in for the web container host's default page actions: the page's activity and web view; close finishes the page.
package com.kwai.yoda.manager;

import android.app.Activity;
import android.view.WindowManager;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.PageActionManager;

public abstract class DefaultPageActionManager implements PageActionManager {
    protected final Activity mWebViewActivity;
    protected final YodaBaseWebView mWebView;

    public DefaultPageActionManager(Activity activity, YodaBaseWebView webView) {
        mWebViewActivity = activity;
        mWebView = webView;
    }

    @Override
    public void close() {
        mWebViewActivity.finish();
    }

    /** Gives the status bar back before the page goes away. */
    protected void resumeBar() {
        mWebViewActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
