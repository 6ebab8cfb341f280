// Stand-in for the azeroth array helpers.
package com.kwai.middleware.azeroth.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
