/*
 * Main screen activity. Once the signed-in base activity lets it proceed, it shows a ViewPager of
 * three auction list fragments titled from TAB_TITLES, plus the profile menu. A fragment reports a
 * tapped auction through IAuctionSelectedListener, and the activity opens that auction in
 * AuctionActivity for a result.
 */
package com.calredor.hackthon.auction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.calredor.hackthon.auction.auctions.AllAuctionFragment;
import com.calredor.hackthon.auction.auctions.BaseAuctionAdapter;
import com.calredor.hackthon.auction.auctions.IamInAuctionFragment;
import com.calredor.hackthon.auction.auctions.MineAuctionFragment;
import com.calredor.hackthon.auction.auctions.inside.AuctionActivity;
import com.calredor.hackthon.auction.auth.AuthorizedActivity;
import com.calredor.hackthon.auction.base.TitledPagerAdapter;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;

/**
 * Main screen: the new, mine and "I'm in" auction lists in tabs.
 */
public class AuctionsActivity extends AuthorizedActivity implements BaseAuctionAdapter.IAuctionSelectedListener {

    /**
     * The order matches getItem's positions: 0 is all auctions, 1 is mine, and 2 is the ones the
     * user is in.
     */
    private static final int[] TAB_TITLES = {R.string.auctions_tab_all, R.string.auctions_tab_mine, R.string.auctions_tab_in};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AuthorizedActivity's onCreate may already have finished this activity, in which case no
        // layout is built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_auctions);
        ViewPager pager = (ViewPager) findViewById(R.id.auctions_pager);
        pager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), this, TAB_TITLES) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AllAuctionFragment.newInstance();
                    case 1:
                        return MineAuctionFragment.newInstance();
                    // Position 2, and any position beyond it, falls to the default branch.
                    default:
                        return IamInAuctionFragment.newInstance();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateProfileMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onAuctionSelected(String id) {
        // Started for a result under ProfileActivity's request code, so the result comes back with
        // that code.
        startActivityForResult(AuctionActivity.createIntent(this, id), ProfileActivity.REQUEST_CODE);
    }
}
