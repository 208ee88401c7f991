/*
 * Builds an auction.accept call for one user in one auction and expects a Completed response;
 * AuctionRejectRequest reuses its two fields and its constructor and changes only the method name.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;

public class AuctionAcceptRequest extends FatwoodApiRequest<Completed> {

    public AuctionAcceptRequest(String auctionId, String userId) {
        this.auctionId = auctionId;
        this.userId = userId;
    }

    @Override
    public String getMethodName() {
        return "auction.accept";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private String auctionId;
    private String userId;

}
