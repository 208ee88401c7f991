/*
 * Builds a message.getList call for one auction's chat messages, with a page size and optional
 * after and before cursors, and expects a MessageGetListResponse.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.hackthon.auction.api.response.MessageGetListResponse;

public class MessageGetListRequest extends FatwoodApiRequest<MessageGetListResponse> {
    /**
     * Sets both cursors at once, bounding the page on both sides.
     */
    public MessageGetListRequest(String auction, String after, String before, int limit) {
        this.auction = auction;
        this.after = after;
        this.before = before;
        this.limit = limit;
    }

    /**
     * Overloads are told apart by position: limit before the String means an after cursor, and
     * limit after it means a before cursor, as in AuctionGetListRequest.
     */
    public MessageGetListRequest(String auction, int limit, String after) {
        this.auction = auction;
        this.after = after;
        this.limit = limit;
    }

    public MessageGetListRequest(String auction, String before, int limit) {
        this.auction = auction;
        this.before = before;
        this.limit = limit;
    }

    /**
     * No cursor is set: after and before both stay null.
     */
    public MessageGetListRequest(String auction, int limit) {
        this.auction = auction;
        this.limit = limit;
    }

    @Override
    public String getMethodName() {
        return "message.getList";
    }

    @Override
    public Class<MessageGetListResponse> getResponseClass() {
        return MessageGetListResponse.class;
    }


    private String after;
    private String before;
    private String auction;
    /**
     * A plain int here, unlike the boxed limit in AuctionGetListRequest; every constructor assigns
     * it.
     */
    private int limit;
}
