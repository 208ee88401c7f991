/*
 * Application class that wires the app together at start-up. onCreate fills the DependenciesGraph
 * and injects the static context and the request, event and authorization managers. It then
 * creates the configs, registers every server event name with its class, and installs the
 * session-request factory and the sign-in listener. The signed-in user's profile, round avatar and
 * configs live in static fields, reached through static getters once onCreate has run. Sign-in
 * triggers a profile fetch and push registration, and clearUserSession resets the user state.
 */
package com.calredor.hackthon.auction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.calredor.framework.greenwood.DependenciesGraph;
import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.events.PongEvent;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.authorization.IToken;
import com.calredor.framework.greenwood.gcm.GcmBroadcastReceiver;
import com.calredor.framework.greenwood.utils.BackgroundThread;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.hackthon.auction.api.events.AuctionUsersUpdateEvent;
import com.calredor.hackthon.auction.api.events.BidStatusEvent;
import com.calredor.hackthon.auction.api.events.MessageNewEvent;
import com.calredor.hackthon.auction.api.events.UserChangedEvent;
import com.calredor.hackthon.auction.api.events.UserRejectEvent;
import com.calredor.hackthon.auction.api.requests.FbSessionRequest;
import com.calredor.hackthon.auction.api.requests.ProfileGetRequest;
import com.calredor.hackthon.auction.api.requests.ProfileSaveRequest;
import com.calredor.hackthon.auction.api.requests.VkSessionRequest;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity;
import com.calredor.hackthon.auction.config.AppConfig;
import com.calredor.hackthon.auction.config.UserConfig;
import com.calredor.hackthon.auction.utils.NotificationsService;
import com.calredor.hackthon.auction.utils.picasso.CircleTransform;
import com.elvelia.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

/**
 * Application: builds the dependency graph, registers the server events and keeps the signed-in
 * user's profile and settings.
 */
public class App extends Application implements FatwoodRequestManager.IHolder, AuthorizationHelper.IAuthorizer,
        AuthorizationHelper.IUserSessionCleaner, GcmBroadcastReceiver.INotificationServiceHolder {

    /**
     * Static and filled by injectStatics rather than inject, so the static helpers below can use
     * it.
     */
    @Inject
    static Context mContext;
    @Inject
    FatwoodRequestManager mRequestManager;
    @Inject
    FatwoodEventManager mEventManager;
    @Inject
    AuthorizationHelper mAuthHelper;

    /**
     * Size of the action bar's profile icon.
     */
    private static final int PROFILE_ICON_DP = 32;

    /**
     * The in-memory profile, null until setProfile is called. While it is null, getProfile falls
     * back to the copy cached in UserConfig.
     */
    private static Profile mProfile;
    private static UserConfig mUserConfig;
    private static AppConfig mAppConfig;
    /**
     * Null until an avatar loads. Until then, getProfileIcon returns the default round drawable.
     */
    private static Drawable mProfileIcon;
    /**
     * Picasso keeps targets weakly, so the avatar target is held here until it is loaded.
     */
    private static Target mProfileIconTarget;

    @Override
    public void onCreate() {
        super.onCreate();
        DependenciesGraph graph = DependenciesGraph.getInstance();
        // The module must be set before either injection, since it supplies the injected objects.
        graph.setModule(new AppContextModule(this, AuctionAuthorizationActivity.class, getString(R.string.api_url)));
        // Static injection runs first, so mContext is set before anything below uses it.
        graph.injectStatics();
        graph.inject(this);
        // Created after injection. clearUserSession later replaces the user config, while the app
        // config lives for the whole process.
        mUserConfig = new UserConfig(this);
        mAppConfig = new AppConfig(this);

        // Each server event name is mapped to its event class. addEvent returns the manager, which
        // is what allows the chain.
        mEventManager.addEvent(PongEvent.EVENT_NAME, PongEvent.class)
                .addEvent(AuctionUsersUpdateEvent.EVENT_NAME, AuctionUsersUpdateEvent.class)
                .addEvent(BidStatusEvent.EVENT_NAME, BidStatusEvent.class)
                .addEvent(MessageNewEvent.EVENT_NAME, MessageNewEvent.class)
                .addEvent(UserChangedEvent.EVENT_NAME, UserChangedEvent.class)
                .addEvent(UserRejectEvent.EVENT_NAME, UserRejectEvent.class);

        mAuthHelper.setOptions(new AuthorizationHelper.Options()
                .addSessionRequestFactory(new AuthorizationHelper.SessionRequestFactory() {
                    @Override
                    public FatwoodApiRequest createSessionRequest(IToken iToken) {
                        // Both a null token and a platform other than VK or FB yield no session
                        // request.
                        if (iToken == null) {
                            return null;
                        }
                        switch (iToken.getPlatformType()) {
                            case VK:
                                return new VkSessionRequest(iToken);
                            case FB:
                                return new FbSessionRequest(iToken);
                            default:
                                return null;
                        }
                    }
                }));
        mAuthHelper.addAuthorizationListener(new AuthorizationHelper.IAuthorizationListener() {
            @Override
            public void onAuthorized() {
                // The user config is told first, then the profile is fetched, and then the device
                // registers for push messages.
                getUserConfig().onAuthorized();
                ProfileGetRequest.send(null);
                registerGcm();
            }
        });
    }

    /**
     * Registration blocks, so it runs off the main thread; the token goes to the server with the
     * profile.
     */
    private void registerGcm() {
        new BackgroundThread() {
            @Override
            public void execute() {
                try {
                    // register blocks until it returns a token or throws. Any failure, either in
                    // registering or in sending the token, is only logged and nothing is retried.
                    String token = GoogleCloudMessaging.getInstance(mContext).register(getString(R.string.gcm_sender_id));
                    ProfileSaveRequest.sendGcmToken(token).exec();
                } catch (Exception e) {
                    Debug.error(e);
                }
            }
        };
    }

    public static Context getContext() {
        return mContext;
    }

    public static Profile getProfile() {
        return mProfile != null ? mProfile : getUserConfig().getProfile();
    }

    public static void setProfile(Profile profile) {
        mProfile = profile;
        // The cache is written before the icon load starts, so getProfile keeps working even if
        // the load fails.
        getUserConfig().setProfileCache(profile);
        loadProfileIcon(profile);
    }

    public static UserConfig getUserConfig() {
        return mUserConfig;
    }

    public static AppConfig getAppConfig() {
        return mAppConfig;
    }

    public static Drawable getProfileIcon() {
        return mProfileIcon != null ? mProfileIcon : ContextCompat.getDrawable(mContext, R.drawable.ava_default_round);
    }

    private static void loadProfileIcon(final Profile profile) {
        // A profile without a photo leaves the current icon unchanged, whether that is the default
        // or a previous avatar.
        if (profile.getPhoto() == null) {
            return;
        }
        mProfileIconTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Replaces the icon. Clearing the field afterwards drops the strong reference to
                // the finished target.
                mProfileIcon = new BitmapDrawable(mContext.getResources(), bitmap);
                mProfileIconTarget = null;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mProfileIconTarget = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Converts dips to pixels: at density 2.0 the icon is requested at 64x64.
        final int size = (int) (PROFILE_ICON_DP * mContext.getResources().getDisplayMetrics().density);
        // Copied to a local so the posted load uses this target even if a later call replaces the
        // field.
        final Target target = mProfileIconTarget;
        // Picasso's into must run on the main thread, so the load is posted to the main looper.
        new android.os.Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(mContext).load(profile.getPhoto().getDefaultLink()).resize(size, size)
                        .centerCrop().transform(new CircleTransform()).into(target);
            }
        });
    }

    @Override
    public FatwoodRequestManager getManager() {
        return mRequestManager;
    }

    @Override
    public AuthorizationHelper getHelper() {
        return mAuthHelper;
    }

    @Override
    public void logout(Activity activity) {
        mAuthHelper.logout(activity);
    }

    @Override
    public void clearUserSession() {
        // The request manager is logged out before the in-memory user state is dropped.
        mRequestManager.logout();
        mProfile = null;
        mProfileIcon = null;
        // A fresh config holds no user's values, so getProfile falls back to no cached profile
        // until the next sign-in loads one.
        mUserConfig = new UserConfig(this);
    }

    @Override
    public String getServiceName() {
        return NotificationsService.class.getName();
    }
}
