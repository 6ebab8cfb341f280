// Stand-in for the web container host's chrome client: a WebChromeClient bound to its web view.
package com.kwai.yoda.bridge;

import android.webkit.WebChromeClient;

public class YodaWebChromeClient extends WebChromeClient {
    protected final YodaBaseWebView mWebView;

    public YodaWebChromeClient(YodaBaseWebView webView) {
        mWebView = webView;
    }
}
