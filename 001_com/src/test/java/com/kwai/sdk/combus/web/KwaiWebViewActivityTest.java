/*
 * Drives KwaiWebViewActivity under Robolectric and checks how its web container reacts to intent
 * extras, page and chrome callbacks, link routing, SSL errors, file choosing, corner and
 * orientation settings, and teardown. Every test calls open(), which builds the activity through
 * setup() and stores the activity, its KwaiDefaultWebView container and the inner WebView in
 * fields. The assertions then read the ShadowWebView for the last loaded URL, evaluated script and
 * the clients the container installed. The UrlHandlerRegistry singleton outlives a single test, so
 * tearDown clears its handler.
 */
package com.kwai.sdk.combus.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.combus.web.file.FileChooserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KwaiWebViewActivityTest {
    private static final String PAGE = "https://game.example.test/page";
    /**
     * Set only by open(); a test that opens twice overwrites all four, so later checks see only
     * the newest screen.
     */
    private ActivityController<KwaiWebViewActivity> controller;
    private KwaiWebViewActivity activity;
    private KwaiDefaultWebView container;
    private WebView webView;

    /**
     * setup() takes the activity through create, start, resume and visible, so the container and
     * its web view exist by the time the fields are read.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup();
        activity = controller.get();
        container = activity.getWebContainer();
        webView = container.getWebView();
    }

    /**
     * Default screen: PAGE with the title "Help", leaving the title bar at its default, which the
     * first test shows is visible.
     */
    private void open() {
        open(new Intent().putExtra("webview_url", PAGE).putExtra("extra_title", "Help"));
    }

    /**
     * Resolves the id from its resource name through ResourceLookup; the generic return lets each
     * caller assign it to the view type it expects.
     */
    private <T extends View> T find(String name) {
        return activity.findViewById(ResourceLookup.getId(activity, name));
    }

    private ShadowWebView shadow() {
        return shadowOf(webView);
    }

    /**
     * WebResourceRequest is an interface, so a dynamic Proxy stands in for it: only getUrl gives a
     * value, every other method returns null, and a method with a primitive return type would
     * throw when that null is unboxed.
     */
    private static WebResourceRequest request(final String url) {
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    /**
     * Without this reset, the handler set by the routing test would keep claiming links in any
     * later test run in the same process.
     */
    @After
    public void tearDown() {
        UrlHandlerRegistry.getInstance().setHandler(null);
    }

    @Test
    public void opensPageWithCookiesBelowTitleAndGoesBack() {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("token", "t1");
        // The cookie map travels as a Serializable extra; the container writes each entry to
        // CookieManager for PAGE, so one entry reads back as "token=t1".
        open(new Intent().putExtra("webview_url", PAGE).putExtra("extra_title", "Help").putExtra("game_cookie", cookies));
        assertEquals("token=t1", CookieManager.getInstance().getCookie(PAGE));
        assertEquals(PAGE, shadow().getLastLoadedUrl());
        assertEquals("Help", ((TextView) find("title_tv")).getText().toString());
        assertEquals(View.VISIBLE, find("title_bar").getVisibility());
        // With the title bar shown, the web view is placed under it by a RelativeLayout BELOW rule
        // that points at the title bar's id.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(ResourceLookup.getId(activity, "title_bar"), lp.getRules()[RelativeLayout.BELOW]);
        // An https page in this container may never pull in http sub-resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The back icon consults the web view's history: with history it calls goBack once and
        // keeps the screen, and with none a back press finishes the activity.
        shadow().setCanGoBack(true);
        find("back_iv").performClick();
        assertEquals(1, shadow().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's web view keeps no record of posts: this one keeps the last. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instances itself; the value survives
         * open() calls, so an open that never posts leaves the previous post in place.
         */
        static String posted;

        /**
         * The body is decoded with the platform default charset and joined to the URL by one
         * space, so an empty body gives the URL followed by a trailing space.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + " " + new String(data);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void hiddenTitlePostAndMissingUrl() {
        // Load method 1 makes the container post extra_post_param to the URL instead of calling
        // loadUrl, which is why the last loaded URL stays null; extra_need_show_title false hides
        // the title bar.
        open(new Intent().putExtra("webview_url", PAGE).putExtra("extra_need_show_title", false)
                .putExtra("extra_load_url_method", 1).putExtra("extra_post_param", "a=1"));
        assertEquals(View.GONE, find("title_bar").getVisibility());
        assertNull(shadow().getLastLoadedUrl());
        assertEquals(PAGE + " a=1", PostingWebView.posted);
        // No post parameter is given here, so the body is empty and the record becomes PAGE plus a
        // space.
        open(new Intent().putExtra("webview_url", PAGE).putExtra("extra_load_url_method", 1));
        assertEquals(PAGE + " ", PostingWebView.posted);
        // With no URL extra at all, the container loads nothing.
        open(new Intent());
        assertNull(shadow().getLastLoadedUrl());
    }

    @Test
    public void pageEventsReachTitleBarAndListeners() {
        open();
        // One list takes progress values, titles and finish messages, so the assertions check
        // their arrival order as well as their content.
        final List<Object> heard = new ArrayList<>();
        container.setOnProgressHandler(heard::add);
        container.setTitleBarHandler(heard::add);
        container.setLoadFinishCallback(url -> heard.add("finished " + url));
        WebChromeClient chrome = shadow().getWebChromeClient();
        ProgressBar progress = find("progressBar");
        // A value below 100 shows the progress bar with that value; 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        chrome.onReceivedTitle(webView, "Store");
        assertEquals("Store", ((TextView) find("title_tv")).getText().toString());

        WebViewClient client = shadow().getWebViewClient();
        // The progress handler does not hear the 100 from onProgressChanged: it gets 100 and then
        // the load-finished message from onPageFinished, and only for a real page, since
        // about:blank adds nothing.
        client.onPageFinished(webView, "about:blank");
        assertEquals(List.of(40, "Store"), heard);
        client.onPageFinished(webView, PAGE);
        assertEquals(List.of(40, "Store", 100, "finished " + PAGE), heard);

        // The container registers a TitleBarBridge under the script name KwaiTitleBar; its changes
        // reach the right button only after the main looper runs, hence each idleMainLooper call.
        WebPageLoader.TitleBarBridge bridge = (WebPageLoader.TitleBarBridge) shadow().getJavascriptInterface("KwaiTitleBar");
        TextView right = find("right_tv");
        bridge.setRightButton("Rules", "showRules()");
        ShadowLooper.idleMainLooper();
        assertEquals("Rules", right.getText().toString());
        // The stored script string is evaluated verbatim in the web view when the right button is
        // clicked.
        right.performClick();
        assertEquals("showRules()", shadow().getLastEvaluatedJavascript());
        // Empty text and script hide the right button rather than showing a blank one.
        bridge.setRightButton("", "");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void blankUrlClosesScreenOnlyWhenFinishOnEmptyUrl() {
        open();
        // An about:blank start finishes the activity only while the flag is set; with it cleared,
        // the same event leaves the screen open.
        container.setFinishOnEmptyUrl(false);
        shadow().getWebViewClient().onPageStarted(webView, "about:blank", null);
        assertFalse(activity.isFinishing());
        container.setFinishOnEmptyUrl(true);
        shadow().getWebViewClient().onPageStarted(webView, "about:blank", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksRouteThroughLoaderListenerThenHandler() {
        open();
        final List<String> heard = new ArrayList<>();
        // ArrayList.add always returns true, so each lambda records its call and then answers with
        // the contains check alone.
        container.setOverrideUrlCallback(url -> heard.add("listener " + url) && url.contains("game"));
        UrlHandlerRegistry.getInstance().setHandler((view, url) -> heard.add("handler " + url) && url.contains("shop"));
        WebViewClient client = shadow().getWebViewClient();

        // A tel: link is handled ahead of both callbacks: the activity starts an ACTION_VIEW
        // intent, returns true, and neither listener nor handler is asked.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:10086")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(heard.isEmpty());
        // The override listener is asked first and a true answer ends the routing, so "game"
        // reaches only the listener, "shop" falls through to the registry handler, which claims
        // it, and "news" is declined by both, leaving the web view to load it (false).
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://a.test/game")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://a.test/shop")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://a.test/news")));
        assertEquals(List.of("listener https://a.test/game", "listener https://a.test/shop", "handler https://a.test/shop",
                "listener https://a.test/news", "handler https://a.test/news"), heard);
        assertFalse(activity.isFinishing());
        // This URL is answered false, so the web view would load it, yet the activity is finished
        // as well.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://mpay.ssl.kuaishou.com/done")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sslErrorAsksOnceThenTrustsOrCancels() {
        open();
        final List<String> answers = new ArrayList<>();
        // Records each decision instead of acting on it, so the order of cancel and proceed calls
        // can be checked.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadow().getWebViewClient();
        // The first error, here with a null SslError, opens a dialog titled "Certificate problem";
        // its negative button cancels the load.
        client.onReceivedSslError(webView, handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Certificate problem", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the click's handling finish before the next error arrives.
        ShadowLooper.idleMainLooper();
        client.onReceivedSslError(webView, handler, null);
        // The positive answer is remembered: the third error proceeds at once, adding a second
        // "proceed" with no dialog click at all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        client.onReceivedSslError(webView, handler, null);
        assertEquals(List.of("cancel", "proceed", "proceed"), answers);
        // An error for a different certificate is not covered by that remembered choice, so a new
        // dialog appears and Cancel cancels it.
        SslCertificate other = new SslCertificate("CN=other.test", "CN=Unknown CA", new Date(), new Date());
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, other, "https://other.test/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cancel", "proceed", "proceed", "cancel"), answers);
    }

    @Test
    public void fileRequestAnsweredWithChosenFileOrNone() {
        open();
        final List<Object> answers = new ArrayList<>();
        // Records the first chosen Uri, or null when the chooser returns nothing.
        ValueCallback<Uri[]> callback = uris -> answers.add(uris == null ? null : uris[0]);
        Uri file = Uri.parse("content://files/1");
        // With null chooser params the container starts an ACTION_GET_CONTENT picker for result;
        // the activity passes the result back to the pending callback.
        shadow().getWebChromeClient().onShowFileChooser(webView, callback, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        shadow().getWebChromeClient().onShowFileChooser(webView, callback, null);
        // A cancelled result answers the second request with null, giving the list [file, null].
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList(file, null), answers);
        // With both requests answered, a further result sent straight to FileChooserManager is not
        // consumed and returns false.
        assertFalse(FileChooserManager.getInstance().onActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void cornersOrientationLoadsAndPoolReuse() {
        open();
        RoundCornerWebView round = (RoundCornerWebView) webView;
        // Radius 12 with both bottom corners off gives eight values in x/y pairs, ordered
        // top-left, top-right, bottom-right, bottom-left as in Android's rounded-rect APIs: 12 for
        // the top four, 0 for the bottom four.
        container.setRadius(12);
        container.setLeftBottomCorner(false);
        container.setRightBottomCorner(false);
        assertArrayEquals(new float[]{12, 12, 12, 12, 0, 0, 0, 0}, round.getCornerRadii(), 0f);
        // The configuration is forced to portrait so that asking for landscape is a change; the
        // container then requests SCREEN_ORIENTATION_LANDSCAPE from the activity.
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
        container.setWebViewOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Map<String, String> cookies = new HashMap<>();
        cookies.put("uid", "7");
        // The cookies field is written directly; loadUrlWithCookies applies it to the URL it
        // loads, while loadUrlDirectly only loads, so c.test gets no cookie.
        container.cookies = cookies;
        container.loadUrlWithCookies("https://b.test/x");
        assertEquals("uid=7", CookieManager.getInstance().getCookie("https://b.test/x"));
        container.loadUrlDirectly("https://c.test/y");
        assertEquals("https://c.test/y", shadow().getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("https://c.test/y"));

        // Destroying the activity detaches the web view from its parent, and the next activity
        // receives that same RoundCornerWebView instance back rather than a new one.
        controller.pause().stop().destroy();
        assertNull(webView.getParent());
        open(new Intent());
        assertSame(round, webView);
    }
}
