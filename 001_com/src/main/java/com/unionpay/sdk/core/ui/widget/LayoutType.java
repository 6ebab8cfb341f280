/*
 * Declares distinct powers of two that FooterBar tests with a bitwise AND, so modes combine with
 * OR; for example, CARD | SIMPLE is 5.
 */
package com.unionpay.sdk.core.ui.widget;

/** Form modes as bits, so a set of modes fits in one flags value. DEFAULT is no mode. */
public final class LayoutType {
    public static final int DEFAULT = 0;
    public static final int CARD = 1;
    public static final int SECONDARY = 1 << 1;
    public static final int SIMPLE = 1 << 2;
    public static final int EMBEDDED_CARD = 1 << 3;
    public static final int EXTRA = 1 << 4;

    private LayoutType() {
    }
}
