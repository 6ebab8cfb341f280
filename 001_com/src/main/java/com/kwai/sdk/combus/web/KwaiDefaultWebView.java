/*
 * Web container with a title bar, back button, optional right-hand text action and progress bar
 * above a pooled WebView with configurable rounded corners. Launch extras set the title, title
 * visibility, GET or POST loading and the POST body. initViews takes a WebView from the pool and
 * places it below the title bar, and destroy returns it. Callers follow the page through four
 * optional listeners for URL overrides, load completion, title changes and progress.
 * readArguments, initViews and loadUrl run from the superclass constructor, before this class's
 * field initializers.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.web.WebPageLoader.TitleBarListener;

import java.nio.charset.StandardCharsets;

public class KwaiDefaultWebView extends BaseWebContainer {
    private String title;
    private boolean showTitle;
    /**
     * 0 loads with GET and 1 posts postData; any other value loads nothing.
     */
    private int loadMethod = 0;
    private String postData = "";
    /**
     * Context given to initViews, used later by finishHost.
     */
    private Context hostContext;
    private TextView titleText;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView rightText;
    private ImageView redDot;
    private ProgressBar progressBar;
    private RoundCornerWebView webView;
    /**
     * Optional callbacks; each is null until its setter is called, and every use checks for null.
     */
    private UrlOverrideListener overrideUrlListener;
    private LoadFinishListener loadFinishListener;
    private TitleListener titleListener;
    private ProgressListener progressListener;
    /**
     * Handed to the page loader on every non-blank page finish. Empty text hides the right action
     * and red dot and removes the click listener; any other text shows it with the given listener.
     */
    private TitleBarListener titleBarListener = new TitleBarListener() {
        @Override
        public void setRightButton(String text, OnClickListener listener) {
            if (TextUtils.isEmpty(text)) {
                rightText.setVisibility(GONE);
                rightText.setOnClickListener(null);
                redDot.setVisibility(GONE);
            } else {
                rightText.setVisibility(VISIBLE);
                rightText.setText(text);
                rightText.setOnClickListener(listener);
            }
        }
    };

    public KwaiDefaultWebView(Context context) {
        super(context);
    }

    public KwaiDefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KwaiDefaultWebView(Activity activity, Intent intent) {
        super(activity, intent);
    }

    public KwaiDefaultWebView(Activity activity, AttributeSet attrs, Intent intent) {
        super(activity, attrs, intent);
    }

    public KwaiDefaultWebView(Activity activity, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(activity, attrs, defStyleAttr, intent);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // A null bundle keeps the current values; missing keys default to showing the title, GET
        // loading and an empty POST body.
        if (bundle != null) {
            title = bundle.getString("extra_title");
            showTitle = bundle.getBoolean("extra_need_show_title", true);
            loadMethod = bundle.getInt("extra_load_url_method");
            postData = bundle.getString("extra_post_param", "");
        }
    }

    public void setShowTitle(boolean isShow) {
        showTitle = isShow;
        if (isShow) {
            titleBar.setVisibility(VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
        }
    }

    public void setProgressBarBackground(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    @Override
    protected void initViews(Context context) {
        // Views are looked up by resource name, so the layout named by getLayoutName has to define
        // each of these ids.
        hostContext = context;
        backButton = findViewById(ResourceLookup.getId(context, "back_iv"));
        titleText = findViewById(ResourceLookup.getId(context, "title_tv"));
        titleBar = findViewById(ResourceLookup.getId(context, "title_bar"));
        progressBar = findViewById(ResourceLookup.getId(context, "progressBar"));
        rightText = findViewById(ResourceLookup.getId(context, "right_tv"));
        redDot = findViewById(ResourceLookup.getId(context, "red_dot_iv"));
        progressBar.setVisibility(VISIBLE);
        // Taken from the pool and given back in destroy; radius 0 starts it with square corners.
        webView = WebViewPool.getInstance().acquire(context);
        webView.setRadius(0);
        // The params assume the layout root is a RelativeLayout; the WebView fills it below the
        // title bar with a 3dp top gap.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, ResourceLookup.getId(context, "title_bar"));
        params.setMargins(0, ViewUtil.dp2px(3.0F), 0, 0);
        contentView.addView(webView, params);
        // An empty extra title keeps the layout's text; the page title later replaces it through
        // setTitle.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (showTitle) {
            titleBar.setVisibility(VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
        }
        // Back goes through the page loader rather than straight to the WebView.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "kwai_default_webview";
    }

    /**
     * The corner and radius setters act only once the WebView exists, which is after construction.
     */
    public void setRightBottomCorner(boolean rightBottomCorner) {
        if (webView != null) {
            webView.setRightBottomCorner(rightBottomCorner);
            Logger.log("KwaiDefaultWebView", " set setRightBottomCorner");
        }

    }

    public void setLeftBottomCorner(boolean leftBottomCorner) {
        if (webView != null) {
            webView.setLeftBottomCorner(leftBottomCorner);
            Logger.log("KwaiDefaultWebView", " set setLeftBottomCorner");
        }
    }

    public void setRightTopCorner(boolean rightTopCorner) {
        if (webView != null) {
            webView.setRightTopCorner(rightTopCorner);
        }
    }

    public void setLeftTopCorner(boolean leftTopCorner) {
        if (webView != null) {
            webView.setLeftTopCorner(leftTopCorner);
        }
    }

    public void setRadius(int radius) {
        if (webView != null) {
            webView.setRadius(radius);
            Logger.log("KwaiDefaultWebView", " set radius");
        }

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl() {
        if (loadMethod == 0) {
            webView.loadUrl(url);
        } else if (loadMethod == 1) {
            // The POST body is sent as UTF-8 bytes.
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Puts the progress bar back flush and the 3dp top gap back on the WebView; setProgressPadding
     * does the reverse, moving the offset onto the progress bar and removing the WebView's gap.
     */
    public void resetProgressMargins() {
        ViewGroup.LayoutParams pLp = progressBar.getLayoutParams();
        if (pLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pLp;
            lp.setMargins(0, 0, 0, 0);
            progressBar.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams vLp = webView.getLayoutParams();
        if (vLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vLp;
            lp.setMargins(0, ViewUtil.dp2px(3.0F), 0, 0);
        }

    }

    public void setProgressPadding(int left, int top, int right, int bottom) {
        Logger.log("KwaiDefaultWebView", "setProgressPadding ");
        ViewGroup.LayoutParams pLp = progressBar.getLayoutParams();
        if (pLp instanceof RelativeLayout.LayoutParams) {
            Logger.log("KwaiDefaultWebView", "setProgressPadding set lp");
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pLp;
            lp.setMargins(left, top, right, bottom);
            progressBar.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams vLp = webView.getLayoutParams();
        if (vLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vLp;
            lp.setMargins(0, 0, 0, 0);
        }

    }

    /**
     * Receives every value except 100, which is reported through onPageLoadFinished instead, so a
     * progress listener still sees completion.
     */
    @Override
    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(VISIBLE);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }

    }

    @Override
    protected void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onPageLoadFinished(String url) {
        if (progressListener != null) {
            progressListener.onProgress(100);
        }

        if (loadFinishListener != null) {
            loadFinishListener.loadFinish(url);
        }

    }

    @Override
    public void setTitle(String title) {
        if (titleText != null && titleBar != null) {
            // An empty title hides the title text while the bar stays; the listener is still told,
            // possibly with null.
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setVisibility(VISIBLE);
                titleText.setText(title);
            }
        }

        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }

    }

    @Override
    public TitleBarListener getTitleBarListener() {
        return titleBarListener;
    }

    /**
     * Always allows cookie preloading; the superclass still applies it only while one container is
     * live.
     */
    @Override
    public boolean shouldPreload() {
        return true;
    }

    /**
     * Closes the host only when initViews received an activity context.
     */
    @Override
    public void finishHost() {
        if (this.hostContext instanceof Activity) {
            ((Activity)this.hostContext).finish();
        }

    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Only a listener that returns true keeps WebView from loading the URL.
        return overrideUrlListener != null && overrideUrlListener.loadUrl(url);
    }

    /**
     * Lowers the live count first, then hands the WebView back to the pool; after this the pool
     * owns it.
     */
    @Override
    public void destroy() {
        super.destroy();
        WebViewPool.getInstance().release(webView);
    }

    public void setOverrideUrlCallback(UrlOverrideListener callback) {
        overrideUrlListener = callback;
    }

    public void setLoadFinishCallback(LoadFinishListener loadFinishCallback) {
        loadFinishListener = loadFinishCallback;
    }

    public void setTitleBarHandler(TitleListener titleBarHandler) {
        titleListener = titleBarHandler;
    }

    public void setOnProgressHandler(ProgressListener progressHandler) {
        progressListener = progressHandler;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    public interface LoadFinishListener {
        void loadFinish(String url);
    }

    public interface UrlOverrideListener {
        boolean loadUrl(String url);
    }
}
