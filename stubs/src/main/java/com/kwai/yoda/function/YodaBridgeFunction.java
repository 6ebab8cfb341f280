// Stand-in for the web container host's bridge function: a handler the page calls, answering through the page's callback id.
package com.kwai.yoda.function;

import android.text.TextUtils;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.util.GsonUtil;

import org.json.JSONObject;

import java.util.Locale;

public abstract class YodaBridgeFunction {
    protected final YodaBaseWebView mWebView;
    protected long mInvokeStartTimestamp;

    public YodaBridgeFunction(YodaBaseWebView webView) {
        mWebView = webView;
    }

    public abstract void handler(String namespace, String command, String params, String callbackId);

    public void setInvokeStartTimestamp(long invokeStartTimestamp) {
        mInvokeStartTimestamp = invokeStartTimestamp;
    }

    /** Sends the result as JSON to the page's __yodaBridgeCallback__; a message, when given, goes with it. */
    protected void callBackFunction(FunctionResultParams result, String namespace, String command,
            String message, String callbackId) {
        if (mWebView == null || TextUtils.isEmpty(callbackId)) {
            return;
        }
        if (message != null) {
            result.mMessage = message;
        }
        mWebView.evaluateJavascript(String.format(Locale.US,
                "typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('%s', %s)",
                callbackId, JSONObject.quote(GsonUtil.toJson(result))), null);
    }
}
