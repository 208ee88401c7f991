/*
 * Builds an auction.get call that fetches one auction by id and expects an AuctionWithUsers
 * response; the constructor stores the id in a field named id rather than auctionId.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;

public class AuctionGetRequest extends FatwoodApiRequest<AuctionWithUsers> {
    public AuctionGetRequest(String auctionId) {
        this.id = auctionId;
    }

    @Override
    public String getMethodName() {
        return "auction.get";
    }


    @Override
    public Class<AuctionWithUsers> getResponseClass() {
        return AuctionWithUsers.class;
    }

    private String id;
}
