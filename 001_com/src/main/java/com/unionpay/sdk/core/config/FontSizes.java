/*
 * Public non-final static that the host may change before the widgets read it.
 */
package com.unionpay.sdk.core.config;

/** Text sizes in sp. */
public final class FontSizes {
	public static float inputTextSize = 16;

	private FontSizes() {
	}
}
