/*
 * Checks the sign-in paths against the AuctionServerStub. A vk sign-in reaches AuctionsActivity
 * and the server records platform and social id. A Facebook session opened with a fixed token
 * leads to a session start with platform "fb". A barred user whose reconnect session start is
 * refused is sent back to the sign-in screen, deauthorized, with that screen waiting for a tap.
 */
package com.calredor.hackthon.auction.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.hackthon.auction.AuctionsActivity;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.SessionResponse;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AuctionServerStub mServer;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void vkSignInReachesTheAuctionsList() {
        Activity auth = TestSupport.signInVk();
        // The activity that signInVk returns is the sign-in screen; its next started intent shows
        // where the app went.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuctionsActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> starts = mServer.sessionStarts();
        // get(0) is this test's only sign-in, since setUp starts a fresh server.
        assertEquals("vk", starts.get(0).get("platform").getAsString());
        assertEquals("1001", starts.get(0).get("socialId").getAsString());
        // Options that leave out the photo limit read 0, as the other numbers left out do.
        assertEquals(0, JsonUtils.fromJson("{\"options\":{}}", SessionResponse.class).getMaxPhotosCount());
    }

    @Test
    public void facebookSessionReachesSessionStart() {
        // FbPlatform asks the Graph API for the user id; a domain that never resolves keeps the
        // test offline (the id then falls back to "unknown").
        Settings.setFacebookDomain("invalid");
        ActivityController<AuctionAuthorizationActivity> screen =
                Robolectric.buildActivity(AuctionAuthorizationActivity.class).setup();
        Activity auth = screen.get();
        auth.findViewById(R.id.login_btn_fb).performClick();
        // The click only starts the SDK's LoginActivity, which Robolectric does not run, so the
        // test opens the session itself below.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // The SDK's login screen covers the sign-in screen while the SDK opens the session.
        screen.pause();
        // Opens a session from an existing token, "fb-token", with three permissions and no
        // callback.
        Session.openActiveSessionWithAccessToken(auth, AccessToken.createFromExistingAccessToken("fb-token",
                null, null, AccessTokenSource.WEB_VIEW,
                Arrays.asList("user_photos", "user_location", "user_birthday")), null);
        // Resuming lets the sign-in screen act on the session the SDK now has open.
        screen.resume();
        TestSupport.waitFor("the auctions list", () -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(AuctionsActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // This test never signs in through vk, so the first session start is the Facebook one.
        JsonObject start = mServer.sessionStarts().get(0);
        assertEquals("fb", start.get("platform").getAsString());
        assertEquals("fb-token", start.get("accessToken").getAsString());
    }

    @Test
    public void refusedSessionReturnsToSignIn() {
        TestSupport.signInVk();
        // The user is barred before the sockets close, so the reconnect's session start is
        // refused.
        mServer.barUser("vk", "1001");
        // The client reconnects after the server closes the socket; its session.start is refused.
        mServer.closeAllConnections();
        TestSupport.waitFor("the sign-in screen", () -> {
            // Read from the application's shadow because the sign-in screen is started from the
            // app, not from a given activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName()
                    .equals(AuctionAuthorizationActivity.class.getName());
        });
        assertFalse(AuthorizationHelper.obtainHelper(RuntimeEnvironment.getApplication()).isAuthorized());
        // The sign-in screen waits for a tap instead of signing in again with the refused token.
        Activity auth = Robolectric.buildActivity(AuctionAuthorizationActivity.class).setup().get();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_container).getVisibility());
        // Two starts: the first sign-in and the refused reconnect; opening the sign-in screen made
        // no new one.
        assertEquals(2, mServer.sessionStarts().size());
    }
}
