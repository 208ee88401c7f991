/*
 * Turns incoming push messages and locally generated chat messages into system notifications, and
 * cancels them on request. Each message bundle is unpacked into a NotificationObject, filtered by
 * canNotify and posted by sendNotification, which first loads the sender's photo with Picasso on
 * the main thread when one exists. Activities bind with an auction id to mark that auction as on
 * screen; while bound, its notifications are suppressed, and binding also cancels a shown one. The
 * static helpers start the service with intents flagged as local and tagged with an action type,
 * which isLocalMessage and isCancelIntent read. Notification ids come from parsing an id string as
 * an integer.
 */
package com.calredor.hackthon.auction.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.elvelia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.gcm.GcmIntentService;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.AuctionsActivity;
import com.calredor.hackthon.auction.api.response.ChatMessage;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.auctions.inside.AuctionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationsService extends GcmIntentService {
    /**
     * Set by the static helpers; local messages skip the socket-connection check in onMessage.
     */
    private static final String IS_LOCAL_MESSAGE = "is_local_message";
    private static final String ARG_SENDER_ID = "sender_id";
    /**
     * A missing value is treated as notify by isCancelIntent.
     */
    private static final String ACTION_TYPE = "action_type";
    private static final int ACTION_TYPE_NOTIFY = 2;
    private static final int ACTION_TYPE_CANCEL = 1;
    /**
     * Ids used when the id string is null (-1) or not a whole number (-2), so all unparseable ids
     * share one slot and replace each other.
     */
    private static final int DEFAULT_NOTIFICATION_ID = -1;
    private static final int FALLBACK_NOTIFICATION_ID = -2;
    /**
     * Large icon side in pixels: 256 on Jelly Bean and later, 128 before.
     */
    private static final int NOTIFICATION_IMAGE_SIZE = 256;
    private static final int NOTIFICATION_IMAGE_SIZE_PRE_JB = 128;
    public static final String INTENT_BOUND_AUCTION_ID = "bound_auction";

    private NotificationManager mNotificationManager;
    private FatwoodRequestManager mRequestManager;

    class ImageSize {
        final int mWidth;
        final int mHeight;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public ImageSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Filled lazily by getNotificationIconImageSize and reused afterwards.
     */
    private ImageSize mImageSize;

    /**
     * A list rather than a set: binding the same auction twice adds it twice and each unbind
     * removes one entry, so it stays suppressed until both clients unbind.
     */
    private List<String> mBoundAuctionsIds = new ArrayList<>();

    /**
     * Picasso keeps only a weak reference to a target, so each sender photo target is held here
     * until its load ends.
     */
    private static final Set<Target> sPhotoTargets = new HashSet<>();


    /**
     * Fields are read from string extras; any missing key leaves its field null.
     */
    public static class NotificationObject {
        static final String OPEN_APP = "OPEN_APP";
        static final String OPEN_CHAT = "OPEN_CHAT";
        String receiverId;
        String text;
        String title;
        String type;
        String auctionId;
        User sender;

        public NotificationObject(Bundle extras) {
            if (extras != null) {
                unpackExtras(extras);
            }
        }

        void unpackExtras(Bundle extras) {
            receiverId = extras.getString("receiverId");
            text = extras.getString("text");
            title = extras.getString("title");
            type = extras.getString("type");
            auctionId = extras.getString("auctionId");
            if (extras.containsKey("sender")) {
                sender = JsonUtils.fromJson(extras.getString("sender"), User.class);
            }
        }

        /**
         * Title and sender are only stored when a sender is given; unpackExtras reads the sender
         * back with JsonUtils.fromJson, so this relies on User.toString yielding JSON.
         */
        static Bundle packExtras(String auctionId, String receiver, String text, User sender, String type) {
            Bundle extras = new Bundle();
            extras.putString("receiverId", receiver);
            extras.putString("text", text);
            extras.putString("type", type);
            extras.putString("auctionId", auctionId);
            if (sender != null) {
                extras.putString("title", sender.getNotificationTitle());
                extras.putString("sender", sender.toString());
            }
            return extras;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Used by canShowGcm to tell whether the socket connection is up.
        mRequestManager = FatwoodRequestManager.obtainRequestManager(getApplicationContext());
    }

    @Override
    protected void onMessage(Bundle extras) {
        NotificationObject msg = new NotificationObject(extras);

        //////////////
        // Локальные сообщения показываем всегда, а пришедшие из GCM — только если сокет не подключен.
        //////////////
        if (isLocalMessage(extras) || canShowGcm()) {
            // Both local and push messages still pass the same recipient and bound-auction filter.
            if (canNotify(msg)) {
                sendNotification(msg);
            }
        }
    }

    private boolean canShowGcm() {
        return mRequestManager.isConnected()==false;
    }

    @Override
    protected void onCancel(Bundle extras) {
        // The id is parsed the same way as when posting, so passing an auction id here cancels
        // that auction's notification.
        cancelNotification(getNotificationId(extras.getString(ARG_SENDER_ID)));
    }

    private void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

    /**
     * Fetched on first use and cached for the service's lifetime.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * OPEN_APP messages always pass; others need the receiver to be the signed-in user and the
     * auction not bound. Example: receiver "42", profile "42", auction "7" bound gives false; with
     * no stored profile only OPEN_APP passes; a null auction id counts as not bound.
     */
    private boolean canNotify(NotificationObject msg) {
        Profile profile = App.getProfile();
        boolean isForCurrentUser = profile != null && TextUtils.equals(msg.receiverId, profile.getUserId());

        boolean needShowNotification = msg.auctionId==null || mBoundAuctionsIds.contains(msg.auctionId)==false;

        boolean isAppOpen = msg.type != null && msg.type.equals(NotificationObject.OPEN_APP);

        return isAppOpen || (isForCurrentUser && needShowNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        String idFromIntent = getAuctionId(intent);
        if (idFromIntent != null) {
            // The cancel goes out as an intent to this service, clearing a notification shown
            // before the screen opened.
            mBoundAuctionsIds.add(getAuctionId(intent));
            cancelNotificationFromSender(getApplicationContext(), idFromIntent);
        }
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        String idFromIntent = getAuctionId(intent);
        if (idFromIntent != null) {
            // ArrayList.remove drops only the first matching entry.
            mBoundAuctionsIds.remove(getAuctionId(intent));
        }
        return super.onUnbind(intent);
    }

    private String getAuctionId(Intent intent) {
        String result = null;
        // Null is returned when the intent has no extras or lacks the key.
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(INTENT_BOUND_AUCTION_ID)) {
            result = extras.getString(INTENT_BOUND_AUCTION_ID);
        }
        return result;
    }


    private void sendNotification(final NotificationObject msg) {
        final NotificationManager notificationManager = getNotificationManager();
        final int priority = getPriority(msg);
        // Default lights, vibration and sound; auto-cancel removes the notification when tapped.
        int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setContentIntent(getPendingIntent(msg))
                .setPriority(priority)
                .setDefaults(defaults)
                .setAutoCancel(true);

        if (msg.sender != null && msg.sender.getPhoto() != null) {
            final ImageSize sizes = getNotificationIconImageSize();
            // The link is picked for the target size, then resize below scales the bitmap to
            // exactly 256 or 128 px square.
            final String uri = msg.sender.getPhoto().getSuitableLink(sizes.getHeight(), sizes.getWidth());

            // Picasso's into() must be called on the main thread, so the load is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The target is dropped from sPhotoTargets before posting so the
                            // static set does not keep it.
                            sPhotoTargets.remove(this);
                            builder.setLargeIcon(bitmap);
                            // With a sender photo, the notification is posted here, or without the
                            // photo in onBitmapFailed.
                            notificationManager.notify(
                                    getNotificationId(msg.auctionId),
                                    builder.build()
                            );
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            sPhotoTargets.remove(this);
                            notificationManager.notify(getNotificationId(msg.auctionId), builder.build());
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // Held strongly here until one of the callbacks removes it.
                    sPhotoTargets.add(target);
                    Picasso.with(getApplicationContext()).load(uri).resize(sizes.getWidth(), sizes.getHeight()).into(target);
                }
            });

        } else {

            // Using the auction id as notification id makes a newer message for the same auction
            // replace the older one.
            notificationManager.notify(
                    getNotificationId(msg.auctionId),
                    builder.build()
            );

        }
    }

    private int getPriority(NotificationObject msg) {
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        // Only OPEN_CHAT raises priority to high; every other type uses default.
        if (msg.type.equals(NotificationObject.OPEN_CHAT)) {
            priority = NotificationCompat.PRIORITY_HIGH;
        }
        return priority;
    }

    private ImageSize getNotificationIconImageSize() {
        if (mImageSize == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageSize = new ImageSize(NOTIFICATION_IMAGE_SIZE, NOTIFICATION_IMAGE_SIZE);
            } else {
                mImageSize = new ImageSize(NOTIFICATION_IMAGE_SIZE_PRE_JB, NOTIFICATION_IMAGE_SIZE_PRE_JB);
            }
        }
        return mImageSize;
    }


    private PendingIntent getPendingIntent(NotificationObject msg) {
        Intent intent = createIntent(msg);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        switch (msg.type) {
            case NotificationObject.OPEN_CHAT:
                // Chat taps get AuctionActivity's declared parents beneath it, so Back leads to
                // those parents instead of leaving the app.
                stackBuilder.addParentStack(AuctionActivity.class);
                break;
            case NotificationObject.OPEN_APP:
            default:
                break;
        }


        // The request code is the notification's id, so FLAG_CANCEL_CURRENT cancels only the tap
        // of the notification that this one replaces.
        stackBuilder.addNextIntent(intent);
        // The request code is the notification's id, so FLAG_CANCEL_CURRENT cancels only the tap
        // of the notification that this one replaces.
        return stackBuilder.getPendingIntent(getNotificationId(msg.auctionId), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private Intent createIntent(NotificationObject msg) {
        Intent intent;
        switch (msg.type) {
            case NotificationObject.OPEN_CHAT:
                intent = AuctionActivity.createIntent(this, msg.auctionId);
                break;
            case NotificationObject.OPEN_APP:
            // Any type other than OPEN_CHAT, including unknown ones, opens the auction list.
            default:
                intent = new Intent(this, AuctionsActivity.class);
                break;
        }
        return intent;
    }

    /**
     * A null sender maps to the default id -1.
     */
    private int getNotificationId(User sender) {
        return getNotificationId(sender != null ? sender.getUserId() : null);
    }

    /**
     * Example: "123" gives 123, "abc" gives -2, null gives -1; any parse exception leaves -2.
     */
    private int getNotificationId(String sender) {
        int notId = DEFAULT_NOTIFICATION_ID;
        if (sender != null) {
            notId = FALLBACK_NOTIFICATION_ID;
            try {
                notId = Integer.parseInt(sender);
            } catch (Exception e) {
            }
        }
        return notId;
    }


    public static void sendLocalNotification(final Context context, ChatMessage msg, final User sender) {
        Intent intent = new Intent(context, NotificationsService.class);
        // The receiver is the current user's id so canNotify's recipient check passes; a stored
        // profile must exist or getUserId fails.
        Bundle extras = NotificationObject.packExtras(msg.getAuctionId(), App.getProfile().getUserId(), msg.getText(), sender, NotificationObject.OPEN_CHAT);
        intent.putExtras(extras);
        intent.putExtra(IS_LOCAL_MESSAGE, true);
        intent.putExtra(ACTION_TYPE, ACTION_TYPE_NOTIFY);
        App.getContext().startService(intent);
    }


    public static void cancelNotificationFromSender(Context context, final User sender) {
        // A null sender sends nothing.
        if (sender != null) {
            cancelNotificationFromSender(context, sender.getUserId());
        }

    }

    public static void cancelNotificationFromSender(Context context, String sender) {
        Intent intent = new Intent(context, NotificationsService.class);
        Bundle extras = new Bundle();
        extras.putString(ARG_SENDER_ID, sender);
        intent.putExtras(extras);
        intent.putExtra(IS_LOCAL_MESSAGE, true);
        intent.putExtra(ACTION_TYPE, ACTION_TYPE_CANCEL);
        App.getContext().startService(intent);
    }

    @Override
    public boolean isLocalMessage(Bundle bundle) {
        // The key must be present and true; absent means a push message.
        return bundle.containsKey(IS_LOCAL_MESSAGE) && bundle.getBoolean(IS_LOCAL_MESSAGE);
    }

    @Override
    public boolean isCancelIntent(Intent intent) {
        // Intents without ACTION_TYPE default to notify, so they are never treated as cancels.
        return intent.getIntExtra(ACTION_TYPE, ACTION_TYPE_NOTIFY) == ACTION_TYPE_CANCEL;
    }
}
