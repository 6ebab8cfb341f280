/*
 * Callback a container consults per link; returning true claims it.
 */
package com.kwai.sdk.combus.web;

import android.webkit.WebView;

/** Handles a link of a page the container shows; true when the link is taken. */
public interface UrlHandler {
    boolean handleUrl(WebView view, String url);
}
