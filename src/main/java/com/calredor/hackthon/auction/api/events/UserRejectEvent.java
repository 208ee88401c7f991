/*
 * An API event named participant.reject that carries the id of one auction; its onEvent has no
 * body, so it causes no action here.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;

public class UserRejectEvent extends ApiEvent {
    public static final String EVENT_NAME = "participant.reject";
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
