/*
 * Has the same fields and Completed response as AuctionAcceptRequest but names the method
 * auction.reject.
 */
package com.calredor.hackthon.auction.api.requests;

public class AuctionRejectRequest extends AuctionAcceptRequest {
    public AuctionRejectRequest(String auctionId, String userId) {
        super(auctionId, userId);
    }

    @Override
    public String getMethodName() {
        return "auction.reject";
    }
}
