/*
 * Public non-final statics that a host can overwrite before the form reads them; each secondary or
 * embedded title has a separate default text field beside it.
 */
package com.unionpay.sdk.core.res.strings;

/** Texts of the pay form. The secondary and embedded titles are null until the host names them. */
public final class UiStrings {
	public static String cardTitle = "Bank card";
	public static String cardLabel = "Enter your card details";
	public static String simpleTitle = "Quick pay";
	public static String simpleLabel = "Enter the code";
	public static String secondaryTitle = null;
	public static String secondaryDefaultTitle = "Other card";
	public static String embeddedCardTitle = null;
	public static String embeddedCardDefaultTitle = "Saved card";
	public static String extraTitle = "More ways";
	public static String footerTitle = "Pay with";

	private UiStrings() {
	}
}
