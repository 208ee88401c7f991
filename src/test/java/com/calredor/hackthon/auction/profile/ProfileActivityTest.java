/*
 * Checks ProfileActivity under Robolectric against a local auction server stub, with a VK session
 * signed in before each test and the server stopped after it. On the user's own profile, the
 * balance must follow a change made on the server and the help button must open a web page.
 * Another user's profile, built from a second session on the same server, must hide the owner-only
 * controls. The logout test starts the profile for a result from AuctionsActivity, then passes
 * that result back by hand.
 */
package com.calredor.hackthon.auction.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.AuctionsActivity;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private AuctionServerStub mServer;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void ownProfileShowsBalanceAndHelpOpensInfoPage() {
        // The signed-in user's id as App holds it after signInVk.
        String me = App.getProfile().getUserId();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("0", text(profile, R.id.profile_balance));
        // Only the server's balance changes here, so the activity has to pick up the new value by
        // itself; the wait polls the TextView until it does.
        mServer.setBalance(me, 42);
        TestSupport.waitFor("the new balance", () -> "42".equals(text(profile, R.id.profile_balance)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_balance).getVisibility());

        profile.findViewById(R.id.profile_btn_help).performClick();
        Intent help = shadowOf(profile).getNextStartedActivity();
        // Help starts an ACTION_VIEW intent for the info page URL.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://community.example/info_page"), help.getData());

        // A profile's photos come back from its Parcel.
        Parcel parcel = Parcel.obtain();
        // JSON with one photo is parsed into a Profile, written to a Parcel and read back through
        // CREATOR; toString must still show the photo.
        JsonUtils.fromJson("{\"photos\":{\"count\":1,\"items\":[{\"id\":\"p1\"}]}}", Profile.class).writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        assertTrue(Profile.CREATOR.createFromParcel(parcel).toString().contains("\"count\":1,\"items\":[{\"id\":\"p1\""));
    }

    @Test
    public void anotherUsersProfileHidesOwnerParts() {
        JsonObject start = new JsonObject();
        start.addProperty("platform", "vk");
        start.addProperty("socialId", "2002");
        start.addProperty("accessToken", "t");
        // Starting a session as VK user 2002 creates a second account; its userId is the profile
        // shown.
        String other = mServer.call(null, "session.start", start).getAsJsonObject("data").get("userId").getAsString();
        // The server's profile JSON for that user, turned into the User that the intent carries.
        User user = JsonUtils.fromJson(mServer.profile(other).toString(), User.class);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        assertEquals(user.getNameAndAge(), ((ProfileActivity) profile).getSupportActionBar().getTitle().toString());
        // Buy, logout, help and the balance belong to the owner, so all four are GONE here.
        for (int id : new int[]{R.id.profile_btn_buy, R.id.profile_btn_logout, R.id.profile_btn_help, R.id.profile_balance}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
    }

    @Test
    public void logoutBringsSignInAndClearsPlatform() {
        Activity auctions = Robolectric.buildActivity(AuctionsActivity.class).setup().get();
        ShadowActivity auctionsShadow = shadowOf(auctions);
        assertTrue(auctionsShadow.clickMenuItem(R.id.action_profile));
        // The intent that AuctionsActivity started for a result is reused to build the profile, so
        // the activity under test is the one that answers it.
        Intent request = auctionsShadow.getNextStartedActivityForResult().intent;
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, request).setup().get();
        profile.findViewById(R.id.profile_btn_logout).performClick();
        // Logout finishes the profile, which leaves a result code and intent for its caller.
        assertTrue(profile.isFinishing());

        // The two activities are built separately, so the profile's result reaches
        // AuctionsActivity only through receiveResult.
        auctionsShadow.receiveResult(request, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        Intent next = auctionsShadow.getNextStartedActivity();
        // On that result, the auctions screen starts sign-in and finishes itself.
        assertEquals(AuctionAuthorizationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(auctions.isFinishing());
        // Both the authorization and App's connection manager must be cleared.
        assertFalse(AuthorizationHelper.obtainHelper(auctions).isAuthorized());
        assertFalse(((App) RuntimeEnvironment.getApplication()).getManager().isConnected());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
