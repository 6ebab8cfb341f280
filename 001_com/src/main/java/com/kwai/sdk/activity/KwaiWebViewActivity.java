/*
 * Hosts a KwaiDefaultWebView as the whole screen and built from the launching Intent, forwarding
 * back presses, activity results and destruction to it. Activity results go first to the
 * FileChooserManager singleton, so the page's file picker can get the chosen file.
 */
package com.kwai.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.combus.web.file.FileChooserManager;

/** Shows the page its Intent names (webview_url and the container's other extras) in a KwaiDefaultWebView. */
public class KwaiWebViewActivity extends Activity {
    private KwaiDefaultWebView webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container reads its page and options from the Intent, so it must be built after
        // super.onCreate, once getIntent is usable.
        webContainer = new KwaiDefaultWebView(this, getIntent());
        setContentView(webContainer);
    }

    public KwaiDefaultWebView getWebContainer() {
        return webContainer;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so whether the activity closes on back is left
        // wholly to the container's goBack.
        webContainer.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FileChooserManager answers true when the result was its own; only results it does not
        // claim reach the default handling.
        if (!FileChooserManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The web container is torn down before the activity's own teardown, while the window it
        // lives in still exists.
        webContainer.destroy();
        super.onDestroy();
    }
}
