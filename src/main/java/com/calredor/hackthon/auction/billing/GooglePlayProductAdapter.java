/*
 * Turns a list of Google Play products into rows with a buy control, using a different layout for
 * products flagged as best value. The adapter keeps its own copy of the data and picks each row's
 * type from the product's flag. A tap on a row's buy view is forwarded to the registered listener
 * along with that row's product.
 */
package com.calredor.hackthon.auction.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvelia.R;
import com.calredor.hackthon.auction.api.response.GooglePlayProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayProductAdapter<T extends GooglePlayProduct> extends BaseAdapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_BEST = 1;
    private static final int TYPES_COUNT = 2;

    private IProductChosenListener mProductChosenListener;

    private List<T> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public GooglePlayProductAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnProductChosenListener(IProductChosenListener listener) {
        mProductChosenListener = listener;
    }

    /**
     * A null or empty list leaves the adapter empty. Either way, observers are told that the data
     * changed.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Arrays.asList throws NullPointerException on a null array, so unlike the list overload this
     * one needs a non-null argument.
     */
    public void setData(T[] data) {
        setData(Arrays.asList(data));
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Row type is 1 for best-value products and 0 otherwise. Both values must stay below
        // getViewTypeCount, which is 2.
        return getItem(position).getIsBestValue() ? TYPE_BEST : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T product = getItem(position);
        int itemViewType = getItemViewType(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(getLayoutResId(itemViewType), parent, false);

            // Best-value rows show the title in a separate TextView, while normal rows write it
            // onto the Button itself. Both layouts use the same id for the clickable view.
            if (itemViewType == TYPE_BEST) {
                vh.textViewButtonTitle = (TextView) convertView.findViewById(R.id.gp_product_button_buy_title);
                vh.buttonBuy = null;
            } else {
                vh.textViewButtonTitle = null;
                vh.buttonBuy = (Button) convertView.findViewById(R.id.gp_product_button_buy);
            }

            vh.viewButtonBuy = convertView.findViewById(R.id.gp_product_button_buy);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every call, including for a reused row, so a tap reports the
        // product currently bound to this position.
        vh.viewButtonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductChosenListener != null) {
                    mProductChosenListener.onGooglePlayProductChosen(product);
                }
            }
        });

        if (itemViewType == TYPE_BEST) {
            vh.textViewButtonTitle.setText(product.getTitle());
        } else {
            vh.buttonBuy.setText(product.getTitle());
        }

        // Stored so that a later call receiving this view as convertView can get its holder back.
        convertView.setTag(vh);

        return convertView;
    }

    private int getLayoutResId(int type) {
        // Falls back to 0 for an unknown type. getItemViewType only produces 0 or 1.
        int resId = 0;
        switch (type) {
            case TYPE_NORMAL:
                resId = R.layout.list_item_gp_product;
                break;
            case TYPE_BEST:
                resId = R.layout.list_item_gp_product_best;
                break;
        }
        return resId;
    }

    interface IProductChosenListener {
        void onGooglePlayProductChosen(GooglePlayProduct product);
    }

    class ViewHolder {
        TextView textViewButtonTitle;
        TextView textViewDescription;
        Button buttonBuy;
        View viewButtonBuy;
    }
}
