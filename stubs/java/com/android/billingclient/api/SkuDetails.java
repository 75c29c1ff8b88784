// Stand-in for Play Billing's SkuDetails: the product asked for, with its type.
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
