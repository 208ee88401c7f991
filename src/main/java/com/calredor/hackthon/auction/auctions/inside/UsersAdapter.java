/*
 * Lists an auction's participants as rows, each with a photo, a name and a short line of text, and
 * lets the owner accept or reject a participant while the auction waits. setData with the auction
 * stores it for getView, which reads its status, owner, last bidder and id on every row, so it
 * must be called before any row is bound. Accept and reject each send a request. On success,
 * accept hides that row's buttons and reject removes the user from the list. Tapping a photo
 * broadcasts the user through LocalBroadcastManager.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.calredor.hackthon.auction.api.requests.AuctionAcceptRequest;
import com.calredor.hackthon.auction.api.requests.AuctionRejectRequest;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.calredor.hackthon.auction.utils.picasso.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends BaseAdapter {
    /**
     * Never null; setData(List) clears and refills it, and a successful reject removes from it.
     */
    private ArrayList<User> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Toasts and image loads use the application context, which outlives any activity; only the
     * inflater uses the context passed in.
     */
    private Context mContext;
    private AuctionWithUsers mAuctionWithUsers;

    public UsersAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Always stores the auction but replaces the rows only when it has users: after an update with
     * a null or empty user list, 3 existing rows stay as they were.
     */
    public void setData(AuctionWithUsers auctionWithUsers) {
        mAuctionWithUsers = auctionWithUsers;
        List<User> sourceList = mAuctionWithUsers.getUsers();
        if (sourceList != null && !sourceList.isEmpty()) {
            setData(mAuctionWithUsers.getUsers());
        }
    }

    /**
     * Copies the given users into mList, so adding to or removing from the caller's list later
     * does not change the rows; null or empty data clears them.
     */
    public void setData(List<User> data) {
        mList.clear();
        if (data != null && !data.isEmpty()) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a deletion.
        return position;
    }

    /**
     * Kept as the row view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView description;
        Button accept;
        Button reject;
    }

    /**
     * Removes by position and refreshes the list.
     */
    private void deleteItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final User user = getItem(position);
        final String userId = user.getUserId();
        // A new row is inflated and its views looked up; a recycled row reuses the holder stored
        // as its tag at the end of the previous bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.user_item, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.user_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.user_item_name);
            holder.description = (TextView) convertView.findViewById(R.id.user_item_description);
            holder.accept = (Button) convertView.findViewById(R.id.user_item_btn_like);
            holder.reject = (Button) convertView.findViewById(R.id.user_item_btn_dislike);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, so a recycled row acts for the user it now shows.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.ACTION_SHOW);
                intent.putExtra(ProfileActivity.EXTRA_USER_PROFILE, user);
                // Sent as a local broadcast with the user as an extra, so only receivers in this
                // app get it.
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
            }
        });

        holder.name.setText(user.getName());

        CharSequence description = user.getCity();
        CharSequence about = user.getAbout();
        // About takes precedence over city: a user with both shows about, and one with only a city
        // shows the city.
        if (!TextUtils.isEmpty(about)) {
            description = about;
        }

        // Reset on every bind because a recycled row may carry the previous user's visibility;
        // shown only when about or city has text.
        holder.description.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(description)) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        }

        // For any status other than WAIT, the last bidder's row shows the top-bid text instead of
        // about or city.
        switch (mAuctionWithUsers.getAuctionStatus()) {
            case Auction.Status.WAIT:
                break;
            default:
                User lastBidder = mAuctionWithUsers.getLastBidder();
                if (lastBidder != null && TextUtils.equals(lastBidder.getUserId(), userId)) {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(R.string.user_item_top_bid);
                }
                break;

        }


        // The row's button views are captured for the accept callback, which hides both on
        // success.
        final View btnAccept = holder.accept;
        final View btnReject = holder.reject;
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the auction id from mAuctionWithUsers at click time and uses the user id
                // captured at bind time.
                new AuctionAcceptRequest(mAuctionWithUsers.getAuctionId(), userId).setListener(new IApiListener<Completed>() {
                    @Override
                    public void onSuccess(Completed response) {

                        Toast.makeText(mContext, R.string.auc_info_toast_user_accepted, Toast.LENGTH_SHORT).show();
                        btnAccept.setVisibility(View.GONE);
                        btnReject.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ApiError error) {
                        Toast.makeText(mContext, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEnd() {

                    }
                }).exec();
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AuctionRejectRequest(mAuctionWithUsers.getAuctionId(), userId).setListener(new IApiListener<Completed>() {
                    @Override
                    public void onSuccess(Completed response) {

                        Toast.makeText(mContext, R.string.auc_info_toast_user_rejected, Toast.LENGTH_SHORT).show();
                        // Removes the row locally without reloading the list from the server. The
                        // row is looked up by user now: rows may have moved since this one was bound.
                        for (int i = mList.size() - 1; i >= 0; i--) {
                            if (TextUtils.equals(mList.get(i).getUserId(), userId)) {
                                deleteItem(i);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        Toast.makeText(mContext, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEnd() {

                    }
                }).exec();
            }
        });

        final Photo photo = user.getPhoto();
        if (photo != null) {
            // Loaded with a circle transform, with the round default as placeholder.
            Picasso.with(mContext)
                    .load(photo.getDefaultLink())
                    .placeholder(R.drawable.ava_default_round)
                    .transform(new CircleTransform())
                    .into(holder.photo);
        } else {
            // With no photo, any pending load for this recycled view is cancelled so it cannot
            // overwrite the default avatar set next.
            Picasso.with(mContext).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.ava_default_round);
        }

        Profile profile = App.getProfile();

        // Buttons appear only when the viewer owns the auction, the auction status is WAIT and this
        // participant's status is 1.
        boolean isOwned = TextUtils.equals(profile.getUserId(), mAuctionWithUsers.getOwner().getUserId())
                && mAuctionWithUsers.getAuctionStatus() == Auction.Status.WAIT
                && user.getParticipantStatus() == 1;

        // Both buttons get their visibility on every bind, so a recycled row does not keep another
        // user's buttons.
        holder.reject.setVisibility(isOwned ? View.VISIBLE : View.GONE);
        holder.accept.setVisibility(isOwned ? View.VISIBLE : View.GONE);

        // Stored last, for reuse when this view comes back as convertView.
        convertView.setTag(holder);
        return convertView;
    }
}
