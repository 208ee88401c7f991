package com.calredor.hackthon.auction.billing.util;

import com.calredor.framework.greenwood.utils.JsonUtils;

/**
 * Purchase payload. toString returns its JSON form through JsonUtils.
 */
public class DeveloperPayload {
    public String uid;
    public String sku;
    public int codeVersion;
    public String source;
    /**
     * Taken from Object.hashCode at construction, so payloads with equal fields usually differ
     * here.
     */
    private final int hash = this.hashCode();

    /**
     * @param uid          - Profile.uid in current app
     * @param sku          - Google Play purchase product id
     * @param caller_class - caller class-name
     */
    public DeveloperPayload(String uid, String sku, String caller_class) {
        this.uid = uid;
        // Every payload carries this same fixed value.
        this.codeVersion = 10001005;
        this.sku = sku;
        this.source = caller_class;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
