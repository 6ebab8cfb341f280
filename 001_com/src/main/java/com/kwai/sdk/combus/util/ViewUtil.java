package com.kwai.sdk.combus.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the system display density.
 */
public class ViewUtil {
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5 =
        // 21.1, so 21 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
