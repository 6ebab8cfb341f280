// Stand-in for the all-in host: null and emptiness checks.
package com.kwai.opensdk.allin.internal.utils;

public class NoneUtil {
    public static boolean isValidString(String value) {
        return value != null && value.length() > 0;
    }
}
