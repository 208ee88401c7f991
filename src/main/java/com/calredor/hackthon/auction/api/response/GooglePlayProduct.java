/*
 * An in-app product offer with a store product id, a title, a numeric value and a best-value flag.
 */
package com.calredor.hackthon.auction.api.response;

public class GooglePlayProduct {
    private String title;
    private int value;
    private String productId;
    private Boolean isBest;

    public GooglePlayProduct(String productId, String title, int value, boolean isBest) {
        this.productId = productId;
        this.title = title;
        this.value = value;
        this.isBest = isBest;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public boolean getIsBestValue() {
        return isBest != null ? isBest : false;
    }

    /**
     * Builds a new zero-length array on each call, so SessionResponse can hand out an empty array
     * instead of null.
     */
    public static GooglePlayProduct[] createEmptyProductList() {
        return new GooglePlayProduct[]{};
    }
}
