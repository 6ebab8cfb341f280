/*
 * Public non-final statics, so a host can change any size or colour before the widgets read them;
 * the colours are ARGB ints.
 */
package com.unionpay.sdk.core.config;

/** Sizes (pixels) and colours shared by the widgets. */
public final class Dimens {
	public static int titleBarHeight = 96;
	public static int titleBarColor = 0xFF2D7BD5;
	public static int titleWidth = 480;
	public static int badgeMargin = 20;
	public static int arrowWidth = 16;
	public static int arrowHeight = 28;
	public static int arrowColor = 0xFFFFFFFF;
	public static int rightArrowWidth = 22;
	public static int rightIconSize = 40;
	public static int itemMargin = 20;

	private Dimens() {
	}
}
