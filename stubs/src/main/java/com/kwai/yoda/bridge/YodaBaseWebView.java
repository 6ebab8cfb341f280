// Stand-in for the web container host's base web view: the JavaScript bridge of registered functions and the page's action manager.
package com.kwai.yoda.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.kwai.yoda.function.YodaBridgeFunction;
import com.kwai.yoda.interfaces.PageActionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YodaBaseWebView extends WebView {
    private final JavascriptBridge javascriptBridge = new JavascriptBridge();
    private PageActionManager pageActionManager;

    public YodaBaseWebView(Context context) {
        super(context);
        addJavascriptInterface(javascriptBridge, "__yodaBridge__");
    }

    public JavascriptBridge getJavascriptBridge() {
        return javascriptBridge;
    }

    public PageActionManager getPageActionManager() {
        return pageActionManager;
    }

    public void setPageActionManager(PageActionManager pageActionManager) {
        this.pageActionManager = pageActionManager;
    }

    public class JavascriptBridge {
        private final Map<String, YodaBridgeFunction> functions = new ConcurrentHashMap<>();

        public void registerFunction(String namespace, String command, YodaBridgeFunction function) {
            functions.put(namespace + "." + command, function);
        }

        /**
         * The page's one entry: runs the function registered as namespace.command with the page's
         * params and callback id. False when nothing is registered under that name.
         */
        @JavascriptInterface
        public boolean invoke(String namespace, String command, String params, String callbackId) {
            YodaBridgeFunction function = functions.get(namespace + "." + command);
            if (function == null) {
                return false;
            }
            function.setInvokeStartTimestamp(System.currentTimeMillis());
            function.handler(namespace, command, params, callbackId);
            return true;
        }
    }
}
