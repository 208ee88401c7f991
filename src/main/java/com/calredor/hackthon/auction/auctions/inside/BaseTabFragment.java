/*
 * Base of the auction tabs: it registers with the host activity's IAuctionHolder from onAttach to
 * onDetach, and hands each auction it receives to the subclass's fillRoot along with the root
 * view. An auction that arrives while there is no view is held and then filled in from
 * onActivityCreated. Subclasses supply only the layout and the fill step.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.base.BaseSupportFragment;

/**
 * A tab of the auction screen: it listens to the activity's IAuctionHolder while attached and
 * fills its view with each auction it is given.
 */
public abstract class BaseTabFragment extends BaseSupportFragment implements IAuctionListener {

    /**
     * An auction that came before the view was made; it is filled in once the view exists.
     */
    private AuctionWithUsers mPendingAuction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((IAuctionHolder) activity).addAuctionUpdateListener(this);
    }

    @Override
    public void onDetach() {
        ((IAuctionHolder) getActivity()).removeAuctionUpdateListener(this);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Runs after the subclass's onViewCreated, so its views are ready for fillRoot.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPendingAuction != null) {
            // Cleared before filling, so the held auction is used once and a later
            // onActivityCreated does not fill it again.
            AuctionWithUsers auction = mPendingAuction;
            mPendingAuction = null;
            fillRoot(getView(), auction);
        }
    }

    @Override
    public void onAuctionUpdated(AuctionWithUsers auction) {
        if (getView() != null) {
            fillRoot(getView(), auction);
        } else {
            // Only the latest auction is held; an earlier pending one is overwritten.
            mPendingAuction = auction;
        }
    }

    @Override
    public boolean canFillWithoutJoin() {
        return false;
    }

    protected abstract int getLayoutResId();

    protected abstract void fillRoot(View root, AuctionWithUsers auctionWithUsers);
}
