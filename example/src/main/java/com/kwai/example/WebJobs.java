package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.combus.web.RoundCornerWebView;
import com.kwai.sdk.combus.web.UrlHandlerRegistry;
import com.kwai.sdk.combus.web.WebPageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The game's part for the web container (001_com): it starts KwaiWebViewActivity with an Intent.
 * No browser engine runs under Robolectric, so the page's own calls (progress, title, links, an SSL
 * error, a file input) are made here on the clients the container gave its web view.
 */
class WebJobs {
    private static ActivityController<KwaiWebViewActivity> open(Intent intent) {
        return Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup();
    }

    private static String text(Activity activity, String name) {
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return view.getVisibility() == View.VISIBLE ? "'" + (view instanceof TextView ? ((TextView) view).getText() : "shown") + "'" : "hidden";
    }

    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebJobs.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    static void run() {
        String page = "https://game.example.test/notice";
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("game_token", "gt-42");
        ActivityController<KwaiWebViewActivity> controller = open(new Intent().putExtra("webview_url", page)
                .putExtra("extra_title", "Notice").putExtra("game_cookie", cookies));
        KwaiWebViewActivity activity = controller.get();
        KwaiDefaultWebView container = activity.getWebContainer();
        WebView web = container.getWebView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        Host.print("web.open", "loaded=" + shadowOf(web).getLastLoadedUrl() + " cookie=" + CookieManager.getInstance().getCookie(page)
                + " title=" + text(activity, "title_tv") + " belowTitleBar=" + (lp.getRules()[RelativeLayout.BELOW] == activity.getResources()
                .getIdentifier("title_bar", "id", activity.getPackageName())));
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        Host.print("web.open back with history", "goBack calls=" + shadowOf(web).getGoBackInvocations() + " finishing=" + activity.isFinishing());
        KwaiWebViewActivity posted = open(new Intent().putExtra("webview_url", page).putExtra("extra_need_show_title", false)
                .putExtra("extra_load_url_method", 1).putExtra("extra_post_param", "id=1")).get();
        Host.print("web.open post, no title", "titleBar=" + text(posted, "title_bar") + " loadUrl=" + shadowOf(posted.getWebContainer().getWebView()).getLastLoadedUrl());
        KwaiWebViewActivity empty = open(new Intent()).get();
        Host.print("web.open without url", "loaded=" + shadowOf(empty.getWebContainer().getWebView()).getLastLoadedUrl());
        posted.onBackPressed();
        Host.print("web.open back without history", "finishing=" + posted.isFinishing());

        List<Object> heard = new ArrayList<>();
        container.setOnProgressHandler(heard::add);
        container.setTitleBarHandler(heard::add);
        container.setLoadFinishCallback(url -> heard.add("finished " + url));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();
        chrome.onProgressChanged(web, 60);
        String bar = text(activity, "progressBar") + " at " + ((ProgressBar) activity.findViewById(activity.getResources()
                .getIdentifier("progressBar", "id", activity.getPackageName()))).getProgress();
        chrome.onProgressChanged(web, 100);
        chrome.onReceivedTitle(web, "Event rules");
        client.onPageFinished(web, page);
        WebPageLoader.TitleBarBridge bridge = (WebPageLoader.TitleBarBridge) shadowOf(web).getJavascriptInterface("KwaiTitleBar");
        bridge.setRightButton("Share", "share()");
        ShadowLooper.idleMainLooper();
        String right = text(activity, "right_tv");
        activity.findViewById(activity.getResources().getIdentifier("right_tv", "id", activity.getPackageName())).performClick();
        String ran = shadowOf(web).getLastEvaluatedJavascript();
        bridge.setRightButton("", "");
        ShadowLooper.idleMainLooper();
        Host.print("web.events", "progress 60: " + bar + ", at 100: " + text(activity, "progressBar") + ", title=" + text(activity, "title_tv")
                + ", right button=" + right + " runs " + ran + ", cleared=" + text(activity, "right_tv") + ", listeners heard " + heard);

        container.setOverrideUrlCallback(url -> url.contains("/game/"));
        UrlHandlerRegistry.getInstance().setHandler((view, url) -> url.contains("/shop/"));
        for (String url : Arrays.asList("tel:123", "https://a.test/game/1", "https://a.test/shop/2", "https://a.test/news/3")) {
            Host.print("web.link " + url, "taken=" + client.shouldOverrideUrlLoading(web, link(url)));
        }
        Host.print("web.link tel: opens", shadowOf(activity).getNextStartedActivity());
        KwaiWebViewActivity pay = open(new Intent().putExtra("webview_url", page)).get();
        WebView payWeb = pay.getWebContainer().getWebView();
        boolean taken = shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, link("https://mpay.ssl.kuaishou.com/result"));
        Host.print("web.link pay host", "taken=" + taken + " screen finishing=" + pay.isFinishing());
        UrlHandlerRegistry.getInstance().setHandler(null);

        List<String> answers = new ArrayList<>();
        SslErrorHandler ssl = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        client.onReceivedSslError(web, ssl, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "|" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]";
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        client.onReceivedSslError(web, ssl, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        client.onReceivedSslError(web, ssl, null);
        Host.print("web.ssl", shown + " -> cancel, continue, next error: " + answers);

        List<Object> files = new ArrayList<>();
        chrome.onShowFileChooser(web, uris -> files.add(uris == null ? "none" : Arrays.toString(uris)), null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        chrome.onShowFileChooser(web, uris -> files.add(uris == null ? "none" : Arrays.toString(uris)), null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        Host.print("web.file", picker.getAction() + " " + picker.getType() + " answered " + files);

        container.setRadius(16);
        container.setLeftBottomCorner(false);
        container.setRightBottomCorner(false);
        container.setWebViewOrientation(android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        container.loadUrlWithCookies("https://game.example.test/rank");
        container.loadUrlDirectly("https://other.example.test/faq");
        Host.print("web.view", "radii=" + Arrays.toString(((RoundCornerWebView) web).getCornerRadii()) + " landscape=" + (activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                + " rank cookie=" + CookieManager.getInstance().getCookie("https://game.example.test/rank") + " faq cookie="
                + CookieManager.getInstance().getCookie("https://other.example.test/faq") + " last=" + shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
        boolean released = web.getParent() == null;
        WebView again = open(new Intent().putExtra("webview_url", page)).get().getWebContainer().getWebView();
        Host.print("web.destroy", "released=" + released + " given out again=" + (again == web));
    }
}
