/*
 * Backs the chat list with ChatMessage rows kept newest first in DataAdapter and read in reverse,
 * so a message added at the front of the data shows at the bottom of the list. Each row shows the
 * message text and the sender's avatar. The avatar URL comes from the IAvatarProvider and is
 * loaded round through Picasso, with a default round picture when there is none.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calredor.framework.greenwood.adapters.DataAdapter;
import com.calredor.hackthon.auction.api.response.ChatMessage;
import com.calredor.hackthon.auction.utils.picasso.CircleTransform;
import com.elvelia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Chat rows. The data is kept newest first, as the server pages it, and shown reversed, so the
 * oldest message is at the top.
 */
public class ChatAdapter extends DataAdapter<ChatMessage> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final IAvatarProvider mAvatarProvider;

    public ChatAdapter(Context context, IAvatarProvider avatarProvider) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAvatarProvider = avatarProvider;
    }

    /**
     * A linear scan over every stored message. Ids are compared with TextUtils.equals, so two null
     * ids also count as a match.
     */
    public boolean containsMessage(ChatMessage msg) {
        for (ChatMessage item : getData()) {
            if (TextUtils.equals(item.getMessageId(), msg.getMessageId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new message is the newest one.
     */
    @Override
    public void addItem(ChatMessage item) {
        addItemFirst(item);
    }

    /**
     * Messages newer than the newest one shown, newest first.
     */
    public void addItems(List<ChatMessage> items) {
        addItemsFirst(items);
    }

    @Override
    public ChatMessage getItem(int position) {
        // Reverses the index: with 5 messages, position 0 reads stored index 4, the oldest, and
        // position 4 reads index 0, the newest.
        return super.getItem(getCount() - 1 - position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated views and are only refilled below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item, parent, false);
        }
        ChatMessage message = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        String url = mAvatarProvider.provideAvatarUrl(message.getSenderId());
        if (TextUtils.isEmpty(url)) {
            // Cancels a load still pending on a recycled row, so an earlier sender's avatar cannot
            // land on it after the default is set.
            Picasso.with(mContext).cancelRequest(avatar);
            avatar.setImageResource(R.drawable.ava_default_round);
        } else {
            Picasso.with(mContext).load(url).placeholder(R.drawable.ava_default_round)
                    .transform(new CircleTransform()).into(avatar);
        }
        ((TextView) convertView.findViewById(R.id.chat_item_text)).setText(message.getText());
        return convertView;
    }

    public interface IAvatarProvider {
        String provideAvatarUrl(String userId);
    }
}
