/*
 * One page of auctions returned by a list request. Items starts as an empty list, and the list
 * screen treats an empty page as the end of data.
 */
package com.calredor.hackthon.auction.api.response;

import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AuctionListResponse extends FatwoodApiResponse {
    private int count;
    private ArrayList<Auction> items = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<Auction> getItems() {
        return items;
    }
}
