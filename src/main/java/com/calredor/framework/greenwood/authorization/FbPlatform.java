/*
 * Wraps the Facebook SDK Session API as an IPlatform. It opens a publish session with photo,
 * location and birthday permissions and reports the outcome to the ITokenListener given in
 * initialize. When the session opens, a Graph "me" request stores the user id in
 * AuthorizationHelper and then emits an FbToken; CLOSED_LOGIN_FAILED emits a failure and clears
 * the session. initialize must run first because the callback it builds is attached to open
 * requests and restored sessions, and onCreate must run before a session opens because it fetches
 * the helper. onResume and onPause attach and detach that callback, the static isTokenValid and
 * getToken read the SDK's process-wide active session, and getShareHolder prefers the native share
 * dialog over a web feed dialog.
 */
package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.calredor.framework.greenwood.utils.Debug;

import java.util.Arrays;
import java.util.List;

/**
 * Класс для fb сессии
 */
class FbPlatform implements IPlatform {

    /**
     * Built once in initialize; the same instance is added and removed so onPause and
     * cleanActiveSession can detach it.
     */
    private Session.StatusCallback mStatusCallback;
    private PlatformSdkController.ITokenListener mTokenListener;
    /**
     * Permissions requested by every open request from getOpenSessionRequest.
     */
    private static final List<String> FB_PERMISSION = Arrays.asList("user_photos", "user_location", "user_birthday");
    /**
     * Set in onCreate, or lazily in logout; the me-request callback writes the user id through it.
     */
    private AuthorizationHelper mAuthHelper;

    @Override
    public void initialize(PlatformSdkController.ITokenListener tokenListener) {
        mTokenListener = tokenListener;
        mStatusCallback = new Session.StatusCallback() {
            // callback when session changes state
            @Override
            public void call(final Session session, SessionState state, final Exception exception) {
                // Only an opened session triggers the user lookup; other states go straight to the
                // failure check below.
                if (session != null && session.isOpened()) {
                    Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // Fallback stored and put in the token when Graph returns no user, for
                            // example after a request error.
                            String userId = "unknown";
                            if (user != null) {
                                userId = user.getId();
                            }
                            mAuthHelper.setFbUserId(userId);
                            if (mTokenListener != null) {
                                mTokenListener.onTokenReceived(new FbToken(session, userId));
                            }
                        }
                    });
                    // Runs asynchronously, so the token listener hears back after the request
                    // completes, not before this call returns.
                    Request.executeBatchAsync(meRequest);

                }

                // Checked separately from the opened branch; clearing the session here means the
                // next authorize starts with a new Session.
                if (mTokenListener != null && session != null && session.getState()
                        .equals(SessionState.CLOSED_LOGIN_FAILED)) {
                    mTokenListener.onTokenReceiveFailed();
                    cleanActiveSession();
                }
            }
        };
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mAuthHelper = AuthorizationHelper.obtainHelper(activity);
        Session session = obtainActiveSession(activity, savedInstanceState);
        // A session whose token was loaded from cache is reopened right away, so a returning user
        // gets a token without the login UI.
        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            session.openForPublish(getOpenSessionRequest(activity));
        }
    }

    /**
     * Reuses the SDK's active session if one exists, else tries to restore it from saved state,
     * else creates a new Session; in every branch the result becomes the active session.
     */
    private Session obtainActiveSession(Activity activity, Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (activity != null && savedInstanceState != null) { //если есть сохраненное состояние сессии, то пробуем подцепиться к ней
                session = Session.restoreSession(activity, null, mStatusCallback, savedInstanceState);
            }

            if (session == null) { //если не удалось восстановить сессию из состояния, то создаем новую
                session = new Session(activity);
            }
        }
        Session.setActiveSession(session);
        return session;
    }

    /**
     * Closes the session, clears its cached token, detaches the callback and unsets the active
     * session; does nothing when there is none.
     */
    private void cleanActiveSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            session.removeCallback(mStatusCallback);
            Session.setActiveSession(null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // The callback is attached only while the activity is resumed, paired with removal in
        // onPause.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(mStatusCallback);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mStatusCallback);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        // Saved state lets obtainActiveSession restore the same session after the activity is
        // recreated.
        Session.saveSession(session, outState);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The SDK needs these results to finish a login started by openForPublish.
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void authorize(Activity activity) {
        Session session = obtainActiveSession(activity, null);
        if (mTokenListener != null) {
            // The listener is told the process started even when the session is already opened or
            // closed and nothing new is opened.
            mTokenListener.onStartRetrieveToken();
        }
        // Only a session that is neither opened nor closed is opened here; an open one is left as
        // it is.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForPublish(getOpenSessionRequest(activity));
        }
    }

    private Session.OpenRequest getOpenSessionRequest(Activity activity) {
        Session.OpenRequest openReq = new Session.OpenRequest(activity);
        openReq.setPermissions(FB_PERMISSION);
        openReq.setCallback(mStatusCallback);
        return openReq;
    }

    @Override
    public void logout(Activity activity) {
        // Clears the SDK session first, then blanks the stored user id; the helper is fetched from
        // the activity when onCreate never ran on this instance.
        cleanActiveSession();
        if (mAuthHelper == null) {
            mAuthHelper = AuthorizationHelper.obtainHelper(activity);
        }
        if (mAuthHelper != null) {
            mAuthHelper.setFbUserId("");
        }
    }

    @Override
    public PlatformType getType() {
        return PlatformType.FB;
    }

    /**
     * Without an active session it tries to open one from cache without UI; an
     * UnsupportedOperationException is logged and counts as not valid.
     */
    public static boolean isTokenValid(Context context) {
        Session session = Session.getActiveSession();
        if (session == null) {
            try {
                session = Session.openActiveSessionFromCache(context);
            } catch (UnsupportedOperationException e) {
                Debug.log(e.toString());
            }
        }
        return session != null && session.isOpened();
    }

    /**
     * Pairs the current active session with the stored user id instead of querying Graph again.
     */
    public static IToken getToken(AuthorizationHelper authorizationHelper) {
        Session session = Session.getActiveSession();
        return new FbToken(session, authorizationHelper.getFbUserId());
    }

    @Override
    public ShareHelper getShareHolder(final Activity activity, final AuthorizationHelper.Options options) {
        return new ShareHelper() {
            // Created in onCreate, and share and the lifecycle methods use it, so onCreate must be
            // called first.
            public UiLifecycleHelper uiHelper;

            @Override
            public void share(String name, String link, String description, IShareResultListener listener) {
                // Shares without a picture by passing an empty string.
                share(name, link, description, "", listener);
            }

            @Override
            public void share(String name, String link, String description, String picture,
                    IShareResultListener listener) {
                // The native dialog needs an installed Facebook app that supports it; otherwise
                // the web feed dialog is used.
                if (FacebookDialog.canPresentShareDialog(activity,
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                            .setName(name)
                            .setDescription(description)
                            .setLink(link)
                            .setPicture(picture).build();
                    // On this path the result comes back through onActivityResult and the listener
                    // is not called.
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                } else {
                    publishFeedDialog(activity, name, description, link, picture, listener);
                }
            }

            @Override
            public String getShareButtonText() {
                return activity.getString(options.getShareButtonsTexts(getType()));
            }

            @Override
            public int getShareButtonBackground() {
                return options.getShareButtonBackground(getType());
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                uiHelper = new UiLifecycleHelper(activity, null);
                uiHelper.onCreate(savedInstanceState);
            }

            @Override
            public void onResume() {
                uiHelper.onResume();
            }

            @Override
            public void onSaveInstanceState(Bundle state) {
                uiHelper.onSaveInstanceState(state);
            }

            @Override
            public void onPause() {
                uiHelper.onPause();
            }

            @Override
            public void onDestroy() {
                uiHelper.onDestroy();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Both callbacks are empty, so native dialog results are not reported to anyone.
                uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                    @Override
                    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    }

                    @Override
                    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                    }
                });
            }
        };
    }

    /**
     * Posts through the web feed dialog; the listener gets onSuccess only when the result contains
     * a post_id.
     */
    private void publishFeedDialog(Activity activity, String name, final String description, String link,
            String picture, final ShareHelper.IShareResultListener listener) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);
        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity,
                Session.getActiveSession(),
                params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // When the story is posted, report success
                            final String postId = values.getString("post_id");
                            // No error but no post_id is also reported as an error.
                            if (postId != null) {
                                listener.onSuccess();
                            } else {
                                listener.onError();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            listener.onError();
                        } else {
                            // Generic, ex: network error
                            listener.onError();
                        }
                    }
                })
                .build();
        feedDialog.show();
    }

    /**
     * getAccessToken reads from the session at call time, so it reflects the session's current
     * token.
     */
    static class FbToken implements IToken {

        private final Session mSession;
        private final String mUser;

        FbToken(Session session, String user) {
            mSession = session;
            mUser = user;
        }

        @Override
        public String getAccessToken() {
            return mSession.getAccessToken();
        }

        @Override
        public String getSocialId() {
            return mUser;
        }

        @Override
        public PlatformType getPlatformType() {
            return PlatformType.FB;
        }
    }
}
