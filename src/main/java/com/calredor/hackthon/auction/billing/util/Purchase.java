/*
 * Parses a purchase's JSON once in the constructor and keeps four of its fields as final strings
 * that the getters read back; nothing else is kept or checked.
 */
package com.calredor.hackthon.auction.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play in-app purchase, read from the INAPP_PURCHASE_DATA JSON that the Play Store gives
 * with a purchase result.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * Throws JSONException when the text is not a JSON object. A key that is absent gives an empty
     * string through optString rather than null, so the getters never return null.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * The product id of the bought item.
     */
    public String getSku() {
        return mSku;
    }

    /**
     * The purchase token that the server checks and that consumes the purchase.
     */
    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
