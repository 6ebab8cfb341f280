/*
 * Static, non-instantiable helper for screen-density conversion.
 */
package com.unionpay.mobile.android.utils;

import android.content.Context;

public final class DisplayUtils {
	private DisplayUtils() {
	}

	/** Converts density-independent pixels to pixels for the context's screen. */
	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 10 dip at density 2.625 is 26.25, plus
		// 0.5 gives 26.75, cast to 26.
		return (int) (dip * density + 0.5f);
	}
}
