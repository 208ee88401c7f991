/*
 * Shared set-up and helpers for the auction screen tests. setUp starts a fresh server, signs in as
 * vk user 1001 and takes mMe from the app's profile. Helpers create other users through
 * session.start, create auctions through auction.add and read their ids back, open AuctionActivity
 * for an id, and read rows of its participant list. Every direct server call in the subclasses
 * passes through ok(), which asserts that there is no error and unwraps data.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.User;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;

/**
 * Shared steps of the auction screen's tests: the app signed in as VK user 1001 against a fresh
 * server stand-in, other users and their auctions made through the stand-in. One test per class:
 * the request manager keeps static state (one JVM per test class).
 */
abstract class AuctionScreenBase {
    /**
     * Passed both as each auction's waitingTime and to advanceClock, so advancing the clock by it
     * ends the waiting phase of auctions made here.
     */
    static final long WAITING_TIME = 3600;

    AuctionServerStub mServer;
    String mMe;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
        // Taken from the app's profile after sign-in, so it is the id the app itself uses as its
        // user.
        mMe = App.getProfile().getUserId();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    /**
     * Starts a session with no caller for a new vk user whose token is "token" plus the social id,
     * e.g. "2002" gives "token2002", and returns the userId the server assigns.
     */
    String user(String socialId) {
        JsonObject data = new JsonObject();
        data.addProperty("platform", "vk");
        data.addProperty("socialId", socialId);
        data.addProperty("accessToken", "token" + socialId);
        return ok(mServer.call(null, "session.start", data)).get("userId").getAsString();
    }

    String auction(String owner) {
        JsonObject data = new JsonObject();
        data.addProperty("description", "Dinner with " + owner);
        // The date is one day ahead: the current time in seconds plus 86400.
        data.addProperty("date", System.currentTimeMillis() / 1000 + 86400);
        data.addProperty("waitingTime", WAITING_TIME);
        ok(mServer.call(owner, "auction.add", data));
        JsonObject list = new JsonObject();
        list.addProperty("type", 2);
        list.addProperty("limit", 1);
        // Reads the id back from a one-item page of the owner's type 2 list, so it relies on the
        // newest auction coming first in that list.
        return ok(mServer.call(owner, "auction.getList", list)).getAsJsonArray("items")
                .get(0).getAsJsonObject().get("auctionId").getAsString();
    }

    /**
     * Runs the screen's whole start-up and returns the activity; tests that must later pause or
     * destroy the screen use screen() to keep its controller.
     */
    static Activity open(String auctionId) {
        return screen(auctionId).setup().get();
    }

    static ActivityController<AuctionActivity> screen(String auctionId) {
        Intent intent = AuctionActivity.createIntent(RuntimeEnvironment.getApplication(), auctionId);
        return Robolectric.buildActivity(AuctionActivity.class, intent);
    }

    static ListView users(Activity screen) {
        return screen.findViewById(R.id.users_list);
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so the row can be read without
     * laying out the list.
     */
    static View row(Activity screen, int position) {
        ListView list = users(screen);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The description line of the user's row.
     */
    static String description(Activity screen, String userId) {
        // Matches by the userId of each list item rather than by position, and returns null when
        // the user isn't listed, which keeps a waitFor polling.
        ListView list = users(screen);
        for (int i = 0; i < list.getCount(); i++) {
            if (userId.equals(((User) list.getItemAtPosition(i)).getUserId())) {
                return ((TextView) row(screen, i).findViewById(R.id.user_item_description)).getText().toString();
            }
        }
        return null;
    }

    static JsonObject auctionId(String id) {
        JsonObject data = new JsonObject();
        data.addProperty("auctionId", id);
        return data;
    }

    static JsonObject decision(String auctionId, String userId) {
        // Extends the auctionId payload with the userId; accept and reject both take this shape.
        JsonObject data = auctionId(auctionId);
        data.addProperty("userId", userId);
        return data;
    }

    static JsonObject ok(JsonObject reply) {
        // The failure message is the error element as text, so a failing call shows the server's
        // error; on success the data object is returned.
        assertNull(String.valueOf(reply.get("error")), reply.get("error"));
        return reply.getAsJsonObject("data");
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
