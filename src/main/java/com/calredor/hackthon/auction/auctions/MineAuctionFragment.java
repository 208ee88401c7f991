package com.calredor.hackthon.auction.auctions;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.elvelia.R;

public class MineAuctionFragment extends BaseAuctionFragment implements View.OnClickListener {

	@Override
	protected BaseAuctionAdapter createListViewAdapter() {
		return new MineAuctionAdapter(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewStub stub = (ViewStub) view.findViewById(R.id.auction_list_btn_add_stub);
		// The add button exists only after the stub is inflated, so this must come before
		// findViewById.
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
		// List type for this tab, distinct from the 3 used by IamInAuctionFragment.
		return 2;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.auction_list_btn_add:
			// Started from the activity, not the fragment, so the result arrives in the activity's
			// onActivityResult with request code 5.
			getActivity().startActivityForResult(CreateAuctionActivity.createIntent(getActivity()), 5);
			break;

		default:
			break;
		}
	}

	public static MineAuctionFragment newInstance() {
		return new MineAuctionFragment();
	}
}
