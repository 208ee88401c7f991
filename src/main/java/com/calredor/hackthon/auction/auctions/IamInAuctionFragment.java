/*
 * Shows the list of auctions the user takes part in, giving the base fragment its list type, its
 * empty-state text and an IamInAuctionAdapter for the rows.
 */
package com.calredor.hackthon.auction.auctions;

import com.calredor.hackthon.auction.api.response.Auction;
import com.elvelia.R;

public class IamInAuctionFragment extends BaseAuctionFragment {

	@Override
	protected int getEmptyStringResId() {
		return R.string.auction_empty_in;
	}

	@Override
	protected int getAuctionListType() {
		return Auction.Type.I_AM_IN;
	}

	@Override
	protected BaseAuctionAdapter createListViewAdapter() {
		return new IamInAuctionAdapter(getActivity());
	}

	public static IamInAuctionFragment newInstance() {
		return new IamInAuctionFragment();
	}
}
