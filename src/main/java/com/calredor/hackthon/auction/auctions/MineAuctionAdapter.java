/*
 * Fills list rows for the user's own auctions: the status text, then either the winner or the
 * participant count, and the time left. The base adapter calls bindViewHolder to find the views
 * and fillViewHolder for each auction.
 */
package com.calredor.hackthon.auction.auctions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvelia.R;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.utils.Utils;

public class MineAuctionAdapter extends BaseAuctionAdapter<Auction> {

	public MineAuctionAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutResId() {
		return R.layout.auction_item_mine;
	}

	@Override
	protected void fillViewHolder(ViewHolder holder, Auction item) {
		int status = item.getAuctionStatus();
		holder.text1.setText(Auction.Status.describe(getContext(), status));
		// A finished auction gets the last bidder's name formatted into the winner string. With no
		// bidder, the no-winner string is shown unformatted.
		if (status == Auction.Status.FINISH) {
			User lastBidder = item.getLastBidder();
			String msg = getContext()
					.getResources()
					.getString(lastBidder == null ? R.string.auc_item_winner_no : R.string.auc_item_winner);
			if (lastBidder != null) {
				msg = String.format(msg, lastBidder.getName());
			}
			holder.text2.setText(msg);
		} else {
			// An unfinished auction shows its participant count formatted into its string
			// resource.
			holder.text2.setText(String.format(getContext().getResources().getString(R.string.auc_item_participants_amount),
					item.getParticipantCount()));
		}
		holder.text3.setText(Utils.createHumanReadableTimeLeft(item.getExpired()));
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, View convertView) {
		// In this layout text1 to text3 map to status, count and time.
		holder.text1 = (TextView) convertView.findViewById(R.id.auc_item_status);
		holder.text2 = (TextView) convertView.findViewById(R.id.auc_item_count);
		holder.text3 = (TextView) convertView.findViewById(R.id.auc_item_time);
	}
}
