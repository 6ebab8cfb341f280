// Stand-in for the skywalker text helpers.
package com.kwai.middleware.skywalker.utils;

public final class TextUtils {
    private TextUtils() {
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
