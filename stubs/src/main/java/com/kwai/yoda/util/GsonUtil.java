// Stand-in for the web container host's JSON helper, on Gson: unreadable JSON gives null.
package com.kwai.yoda.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
