/*
 * Mutable holder with public fields for the game's order id and product id; neither is checked for
 * null.
 */
package com.kwai.sdk.subbus.pay.model;

/**
 * The game's order: its own order id and the product bought.
 */
public class KwaiPayInfo {
    public String orderId;
    public String productId;

    public KwaiPayInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }
}
