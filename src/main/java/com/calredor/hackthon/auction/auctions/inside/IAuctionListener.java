/*
 * Callbacks for an auction tab: each auction update, each tab selection, and a canFillWithoutJoin
 * flag.
 */
package com.calredor.hackthon.auction.auctions.inside;

import com.calredor.hackthon.auction.api.response.AuctionWithUsers;

public interface IAuctionListener {
    public void onAuctionUpdated(AuctionWithUsers auction);
    public boolean canFillWithoutJoin();
    public void onTabSelected(int tabIndex);
}
