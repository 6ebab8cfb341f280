// Stand-in for the all-in host: reading key=value asset files and the device form.
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AllInSdkUtil {
    /** The file's key=value lines, or null when the assets hold no such file. */
    public static Map<String, String> getAssetConfigLines(Context context, String fileName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            Map<String, String> map = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith("#")) {
                    map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            return map;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
