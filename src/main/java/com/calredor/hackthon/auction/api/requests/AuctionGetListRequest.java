/*
 * Builds an auction.getList call for one page of auctions of a given type and expects an
 * AuctionListResponse.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.hackthon.auction.api.response.AuctionListResponse;

public class AuctionGetListRequest extends FatwoodApiRequest<AuctionListResponse> {

    public AuctionGetListRequest(int type, int limit) {
        this.limit = limit;
        this.type = type;
    }

    /**
     * Pages forward: after is set and before stays null. The argument order (type, limit, after)
     * differs from the before variant, which keeps the two overloads with one String apart.
     */
    public AuctionGetListRequest(int type, int limit, String after) {
        this.type = type;
        this.after = after;
        this.limit = limit;
    }

    /**
     * Pages backward: before is set and after stays null.
     */
    public AuctionGetListRequest(int type, String before, int limit) {
        this.type = type;
        this.before = before;
        this.limit = limit;
    }

    @Override
    public String getMethodName() {
        return "auction.getList";
    }

    @Override
    public Class<AuctionListResponse> getResponseClass() {
        return AuctionListResponse.class;
    }

    private int type;
    private String after;
    private String before;
    /**
     * Boxed, though every constructor assigns it from an int, so it is never null after
     * construction.
     */
    private Integer limit;
}
