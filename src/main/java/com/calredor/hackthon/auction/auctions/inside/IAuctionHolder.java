/*
 * Lets tab fragments subscribe to and unsubscribe from auction updates.
 */
package com.calredor.hackthon.auction.auctions.inside;

public interface IAuctionHolder {

    public void addAuctionUpdateListener(IAuctionListener listener);

    public void removeAuctionUpdateListener(IAuctionListener auctionListener);

}
