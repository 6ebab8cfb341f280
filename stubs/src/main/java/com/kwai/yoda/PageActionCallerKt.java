// Stand-in for the web container host's page action caller: hands a page's request to its web view's page action manager.
package com.kwai.yoda;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.PageActionManager;

public final class PageActionCallerKt {
    private PageActionCallerKt() {
    }

    public static void openFileChooser(YodaBaseWebView webView, String acceptType, boolean capture,
            ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> openFileChooser) {
        PageActionManager manager = webView.getPageActionManager();
        if (manager == null) {
            throw new IllegalStateException("the page has no page action manager");
        }
        manager.openFileChooser(acceptType, capture, filePathCallback, openFileChooser);
    }
}
