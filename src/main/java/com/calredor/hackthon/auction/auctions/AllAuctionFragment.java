/*
 * The all-auctions tab: it requests the NEW list type and uses AllAuctionAdapter and its own
 * empty-list text.
 */
package com.calredor.hackthon.auction.auctions;

import com.elvelia.R;
import com.calredor.hackthon.auction.api.response.Auction;

public class AllAuctionFragment extends BaseAuctionFragment {

    @Override
    protected int getAuctionListType() {
        return Auction.Type.NEW;
    }

    @Override
    protected BaseAuctionAdapter createListViewAdapter() {
        return new AllAuctionAdapter(getActivity());
    }

    @Override
    protected int getEmptyStringResId() {
        return R.string.auction_empty_all;
    }

    /**
     * Overridden as a no-op, so participant update events do not refetch auctions in this list.
     */
    @Override
    protected void updateOneAuction(String auctionId) {
        //Do nothing
    }

    public static AllAuctionFragment newInstance() {
        return new AllAuctionFragment();
    }
}
