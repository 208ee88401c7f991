/*
 * An auction together with its participant list, as returned when one auction is fetched by id.
 */
package com.calredor.hackthon.auction.api.response;

import java.util.ArrayList;
import java.util.List;

public class AuctionWithUsers extends Auction {
    private ArrayList<User> participants = new ArrayList<>();

    public List<User> getUsers() {
        return participants;
    }
}
