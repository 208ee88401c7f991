/*
 * Fills list rows for auctions the user takes part in: the owner's avatar and name, the time left
 * or the final status, and an icon for the user's standing. BaseAuctionAdapter calls
 * bindViewHolder to find a row's views and fillViewHolder to put one auction's data into them.
 * Rows are reused, so every branch below sets or clears each view.
 */
package com.calredor.hackthon.auction.auctions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.R;
import com.squareup.picasso.Picasso;
import com.calredor.framework.greenwood.api.fatwood.responses.Photo;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.utils.Utils;
import com.calredor.hackthon.auction.utils.picasso.CircleTransform;

public class IamInAuctionAdapter extends BaseAuctionAdapter<Auction> {

	public IamInAuctionAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutResId() {
		return R.layout.auction_item_in;
	}

	@Override
	protected void fillViewHolder(ViewHolder holder, Auction item) {
		User owner = item.getOwner();
		Photo photo = owner.getPhoto();
		// With no photo, any pending Picasso load for this reused ImageView is cancelled before
		// the default is set, so an earlier row's avatar can't land on it later.
		if (photo != null) {
			Picasso.with(getContext())
					.load(photo.getDefaultLink())
					.placeholder(R.drawable.ava_default_round)
					.transform(new CircleTransform())
					.into(holder.photo);
		} else {
			Picasso.with(getContext()).cancelRequest(holder.photo);
			holder.photo.setImageResource(R.drawable.ava_default_round);
		}
		holder.text1.setText(owner.getName());

		// FINISH is treated as finished here and in MineAuctionAdapter.
		boolean isFinished = (item.getAuctionStatus() == Auction.Status.FINISH);

		// finished auctions show their status instead of the time left
		holder.text2.setText(isFinished
				? Auction.Status.describe(getContext(), item.getAuctionStatus())
				: Utils.createHumanReadableTimeLeft(item.getExpired()));

		//chose image
		int statusRes;
		// WAIT gets the clock icon first. Finished gets no icon. Otherwise it shows smile when
		// this user is the last bidder and sad when not.
		if (item.getAuctionStatus() == Auction.Status.WAIT) {
			statusRes = R.drawable.ic_auc_clock;
		} else if (isFinished) {
			statusRes = 0;
		} else if (item.getIsLastBidder()) {
			statusRes = R.drawable.ic_auc_smile;
		} else {
			statusRes = R.drawable.ic_auc_sad;
		}

		// Zero means no icon. The view is hidden so a reused row doesn't keep an old icon.
		if (statusRes > 0) {
			holder.status.setImageResource(statusRes);
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, View convertView) {
		// In this layout text1 holds the owner's name and text2 the time or status.
		holder.photo = (ImageView) convertView.findViewById(R.id.auc_item_photo);
		holder.status = (ImageView) convertView.findViewById(R.id.auc_item_status);
		holder.text1 = (TextView) convertView.findViewById(R.id.auc_item_name);
		holder.text2 = (TextView) convertView.findViewById(R.id.auc_item_time);
	}
}
