/*
 * Opens the web activity with a URL, a title and a cookie map, and once with no extras, and prints
 * what the web view loaded and which cookie the page got. It then registers progress, title and
 * load-finish handlers on the container and calls the WebChromeClient and WebViewClient the
 * container installed, sets and resets the shared UrlHandlerRegistry handler, and answers the SSL
 * dialog and the file picker. Last it destroys the first activity to see whether its web view is
 * detached and handed to the next one.
 */
package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.combus.web.UrlHandlerRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.*;

/**
 * The game's part for the web container (001_com): it starts KwaiWebViewActivity with an Intent.
 * No browser engine runs under Robolectric, so the page's own calls (progress, title, links, an SSL
 * error, a file input) are made here on the clients the container gave its web view.
 */
class WebJobs {
    /**
     * setup runs create, start, post-create, resume and visible, so the container has its web view
     * and clients on return.
     */
    private static ActivityController<KwaiWebViewActivity> open(Intent intent) {
        return Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup();
    }

    /**
     * A name with no id gives 0, findViewById returns null and the visibility check throws; a
     * visible TextView gives its quoted text, another visible view 'shown', anything else hidden.
     */
    private static String text(Activity activity, String name) {
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return view.getVisibility() == View.VISIBLE ? "'" + (view instanceof TextView ? ((TextView) view).getText() : "shown") + "'" : "hidden";
    }

    /**
     * Only getUrl answers; a proxy method with a primitive return, such as isForMainFrame, throws
     * NullPointerException when the handler returns null, so any call besides getUrl on this
     * request fails.
     */
    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebJobs.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    static void run() {
        String page = "https://game.example.test/notice";
        // A HashMap, so the extra is stored as a Serializable.
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("game_token", "gt-42");
        ActivityController<KwaiWebViewActivity> controller = open(new Intent().putExtra("webview_url", page)
                .putExtra("extra_title", "Notice").putExtra("game_cookie", cookies));
        KwaiWebViewActivity activity = controller.get();
        KwaiDefaultWebView container = activity.getWebContainer();
        WebView web = container.getWebView();
        Host.print("web.open", "loaded=" + shadowOf(web).getLastLoadedUrl() + " cookie=" + CookieManager.getInstance().getCookie(page)
                + " title=" + text(activity, "title_tv"));
        KwaiWebViewActivity empty = open(new Intent()).get();
        Host.print("web.open(no url)", "loaded=" + shadowOf(empty.getWebContainer().getWebView()).getLastLoadedUrl());

        List<Object> heard = new ArrayList<>();
        // Set after setup, so heard gets only the calls made below.
        container.setOnProgressHandler(heard::add);
        container.setTitleBarHandler(heard::add);
        container.setLoadFinishCallback(url -> heard.add("finished " + url));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();
        chrome.onProgressChanged(web, 60);
        // Read between the two progress calls, showing the bar at 60 before 100 changes it.
        String bar = text(activity, "progressBar");
        chrome.onProgressChanged(web, 100);
        chrome.onReceivedTitle(web, "Event rules");
        client.onPageFinished(web, page);
        Host.print("web.events", "progress bar at 60: " + bar + ", at 100: " + text(activity, "progressBar") + ", title="
                + text(activity, "title_tv") + ", listeners heard " + heard);

        // The /shop/2 link makes the handler return true and /news/3 false; the registry is a
        // singleton, so the handler is reset to null afterwards.
        UrlHandlerRegistry.getInstance().setHandler((view, url) -> url.contains("/shop/"));
        for (String url : Arrays.asList("https://a.test/shop/2", "https://a.test/news/3")) {
            Host.print("web.link " + url, "taken=" + client.shouldOverrideUrlLoading(web, link(url)));
        }
        UrlHandlerRegistry.getInstance().setHandler(null);

        List<String> answers = new ArrayList<>();
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        }, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work the click posted on the main looper before answers is printed.
        ShadowLooper.idleMainLooper();
        Host.print("web.ssl", shown + " -> " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + ": " + answers);

        List<Object> files = new ArrayList<>();
        chrome.onShowFileChooser(web, uris -> files.add(Arrays.toString(uris)), null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is popped from the started-for-result queue and answered with RESULT_OK and
        // one content Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        Host.print("web.file", picker.getAction() + " " + picker.getType() + " answered " + files);

        controller.pause().stop().destroy();
        // A null parent after destroy means the web view was detached; the next open compares
        // identity to see whether that same WebView is handed out again.
        boolean released = web.getParent() == null;
        WebView again = open(new Intent().putExtra("webview_url", page)).get().getWebContainer().getWebView();
        Host.print("web.pool", "released=" + released + " given out again=" + (again == web));
    }
}
