/*
 * Builds an auction.join call that holds only the auction id and expects a Completed response;
 * unlike the accept and reject requests, it holds no user id.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;

public class AuctionJoinRequest extends FatwoodApiRequest<Completed> {

    public AuctionJoinRequest(String auctionId) {
        this.auctionId = auctionId;
    }

    @Override
    public String getMethodName() {
        return "auction.join";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private String auctionId;
}
