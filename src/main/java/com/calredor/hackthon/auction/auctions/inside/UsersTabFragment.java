/*
 * Users tab of the auction screen: its list gets a UsersAdapter when the view is made, and each
 * auction passed to fillRoot becomes that adapter's data.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.elvelia.R;

/**
 * Users tab: the auction's participants, with accept and reject for the owner.
 */
public class UsersTabFragment extends BaseTabFragment {

    private UsersAdapter mUsersAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made in onViewCreated, which runs before onActivityCreated, so a pending auction filled
        // by the base class finds the adapter ready.
        mUsersAdapter = new UsersAdapter(getActivity());
        ((ListView) view.findViewById(R.id.users_list)).setAdapter(mUsersAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_auction_users;
    }

    @Override
    protected void fillRoot(View root, AuctionWithUsers auctionWithUsers) {
        mUsersAdapter.setData(auctionWithUsers);
    }

    /**
     * Selecting this tab needs no action.
     */
    @Override
    public void onTabSelected(int tabIndex) {
    }

    public static UsersTabFragment newInstance() {
        return new UsersTabFragment();
    }
}
