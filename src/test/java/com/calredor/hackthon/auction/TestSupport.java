/*
 * Tests that talk to the server call startServer in setup and stop in teardown, and usually
 * signInVk, waitFor and waitForReplies in between. All waiting happens on the test thread, which
 * also runs the main looper, so callbacks the socket posts run only while a helper idles the
 * looper. auction and json build data sent straight to the stub as a given user.
 */
package com.calredor.hackthon.auction;

import android.app.Activity;

import com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: the server stand-in where the app's api_url setting points,
 * waiting for the socket's answers on the main looper, and a VK sign-in.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static AuctionServerStub startServer() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
        // Only the port of api_url is used; URI.getPort gives -1 when the url names none.
        AuctionServerStub server = new AuctionServerStub(URI.create(url).getPort());
        server.start();
        return server;
    }

    /**
     * Drops the app's connection without a reconnect, then stops the server. The app is left
     * signed out, so a request it sends late opens no socket (whose reconnects would outlive the
     * test).
     */
    public static void stop(AuctionServerStub server) {
        ((App) RuntimeEnvironment.getApplication()).getHelper().cleanTokenAfterAuthError();
        ((App) RuntimeEnvironment.getApplication()).clearUserSession();
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The condition is checked after each idle, so work already posted counts. The
            // deadline is checked after the condition, so a condition met at the last moment still
            // passes.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The short sleep lets socket threads deliver replies between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every request the app sent is answered, then runs the main looper once more for
     * the callbacks of the last answer.
     */
    public static void waitForReplies() {
        Object manager = ((App) RuntimeEnvironment.getApplication()).getManager();
        // Reads the manager's private mPendingRequests and mSentRequests maps by reflection, so
        // those field names must stay as they are. Both being empty means nothing is queued or in
        // flight.
        waitFor("the replies", () -> ((Map<?, ?>) ReflectionHelpers.getField(manager, "mPendingRequests")).isEmpty()
                && ((Map<?, ?>) ReflectionHelpers.getField(manager, "mSentRequests")).isEmpty());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs in through the sign-in screen's VK button and waits for the profile.
     */
    public static Activity signInVk() {
        Activity auth = Robolectric.buildActivity(AuctionAuthorizationActivity.class).setup().get();
        auth.findViewById(R.id.login_btn_vk).performClick();
        // Returns once App holds a profile; the activity is returned so callers can inspect the
        // sign-in screen.
        waitFor("the profile after sign-in", () -> App.getProfile() != null);
        return auth;
    }

    /**
     * A new auction of the owner's, made through the stand-in; its id.
     */
    public static String auction(AuctionServerStub server, String owner) {
        JsonObject add = json("description", "Bike");
        add.addProperty("date", System.currentTimeMillis() / 1000);
        add.addProperty("waitingTime", 3600);
        server.call(owner, "auction.add", add);
        JsonObject mine = new JsonObject();
        mine.addProperty("type", 2);
        // The id comes from the first item of the list, so the new auction must come first in it;
        // an empty list throws.
        return server.call(owner, "auction.getList", mine).getAsJsonObject("data")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("auctionId").getAsString();
    }

    /**
     * A request's data from name, value pairs.
     */
    public static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate name then value: json("description", "Bike") gives
            // {"description":"Bike"}. An odd count throws ArrayIndexOutOfBoundsException, and a
            // repeated name keeps its last value.
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
