// Stand-in for the web container host's web view: JavaScript on, user agent built by getUserAgent.
package com.kwai.yoda;

import android.content.Context;
import android.webkit.WebSettings;

import com.kwai.yoda.bridge.YodaBaseWebView;

public class YodaWebView extends YodaBaseWebView {
    public YodaWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString(getUserAgent(getSettings()).toString());
    }

    public StringBuilder getUserAgent(WebSettings webSettings) {
        return new StringBuilder(String.valueOf(webSettings.getUserAgentString()));
    }
}
