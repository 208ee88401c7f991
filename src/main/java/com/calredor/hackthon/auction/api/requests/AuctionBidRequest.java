/*
 * Builds an auction.bid call that holds only the auction id, with no amount or user id, and
 * expects a Completed response.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;

public class AuctionBidRequest extends FatwoodApiRequest<Completed> {

    public AuctionBidRequest(String auctionId) {
        this.auctionId = auctionId;
    }

    @Override
    public String getMethodName() {
        return "auction.bid";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private String auctionId;
}
