// Stand-in for the web container host's page event channel: data a page leaves under a key for the page behind it.
package com.kwai.yoda.event;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewEventCommunication {
    private static final WebViewEventCommunication INSTANCE = new WebViewEventCommunication();
    private final Map<String, JSONObject> pageData = new ConcurrentHashMap<>();

    public static WebViewEventCommunication getInstance() {
        return INSTANCE;
    }

    /** The page's side: leaves data under a key, e.g. "resume" before it closes. */
    public void putPageData(String key, JSONObject data) {
        pageData.put(key, data);
    }

    public JSONObject removePageData(String key) {
        return pageData.remove(key);
    }
}
