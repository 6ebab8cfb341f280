// Stand-in for the web container host's activity controller: finds the web view, installs its clients and loads the launch model's url.
package com.kwai.yoda.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwai.yoda.YodaWebView;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.PageActionManager;
import com.kwai.yoda.model.LaunchModel;

public class YodaWebViewActivityController {
    private final Activity mActivity;
    protected YodaBaseWebView mWebView;

    public YodaWebViewActivityController(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public YodaBaseWebView getWebView() {
        return mWebView;
    }

    public void onCreate() {
        mWebView = findWebView();
        if (mWebView == null) {
            return;
        }
        mWebView.setWebChromeClient(mWebView.getWebChromeClient());
        mWebView.setPageActionManager(getPageActionManager());
        LaunchModel model = (LaunchModel) mActivity.getIntent().getSerializableExtra("model");
        if (model != null) {
            mWebView.setBackgroundColor(model.getWebViewBgColor());
            mWebView.loadUrl(model.getUrl());
        }
    }

    /** A plain page has no page actions. */
    public PageActionManager getPageActionManager() {
        return null;
    }

    @NonNull
    public YodaBaseWebView findWebView() {
        ViewGroup frame = mActivity.findViewById(mActivity.getResources()
                .getIdentifier("yoda_refresh_layout", "id", mActivity.getPackageName()));
        YodaWebView webView = new YodaWebView(mActivity);
        frame.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /** Answers a file chooser (request code 200) with the picked file, or none. */
    public boolean interceptActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PageActionManager manager = getPageActionManager();
        if (requestCode != 200 || manager == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            manager.fileChoosed(data.getData());
        } else {
            manager.fileChoosed();
        }
        return true;
    }
}
