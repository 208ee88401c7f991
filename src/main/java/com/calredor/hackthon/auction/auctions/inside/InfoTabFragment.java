/*
 * Fills the auction's info tab with the owner's photo, the description, the date and one action
 * button. fillRoot does all the work on each call. The button starts hidden and becomes Join or
 * Bid only for a viewer who is not the owner, depending on the auction status and the viewer's
 * place in it. Each click sends one request, and a success hides the button again until fillRoot
 * next runs.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.R;
import com.squareup.picasso.Picasso;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.framework.greenwood.api.fatwood.responses.Photo;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.requests.AuctionBidRequest;
import com.calredor.hackthon.auction.api.requests.AuctionJoinRequest;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InfoTabFragment extends BaseTabFragment {

    /**
     * Looked up anew in each fillRoot; showActionButton uses it, so it is only usable after the
     * first fillRoot.
     */
    private Button mActionButton;

    @Override
    protected void fillRoot(View root, final AuctionWithUsers auctionWithUsers) {
        ImageView ava = (ImageView) root.findViewById(R.id.auc_info_photo);
        // owner must be non-null, since its photo and id are read without a check.
        final User owner = auctionWithUsers.getOwner();
        Photo photo = owner.getPhoto();
        if (photo != null) {
            Point screenSize = Utils.getScreenSize(getActivity());
            // Resized to a square as wide as the screen, for example 1080 by 1080 on a
            // 1080-pixel-wide display, then center-cropped; the default avatar shows while it
            // loads.
            Picasso.with(getActivity()).load(photo.getDefaultLink()).placeholder(R.drawable.ava_default).resize(screenSize.x, screenSize.x).centerCrop().into(ava);
        } else {
            ava.setImageResource(R.drawable.ava_default);
        }

        TextView description = (TextView) root.findViewById(R.id.auc_info_about);
        description.setText(auctionWithUsers.getDescription());

        TextView dateTime = (TextView) root.findViewById(R.id.auc_info_date);
        // The stored date is scaled by Utils.MILLIS before it is turned into readable text.
        dateTime.setText(Utils.createHumanReadableDate(auctionWithUsers.getDate() * Utils.MILLIS));

        mActionButton = (Button) root.findViewById(R.id.auc_info_btn_action);
        // The profile's user id decides ownership, membership and the last-bidder check below.
        final Profile profile = App.getProfile();

        // Hidden by default. The owner, and any status other than WAIT or PROCESS, never get a
        // visible button.
        showActionButton(false);

        if (!TextUtils.equals(profile.getUserId(), owner.getUserId())) {
            User lastBidder = auctionWithUsers.getLastBidder();
            List<User> users = auctionWithUsers.getUsers();
            // A missing user list counts as no members, so the viewer is treated as not joined.
            if (users == null) users = new ArrayList<>();
            // found becomes true when the viewer's id appears among the auction's users.
            boolean found = false;
            for (User user : users) {
                if (TextUtils.equals(profile.getUserId(), user.getUserId())) {
                    found = true;
                    break;
                }
            }

            switch (auctionWithUsers.getAuctionStatus()) {
                case Auction.Status.WAIT:
                    // Join is offered only to a viewer not yet listed among the users; a listed
                    // viewer sees no button while the auction waits.
                    if (!found) {
                        mActionButton.setText(R.string.auc_info_btn_action_join);
                        showActionButton(true);
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the auction id captured when this fillRoot ran.
                                new AuctionJoinRequest(auctionWithUsers.getAuctionId()).setListener(new IApiListener<Completed>() {
                                    @Override
                                    public void onSuccess(Completed response) {
                                        // The button is hidden before the attach check, so it is
                                        // hidden even when the toast is skipped.
                                        showActionButton(false);
                                        Activity activity = getActivity();
                                        if (activity != null && isAdded()) {
                                            Toast.makeText(activity,
                                                    R.string.auc_info_toast_joined_ok,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        Activity activity = getActivity();
                                        // Skipped once detached, as on success.
                                        if (activity != null && isAdded()) {
                                            Toast.makeText(activity,
                                                    error.getDescription(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onEnd() {

                                    }
                                }).exec();
                            }
                        });

                    }
                    break;
                case Auction.Status.PROCESS:
                    // Bid is offered when nobody has bid yet or the last bid is someone else's, so
                    // the current top bidder gets no button.
                    if (lastBidder == null || !TextUtils.equals(lastBidder.getUserId(), profile.getUserId())) {
                        mActionButton.setText(R.string.auc_info_btn_action_bid);
                        showActionButton(true);
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AuctionBidRequest(auctionWithUsers.getAuctionId()).setListener(new IApiListener<Completed>() {
                                    @Override
                                    public void onSuccess(Completed response) {
                                        // A successful bid only hides the button; no toast is
                                        // shown.
                                        showActionButton(false);
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        Activity activity = getActivity();
                                        // Skipped once detached, as on success.
                                        if (activity != null && isAdded()) {
                                            Toast.makeText(activity,
                                                    error.getDescription(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onEnd() {

                                    }
                                }).exec();
                            }
                        });
                    }
                    break;
            }
        }

    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    private void showActionButton(boolean show) {
        mActionButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_auction_info;
    }

    /**
     * Switching tabs needs no work on this tab.
     */
    @Override
    public void onTabSelected(int tabIndex) {

    }

    /**
     * Arguments stay empty; content comes through fillRoot.
     */
    public static InfoTabFragment newInstance() {
        InfoTabFragment fragment = new InfoTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always true, whatever the auction or viewer.
     */
    @Override
    public boolean canFillWithoutJoin() {
        return true;
    }
}
