/*
 * Builds a YodaWebView on the bridge context for face verification. It always returns its own
 * FaceFileChooserClient as the chrome client and appends a face_verify tag to the user agent.
 */
package com.kwai.middleware.facerecognition.webview2;

import android.content.Context;
import android.webkit.WebSettings;

import com.kwai.middleware.facerecognition.listener.BridgeContextCallBack;
import com.kwai.yoda.YodaWebView;
import com.kwai.yoda.bridge.YodaWebChromeClient;

public class FaceWebView extends YodaWebView {
    private BridgeContextCallBack callback;
    private FaceFileChooserClient chromeClient;


    public FaceWebView(Context context, Context bridgeContext, BridgeContextCallBack callback) {
        super(bridgeContext);
        // Created after super with this view, so the client's constructor can find the
        // FaceRecognitionActivity and register itself for results.
        this.chromeClient = new FaceFileChooserClient(context, bridgeContext, this);
        this.callback = callback;
    }

    public boolean isDestroyed() {
        return false;
    }

    @Override
    public YodaWebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    @Override
    public StringBuilder getUserAgent(WebSettings webSettings) {
        // A trailing space follows the tag, so anything appended later stays separated from it.
        return super.getUserAgent(webSettings).append(" face_verify/1.3.55-GameSdkfusion-20250117").append(" ");//把生物识别UA追加后面
    }
}
