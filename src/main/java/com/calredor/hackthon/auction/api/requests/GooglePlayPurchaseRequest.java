/*
 * Builds a googlePlay.purchase call that holds a product id and a purchase token and expects a
 * Completed response; the constructor takes the product id first and the token second.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;

public class GooglePlayPurchaseRequest extends FatwoodApiRequest<Completed> {
    public GooglePlayPurchaseRequest(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    @Override
    public String getMethodName() {
        return "googlePlay.purchase";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private String token;
    private String productId;
}
