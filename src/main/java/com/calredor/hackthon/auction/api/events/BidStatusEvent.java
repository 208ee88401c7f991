/*
 * An API event named bid.status that carries an auction id, a balance and a status code; onEvent
 * has no body, so the event only hands these values to whoever reads it.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;

public class BidStatusEvent extends ApiEvent {
    public static final String EVENT_NAME = "bid.status";
    /**
     * Codes to compare getStatus against: OK is 1 and BAD is 2, and any other value matches
     * neither.
     */
    public static class Status {
        public static final int OK = 1;
        public static final int BAD = 2;
    }

    private String auctionId;
    private int balance;
    private int status;

    @Override
    public void onEvent() {
    }

    public String getAuctionId() {
        return auctionId;
    }

    public int getBalance() {
        return balance;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }


}
