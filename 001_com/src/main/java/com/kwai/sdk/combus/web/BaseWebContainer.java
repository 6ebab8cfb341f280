/*
 * Hosts a WebView inside a FrameLayout and drives one page load from launch extras. A constructor
 * hands an Intent to loadIntent, which reads the URL and cookie map, inflates the subclass layout,
 * lets the subclass read its arguments and build views, configures the WebView, then syncs cookies
 * and loads. Subclasses supply the WebView and the UI hooks. The inner client routes each
 * navigation through the page loader, the subclass and a registered URL handler before WebView
 * handles it. A static count of live containers, raised on construction and lowered by destroy,
 * decides whether cookie syncing may preload.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.kwai.middleware.azeroth.utils.NetworkUtils;
import com.kwai.sdk.KwaiSdkEnvHelper;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.combus.web.file.FileChooserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebContainer extends FrameLayout {
    /**
     * Number of containers constructed minus those destroyed, shared by every instance; a value of
     * 1 means this is the only live container, which is the only case where cookie syncing is
     * allowed to preload.
     */
    private static int activeCount = 0;
    protected WebPageLoader pageLoader;
    protected Intent intent;
    /**
     * Current page URL: set from the webview_url extra, by loadUrlWithCookies and by
     * loadUrlDirectly, and passed to the page loader as the reference URL when intercepting
     * navigations; an empty value skips the initial load.
     */
    protected String url = "";
    /**
     * Cookies from the game_cookie extra; the field is replaced wholesale whenever extras exist,
     * so it becomes null if the bundle has no such entry.
     */
    protected Map<String, String> cookies = new HashMap<>();
    /**
     * Root view of the inflated layout, not this FrameLayout itself; subclasses add their WebView
     * into it.
     */
    protected ViewGroup contentView;
    /**
     * When false, progress updates only hide the progress view; every navigation that reaches
     * WebView's default handling sets it back to true.
     */
    protected boolean showLoadingView = true;
    private Context context;
    /**
     * While set, every history update clears WebView history; it resets after the first URL other
     * than about:blank, so a blank placeholder page and the first real page both leave no back
     * entries.
     */
    private boolean clearHistory = false;
    /**
     * When true, a page starting at a blank URL finishes the hosting activity, and a blank page
     * finishing skips the title bar and load-finished callbacks.
     */
    private boolean finishOnEmptyUrl = true;

    public BaseWebContainer(Context context) {
        super(context);
        this.context = context;
        this.loadIntent(new Intent());
    }

    /**
     * No Intent can be passed here and this.intent is still null, so no URL or cookies are read,
     * readArguments is not called and nothing loads until one of the load methods is used.
     */
    public BaseWebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.loadIntent(this.intent);
    }

    public BaseWebContainer(Context context, Intent intent) {
        super(context);
        this.context = context;
        this.loadIntent(intent);
    }

    public BaseWebContainer(Context context, AttributeSet attrs, Intent intent) {
        super(context, attrs);
        this.context = context;
        this.intent = intent;
        this.loadIntent(this.intent);
    }

    public BaseWebContainer(Context context, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.intent = intent;
        this.loadIntent(this.intent);
    }

    /**
     * Runs the whole setup once per construction. initViews must create the WebView before
     * configureWebView and loadUrl call getWebView, and readArguments runs before initViews so
     * subclasses can use the parsed values. All these hooks run inside the superclass constructor,
     * before subclass field initializers.
     */
    private void loadIntent(Intent intent) {
        // Counted before any other step, so destroy has to be called once for each construction to
        // keep the count right.
        ++activeCount;
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            this.cookies = (Map<String, String>) data.getSerializable("game_cookie");
            if (data != null) {
                this.url = data.getString("webview_url");
            }
        }

        this.pageLoader = new WebPageLoader();
        // With this as root the inflater attaches the layout and returns this, so child 0 is the
        // layout's own root view; getLayoutName is resolved to a layout id by name.
        this.contentView = (ViewGroup) ((ViewGroup) LayoutInflater.from(this.context).inflate(ResourceLookup.getLayoutId(this.context, this.getLayoutName()), this)).getChildAt(0);

        if (intent != null) {
            this.readArguments(intent.getExtras());
        }

        this.initViews(this.context);
        this.configureWebView();
        if (!TextUtils.isEmpty(this.url)) {
            // Preload is requested only when the subclass allows it and this is the only live
            // container: the first container sees activeCount 1 and passes true, while a second
            // one opened before the first is destroyed sees 2 and passes false.
            WebPageLoader.syncCookies(this.url, this.cookies, this.shouldPreload() && activeCount <= 1);
            this.loadUrl();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setFinishOnEmptyUrl(boolean finishOnEmptyUrl) {
        this.finishOnEmptyUrl = finishOnEmptyUrl;
    }

    protected View getRootContainerView() {
        return this.contentView;
    }

    protected abstract void readArguments(Bundle arguments);

    protected abstract void initViews(Context context);

    protected abstract String getLayoutName();

    public abstract WebView getWebView();

    public abstract void loadUrl();

    public void setCanShowLoadingView(boolean canShow) {
        this.showLoadingView = canShow;
    }

    protected abstract void updateProgress(int progress);

    protected abstract void onPageLoadFinished(String url);

    protected abstract void hideProgress();

    public abstract void setTitle(String title);

    public abstract boolean shouldPreload();

    public abstract WebPageLoader.TitleBarListener getTitleBarListener();

    public abstract void finishHost();

    public abstract boolean shouldOverrideUrl(String url);

    /**
     * Called once from loadIntent. JavaScript, DOM storage and the app cache are on, file URLs may
     * not reach other files or origins, and from Lollipop on mixed content is refused.
     */
    protected void configureWebView() {
        this.getWebView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = this.getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.context.getApplicationContext().getCacheDir().getAbsolutePath());
        // Cache mode is fixed when the view is configured: online it follows normal HTTP caching,
        // offline it serves cached copies regardless of age and uses the network only when no copy
        // exists.
        if (NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Remote debugging of page content is enabled only in the debug environment, and this
        // setting applies to every WebView in the process.
        if (KwaiSdkEnvHelper.isDebugEnv() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        this.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page calling window.close finishes the host only when this view lives in an
                // activity.
                if (BaseWebContainer.this.context instanceof Activity) {
                    BaseWebContainer.this.finishHost();
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    BaseWebContainer.this.setTitle(title);
                }

            }

            // WebView reports 100 when loading completes. That value, or a disabled loading view,
            // hides the progress view, so updateProgress never receives 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress != 100 && BaseWebContainer.this.showLoadingView) {
                    BaseWebContainer.this.updateProgress(newProgress);
                } else {
                    BaseWebContainer.this.hideProgress();
                }

            }

            // Carries no Override annotation because WebChromeClient declares no such public
            // method; it is reached only on WebView versions that call it by name.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (BaseWebContainer.this.context instanceof Activity) {
                    FileChooserManager.getInstance().openFileChooser((Activity) BaseWebContainer.this.context, valueCallback);
                }

            }

            // Returning true tells WebView the callback has been taken; when the context is not an
            // activity the callback is never invoked.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                if (BaseWebContainer.this.context instanceof Activity) {
                    FileChooserManager.getInstance().showFileChooser((Activity) BaseWebContainer.this.context, valueCallback);
                }

                return true;
            }
        });
        // The navigation client is installed only for activity contexts; otherwise none of the
        // interception, history clearing or blank-URL handling below runs.
        if (this.context instanceof Activity) {
            this.getWebView().setWebViewClient(new CallbackWebViewClient(this.pageLoader, this));
        }

    }

    public void goBack() {
        this.pageLoader.goBack(this.getWebView(), this.context);
    }

    /**
     * Only lowers the live count; the subclass releases its WebView after calling this.
     */
    public void destroy() {
        --activeCount;
    }

    /**
     * Takes a Configuration orientation constant and requests the matching activity orientation
     * only when the screen currently has the opposite one; other values and non-activity contexts
     * change nothing. Example: asking for ORIENTATION_PORTRAIT while the configuration reports
     * LANDSCAPE requests SCREEN_ORIENTATION_PORTRAIT.
     */
    public void setWebViewOrientation(int orientation) {
        if (this.context.getResources() != null && this.context.getResources().getConfiguration() != null) {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && this.context instanceof Activity) {
                        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && this.context instanceof Activity) {
                        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }

        }
    }

    /**
     * Syncs the stored cookies for the new URL before loading, using the same preload rule as the
     * initial load, and records the URL as current; does nothing while no WebView exists.
     */
    public void loadUrlWithCookies(String url) {
        if (this.getWebView() != null) {
            WebPageLoader.syncCookies(url, this.cookies, this.shouldPreload() && activeCount <= 1);
            this.url = url;
            this.getWebView().loadUrl(url);
        }

    }

    /**
     * Same as loadUrlWithCookies but without the cookie sync.
     */
    public void loadUrlDirectly(String url) {
        if (this.getWebView() != null) {
            this.url = url;
            this.getWebView().loadUrl(url);
        }

    }

    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Navigation client that runs navigations through interception and drives the container's
     * title, history and finish callbacks; it also inherits the SSL error prompt.
     */
    public class CallbackWebViewClient extends SslWebViewClient {
        private WebPageLoader loader;
        private BaseWebContainer container;

        public CallbackWebViewClient(WebPageLoader loader, BaseWebContainer container) {
            this.loader = loader;
            this.container = container;
        }

        /**
         * Blank means empty or without a host, so about:blank and data: URLs count as blank, while
         * any http or https URL with a host does not.
         */
        private boolean isBlankUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return true;
            } else {
                Uri uri = Uri.parse(url);
                return TextUtils.isEmpty(uri.getHost());
            }
        }

        /**
         * Returning true consumes the navigation. A URL with the fixed prefix below finishes the
         * activity yet returns false, so the load still continues into WebView's default handling.
         * Otherwise the handler from UrlHandlerRegistry decides, if one is set.
         */
        private boolean handleCustomUrl(WebView view, String url) {
            if (BaseWebContainer.this.getContext() instanceof Activity) {
                Activity activity = (Activity) BaseWebContainer.this.getContext();
                if (url.startsWith("https://mpay.ssl.kuaishou.com")) {
                    activity.finish();
                    return false;
                }

                UrlHandler handler = UrlHandlerRegistry.getInstance().getHandler();
                if (handler != null) {
                    return handler.handleUrl(view, url);
                }
            }

            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // History is cleared on each update while the flag is set, and the flag drops only
            // once a non-blank URL arrives: loading about:blank and then a real page clears
            // history twice and leaves the flag false.
            if (BaseWebContainer.this.clearHistory) {
                if (!"about:blank".equals(url)) {
                    BaseWebContainer.this.clearHistory = false;
                }

                view.clearHistory();
            }

        }

        /**
         * WebView calls this overload from Android N on and the string overload below it, so each
         * one runs the interception chain only on its own API range and no navigation is processed
         * twice. The order is page loader, then subclass, then custom URL handling, and the first
         * that returns true consumes the navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String url = request.getUrl().toString();
                if (this.loader != null && this.loader.interceptUrl(this.container, BaseWebContainer.this.url, request.getUrl().toString())) {
                    return true;
                }

                if (BaseWebContainer.this.shouldOverrideUrl(url)) {
                    return true;
                }

                if (this.handleCustomUrl(view, url)) {
                    return true;
                }
            }

            // A navigation that reaches WebView re-enables the loading view, which the subclass
            // may have turned off.
            if (this.container != null) {
                this.container.setCanShowLoadingView(true);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (this.loader != null && this.loader.interceptUrl(this.container, BaseWebContainer.this.url, url)) {
                    return true;
                }

                if (BaseWebContainer.this.shouldOverrideUrl(url)) {
                    return true;
                }

                if (this.handleCustomUrl(view, url)) {
                    return true;
                }
            }

            if (this.container != null) {
                this.container.setCanShowLoadingView(true);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Title bar binding and the load-finished callback are skipped only for blank URLs
            // while finishOnEmptyUrl is set.
            if (!BaseWebContainer.this.finishOnEmptyUrl || !this.isBlankUrl(url)) {
                this.loader.bindTitleBar(view, BaseWebContainer.this.getTitleBarListener());
                BaseWebContainer.this.onPageLoadFinished(url);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Finishes the activity wrapped by the WebView's own MutableContextWrapper, not this
            // container's context; a WebView whose context is not such a wrapper is left running.
            if (BaseWebContainer.this.finishOnEmptyUrl && this.isBlankUrl(url) && view.getContext() instanceof MutableContextWrapper && ((MutableContextWrapper) view.getContext()).getBaseContext() instanceof Activity) {
                ((Activity) ((MutableContextWrapper) view.getContext()).getBaseContext()).finish();
            }

        }
    }
}
