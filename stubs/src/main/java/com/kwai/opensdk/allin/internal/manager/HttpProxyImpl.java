// Stand-in for the all-in host: its HTTP client; makes the request and returns the body (null when
// the request fails).
package com.kwai.opensdk.allin.internal.manager;

import com.kwai.opensdk.allin.internal.log.Flog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxyImpl {
    private static final String FORM = "application/x-www-form-urlencoded";

    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return request("GET", url, params, headers, null, null);
    }

    /** Posts data as a form; headers is a JSON object of header names and values. */
    public static String postData(String url, Map<String, String> params, String headers, Map<String, String> data) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(headers == null ? "{}" : headers);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Flog.e("HttpProxy", "headers " + e.getMessage());
            return null;
        }
        return request("POST", url, params, map, FORM, encode(data));
    }

    public static String postFrom(String url, Map<String, String> params, Map<String, String> data) {
        return request("POST", url, params, null, FORM, encode(data));
    }

    /** Posts data as a JSON object. */
    public static String postFormJSON(String url, Map<String, String> params, Map<String, String> data) {
        return request("POST", url, params, null, "application/json", new JSONObject(data).toString());
    }

    private static String encode(Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return out.toString();
    }

    private static String request(String method, String url, Map<String, String> params, Map<String, String> headers,
            String contentType, String body) {
        String query = encode(params);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(query.isEmpty() ? url
                    : url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
                in.close();
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            Flog.e("HttpProxy", method + " " + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
