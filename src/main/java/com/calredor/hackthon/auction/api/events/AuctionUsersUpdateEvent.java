/*
 * An API event named auction.change that carries one auction id; its onEvent has no body, so
 * delivering it triggers no action of its own here.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;

public class AuctionUsersUpdateEvent extends ApiEvent {
    public static final String EVENT_NAME = "auction.change";
    private String auctionId;

    @Override
    public void onEvent() {
    }

    public String getAuctionId() {
        return auctionId;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
