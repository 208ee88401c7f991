/*
 * Builds an auction.add call from a description, a start date and a waiting time, and expects a
 * Completed response.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.hackthon.auction.utils.Utils;

import java.util.Calendar;

public class AuctionCreateRequest extends FatwoodApiRequest<Completed> {

    /**
     * Three hours expressed in Utils.HOUR_IN_SECONDS units; the two-argument constructor uses it
     * when the caller gives no waiting time.
     */
    private static final long DEFAULT_TIME_FILTER = 3 * Utils.HOUR_IN_SECONDS;
    private String description;
    private long date;

    public AuctionCreateRequest(String description, Calendar date, long waitingTime) {
        this.description = description;
        // Divides the epoch milliseconds by Utils.MILLIS with long division, so any fraction is
        // dropped rather than rounded; a null date throws NullPointerException here.
        this.date = date.getTimeInMillis() / Utils.MILLIS;
        this.waitingTime = waitingTime;
    }

    public AuctionCreateRequest(String description, Calendar date) {
        this(description, date, DEFAULT_TIME_FILTER);
    }

    @Override
    public String getMethodName() {
        return "auction.add";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private long waitingTime;
}
