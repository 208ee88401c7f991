/*
 * Lists the user's own auctions and adds a button that opens the create-auction screen. The
 * overrides here give the base fragment its list type, its empty-state text and a
 * MineAuctionAdapter.
 */
package com.calredor.hackthon.auction.auctions;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;

public class MineAuctionFragment extends BaseAuctionFragment implements View.OnClickListener {

	@Override
	protected BaseAuctionAdapter createListViewAdapter() {
		return new MineAuctionAdapter(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The add button lives in a ViewStub that is inflated only for this list. The button can
		// be found only after inflate() replaces the stub in the view tree.
		ViewStub stub = (ViewStub) view.findViewById(R.id.auction_list_btn_add_stub);
		stub.inflate();
		Button addBtn = (Button) view.findViewById(R.id.auction_list_btn_add);
		addBtn.setOnClickListener(this);
	}

	@Override
	protected int getEmptyStringResId() {
		return R.string.auction_empty_mine;
	}

	@Override
	protected int getAuctionListType() {
		return Auction.Type.MINE;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.auction_list_btn_add:
			// Started from the activity, not the fragment, so the result arrives in the activity's
			// onActivityResult with ProfileActivity.REQUEST_CODE.
			getActivity().startActivityForResult(CreateAuctionActivity.createIntent(getActivity()), ProfileActivity.REQUEST_CODE);
			break;

		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

	public static MineAuctionFragment newInstance() {
		return new MineAuctionFragment();
	}
}
