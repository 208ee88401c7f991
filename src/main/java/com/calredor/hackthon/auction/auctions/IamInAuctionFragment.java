package com.calredor.hackthon.auction.auctions;

import com.elvelia.R;

public class IamInAuctionFragment extends BaseAuctionFragment {

	@Override
	protected int getEmptyStringResId() {
		return R.string.auction_empty_in;
	}

	@Override
	protected int getAuctionListType() {
		// List type for this tab, distinct from the 2 used by MineAuctionFragment.
		return 3;
	}

	@Override
	protected BaseAuctionAdapter createListViewAdapter() {
		return new IamInAuctionAdapter(getActivity());
	}

	public static IamInAuctionFragment newInstance() {
		return new IamInAuctionFragment();
	}
}
