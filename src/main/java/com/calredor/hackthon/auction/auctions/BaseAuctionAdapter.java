/*
 * Base list adapter for auction rows, built on DataAdapter. getView inflates a row or reuses one
 * and keeps a ViewHolder in the row's tag. The layout choice, the view lookup and the filling are
 * left to subclasses. A row tap is passed to the Context when it implements
 * IAuctionSelectedListener, and updateItem swaps in a fresh copy of an auction matched by id.
 */
package com.calredor.hackthon.auction.auctions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calredor.framework.greenwood.adapters.DataAdapter;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.hackthon.auction.api.response.Auction;

import java.util.List;

public abstract class BaseAuctionAdapter<T extends Auction> extends DataAdapter<T> {
    private LayoutInflater mInflater;
    private Context mContext;
    private IAuctionSelectedListener mAuctionSelectedListener;

    public BaseAuctionAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The application context is kept for later work such as image loading, while the inflater
        // comes from the given context.
        mContext = context.getApplicationContext();
        // Without a listener, taps are ignored and only an error is logged.
        if (context instanceof IAuctionSelectedListener) {
            mAuctionSelectedListener = (IAuctionSelectedListener)context;
        } else {
            Debug.error("BaseAuctionAdapter:: ", "no listener found for auction selection");
        }
    }


    protected Context getContext() {
        return mContext;
    }

    @Override
    public void addItem(T item) {
        super.addItemLast(item);
    }

    public void addItems(List<T> data) {
        super.addData(data);
    }


    @Override
    public T getItem(int position) {
        // Positions at or past the count give null instead of reaching the base adapter.
        return position >= getCount() ? null : super.getItem(position);
    }

    /**
     * Linear scan by auction id. Only the first match is replaced, and nothing changes when no
     * item has that id.
     */
    public void updateItem(T updatedItem) {
        /**
         * Ищем итем по id.
         * Если итем есть, то заменяем его переданным
         */
        final String id = updatedItem.getAuctionId();
        int position = 0;
        while (position < getCount()) {
            T currentItem = getItem(position);
            if (TextUtils.equals(currentItem.getAuctionId(), id)) {
                replaceItem(currentItem, updatedItem, true);
                break;
            }
            position++;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T currentAuction = getItem(position);
        final String auctionId = currentAuction.getAuctionId();

        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; a reused row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(getItemLayoutResId(), parent, false);
            bindViewHolder(viewHolder, convertView);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The listener is set again on each bind, so a reused row reports the id of its current
        // auction.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuctionSelectedListener != null) {
                    mAuctionSelectedListener.onAuctionSelected(auctionId);
                }
            }
        });

        fillViewHolder(viewHolder, currentAuction);
        convertView.setTag(viewHolder);
        return convertView;
    }

    protected abstract void bindViewHolder(ViewHolder viewHolder, View convertView);

    protected abstract int getItemLayoutResId();

    protected abstract void fillViewHolder(ViewHolder viewHolder, T item);

    class ViewHolder {
        ImageView photo;
        ImageView status;
        TextView text1;
        TextView text2;
        TextView text3;
    }

    public static interface IAuctionSelectedListener {
        void onAuctionSelected(String id);
    }

}
