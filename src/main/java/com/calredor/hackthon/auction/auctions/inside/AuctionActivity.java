/*
 * Activity for a single auction. It fetches the auction by the id in its intent, keeps the latest
 * copy, and pushes it to the tab fragments registered through IAuctionHolder. Tabs that require
 * membership get the data only when the signed-in user owns the auction or is among its users.
 * While resumed, it reloads on server events about this auction, opens profiles on local
 * broadcasts, and stays bound to NotificationsService with its auction id. Everything registered
 * in onResume is undone in onPause, so registrations come in pairs.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;

import com.calredor.framework.greenwood.api.ApiEvent;
import com.calredor.framework.greenwood.api.SuccessApiListener;
import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.IApiEventListener;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.events.AuctionUsersUpdateEvent;
import com.calredor.hackthon.auction.api.events.BidStatusEvent;
import com.calredor.hackthon.auction.api.events.UserRejectEvent;
import com.calredor.hackthon.auction.api.requests.AuctionGetRequest;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.auth.AuthorizedActivity;
import com.calredor.hackthon.auction.base.TitledPagerAdapter;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.calredor.hackthon.auction.utils.NotificationsService;
import com.elvelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One auction in three tabs: info, users and chat. The loaded auction goes to every tab that may
 * see it; members' tabs only to the owner and the participants.
 */
public class AuctionActivity extends AuthorizedActivity implements IAuctionHolder {

    private static final String EXTRA_AUCTION_ID = "extra_auction_id";
    private static final int[] TAB_TITLES = {R.string.auction_tab_info, R.string.auction_tab_users, R.string.auction_tab_chat};

    /**
     * Read from the intent extra and used for every fetch and to filter events.
     */
    private String mAuctionId;
    /**
     * Null until the first fetch succeeds, then replaced whole on each reload.
     */
    private AuctionWithUsers mAuction;
    /**
     * Tabs register here, and their order decides the order of callbacks.
     */
    private List<IAuctionListener> mListeners = new ArrayList<>();
    private FatwoodEventManager mEventManager;

    /**
     * Built once in onCreate and registered with the event manager only while the activity is
     * resumed.
     */
    private List<IApiEventListener> mEventListeners = new ArrayList<>();

    /**
     * Both callbacks are empty and the binder is never kept; only the bind and unbind calls have
     * any effect.
     */
    private ServiceConnection mNotificationsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Handles ProfileActivity.ACTION_SHOW local broadcasts that carry a User, and opens that
     * user's profile on top of this activity.
     */
    private BroadcastReceiver mShowProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = intent.getParcelableExtra(ProfileActivity.EXTRA_USER_PROFILE);
            startActivity(ProfileActivity.createIntent(AuctionActivity.this, user));
        }
    };

    public static Intent createIntent(Context context, String auctionId) {
        Intent intent = new Intent(context, AuctionActivity.class);
        intent.putExtra(EXTRA_AUCTION_ID, auctionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished this activity, in which case nothing is set
        // up.
        if (isFinishing()) {
            return;
        }
        mAuctionId = getIntent().getStringExtra(EXTRA_AUCTION_ID);
        mEventManager = FatwoodEventManager.obtainEventManager(this);
        // The three listeners differ only in their event class and in how that class yields the
        // auction id.
        mEventListeners.add(new ReloadListener<AuctionUsersUpdateEvent>(AuctionUsersUpdateEvent.class) {
            @Override
            String getAuctionId(AuctionUsersUpdateEvent event) {
                return event.getAuctionId();
            }
        });
        mEventListeners.add(new ReloadListener<UserRejectEvent>(UserRejectEvent.class) {
            @Override
            String getAuctionId(UserRejectEvent event) {
                return event.getAuctionId();
            }
        });
        mEventListeners.add(new ReloadListener<BidStatusEvent>(BidStatusEvent.class) {
            @Override
            String getAuctionId(BidStatusEvent event) {
                return event.getAuctionId();
            }
        });

        setContentView(R.layout.activity_auction);
        ViewPager pager = (ViewPager) findViewById(R.id.auction_pager);
        pager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), this, TAB_TITLES) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return InfoTabFragment.newInstance();
                    case 1:
                        return UsersTabFragment.newInstance();
                    default:
                        return ChatTabFragment.newInstance();
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The list is copied first, so a tab can add or remove itself inside the callback
                // without a ConcurrentModificationException.
                for (IAuctionListener listener : new ArrayList<>(mListeners)) {
                    listener.onTabSelected(position);
                }
            }
        });
        // The first fetch starts here. Tabs added before it returns get the auction when it
        // arrives, and tabs added afterwards get it at once.
        loadAuction();
    }

    private void loadAuction() {
        // Only success is handled, so a failed fetch leaves the previous auction, or none, in
        // place.
        new AuctionGetRequest(mAuctionId).setListener(new SuccessApiListener<AuctionWithUsers>() {
            @Override
            public void onSuccess(AuctionWithUsers response) {
                mAuction = response;
                for (IAuctionListener listener : new ArrayList<>(mListeners)) {
                    updateListener(listener);
                }
            }
        }).exec();
    }

    private void updateListener(IAuctionListener listener) {
        // Nothing is sent before the first load. Tabs that can fill without joining always get the
        // auction; the others get it only when the viewer is a member.
        if (mAuction != null && (listener.canFillWithoutJoin() || isMember(mAuction))) {
            listener.onAuctionUpdated(mAuction);
        }
    }

    /**
     * The viewer owns the auction or is in its participants list.
     */
    private static boolean isMember(AuctionWithUsers auction) {
        String userId = App.getProfile().getUserId();
        // TextUtils.equals accepts nulls, and two null ids count as equal.
        if (auction.getOwner() != null && TextUtils.equals(auction.getOwner().getUserId(), userId)) {
            return true;
        }
        if (auction.getUsers() != null) {
            for (User user : auction.getUsers()) {
                if (TextUtils.equals(user.getUserId(), userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addAuctionUpdateListener(IAuctionListener listener) {
        mListeners.add(listener);
        // A tab that registers late is filled at once from the auction already loaded.
        updateListener(listener);
    }

    @Override
    public void removeAuctionUpdateListener(IAuctionListener auctionListener) {
        // A removed tab gets no further updates, including from a fetch that is still in flight.
        mListeners.remove(auctionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IApiEventListener listener : mEventListeners) {
            // Registered on each resume and paired with the unregister in onPause, so events that
            // arrive while the activity is paused are missed and not replayed.
            mEventManager.registerEventListener(listener);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowProfileReceiver, new IntentFilter(ProfileActivity.ACTION_SHOW));
        Intent intent = new Intent(this, NotificationsService.class);
        intent.putExtra(NotificationsService.INTENT_BOUND_AUCTION_ID, mAuctionId);
        // BIND_AUTO_CREATE creates the service if it is not running, and the intent carries this
        // auction's id.
        bindService(intent, mNotificationsConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IApiEventListener listener : mEventListeners) {
            mEventManager.unregisterEventListener(listener);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowProfileReceiver);
        // Paired with the bindService call in onResume, so every pause follows a resume that
        // bound.
        unbindService(mNotificationsConnection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateProfileMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the auction when an event for it arrives.
     */
    private abstract class ReloadListener<T extends ApiEvent> implements IApiEventListener<T> {
        private final Class<T> mEventClass;

        ReloadListener(Class<T> eventClass) {
            mEventClass = eventClass;
        }

        abstract String getAuctionId(T event);

        @Override
        public void onEvent(T event) {
            // Events for other auctions are ignored. A matching event refetches the whole auction
            // rather than patching the copy held here.
            if (TextUtils.equals(getAuctionId(event), mAuctionId)) {
                loadAuction();
            }
        }

        @Override
        public Class<T> getEventClass() {
            // Reports the event class that this listener accepts.
            return mEventClass;
        }
    }
}
