/*
 * Shows auctions in the all-auctions list: each row gets the owner's round avatar, the owner's
 * name, the description and the time left. Views are looked up once per inflated row in
 * bindViewHolder and filled on every bind in fillViewHolder; the status image is not bound.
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

public class AllAuctionAdapter extends BaseAuctionAdapter<Auction> {
    public AllAuctionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.auction_item_new;
    }

    @Override
    protected void fillViewHolder(ViewHolder holder, Auction item) {
        // The owner must be set, since its photo and name are read without a null check.
        User owner = item.getOwner();
        Photo photo = owner.getPhoto();
        if (photo != null) {
            // Picasso shows the round placeholder while loading and crops the loaded image to a
            // circle.
            Picasso.with(getContext())
                    .load(photo.getDefaultLink())
                    .placeholder(R.drawable.ava_default_round)
                    .transform(new CircleTransform())
                    .into(holder.photo);
        } else {
            // An explicit reset is needed because a recycled row may still show another owner's
            // avatar, or still be loading it.
            Picasso.with(getContext()).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.ava_default_round);
        }
        holder.text1.setText(owner.getName());
        holder.text2.setText(item.getDescription());
        // The time-left text is built from the expired value, which Auction reports as 0 when
        // absent.
        holder.text3.setText(Utils.createHumanReadableTimeLeft(item.getExpired()));
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, View view) {
        holder.photo = (ImageView)view.findViewById(R.id.auc_item_photo);
        holder.text1 = (TextView)view.findViewById(R.id.auc_item_name);
        holder.text2 = (TextView)view.findViewById(R.id.auc_item_description);
        holder.text3 = (TextView)view.findViewById(R.id.auc_item_time);
    }
}
