/*
 * Tests how NotificationsService turns new chat messages and GCM pushes into notifications keyed
 * by auction id, and how it removes them. setUp waits until App's profile belongs to this test's
 * server, then creates a second VK account that owns the auctions the signed-in user joins.
 * Robolectric only records started services, so runStartedIntents feeds them into one chosen
 * service instance. Whether that instance was bound for an auction decides whether that auction
 * counts as open. Each message or push must reach the started-services queue before the queue is
 * drained, so each test waits for it first.
 */
package com.calredor.hackthon.auction.utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calredor.framework.greenwood.gcm.GcmIntentService;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.auctions.inside.AuctionActivity;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private AuctionServerStub mServer;
    private Application mApp;
    /**
     * Records what the app posts to and removes from NotificationManager.
     */
    private ShadowNotificationManager mNotifications;
    private String mMe;
    /**
     * The other account, which creates the auctions and sends the messages.
     */
    private String mOwner;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
        // App keeps the profile in statics, so an earlier test of this JVM may have left one.
        TestSupport.waitFor("this server's session", () -> mServer.userId("vk", "1001") != null
                && mServer.userId("vk", "1001").equals(App.getProfile().getUserId()));
        // Read only after the wait, so this is this server's id for VK user 1001.
        mMe = App.getProfile().getUserId();
        mOwner = mServer.call(null, "session.start", TestSupport.json("platform", "vk", "socialId", "2002", "accessToken", "t"))
                .getAsJsonObject("data").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void newMessageNotifiesOnlyWhenItsAuctionIsNotOpen() throws Exception {
        // Three auctions, all joined by the signed-in user: one will be open on screen and two
        // will not.
        String open = auctionWithMe();
        String older = auctionWithMe();
        String other = auctionWithMe();
        // Opening AuctionActivity binds it to the service, as the single bound connection checked
        // next confirms.
        Robolectric.buildActivity(AuctionActivity.class, AuctionActivity.createIntent(mApp, open)).setup();
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
        // One instance while the screen is bound to it: it gets the started intents too.
        NotificationsService service = bound(open);
        // Drains everything started so far; getAllStartedServices then counts only the three
        // messages below.
        runStartedIntents(service);

        mServer.call(mOwner, "message.send", TestSupport.json("auctionId", older, "text", "Earlier"));
        mServer.call(mOwner, "message.send", TestSupport.json("auctionId", other, "text", "Elsewhere"));
        // The messages for the two closed auctions go first, and the open auction's message goes
        // last.
        mServer.call(mOwner, "message.send", TestSupport.json("auctionId", open, "text", "Here"));
        TestSupport.waitFor("the messages", () -> shadowOf(mApp).getAllStartedServices().size() == 3);
        runStartedIntents(service);

        // Only two notifications, because the message for the open auction posts none.
        assertEquals(2, mNotifications.size());
        // The notification id is the auction id parsed as an int, so these ids must be numeric.
        assertEquals("Elsewhere", shadowOf(mNotifications.getNotification(Integer.parseInt(other)))
                .getContentText().toString());
        // The older notification's tap still opens its own auction.
        mNotifications.getNotification(Integer.parseInt(older)).contentIntent.send();
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        Intent expected = AuctionActivity.createIntent(mApp, older);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the extras are then compared one by one as strings.
        assertTrue(expected.filterEquals(tap));
        for (String key : expected.getExtras().keySet()) {
            assertEquals(expected.getStringExtra(key), tap.getStringExtra(key));
        }
    }

    @Test
    public void gcmTokenIsSavedAndPushWhileDisconnectedNotifiesUntilItsAuctionOpens() throws Exception {
        // Registers with the sender id from resources; the wait then shows the app stored this
        // same token in the user's server profile.
        String token = GoogleCloudMessaging.getInstance(mApp).register(mApp.getString(R.string.gcm_sender_id));
        TestSupport.waitFor("the token in the profile", () -> mServer.profile(mMe).has("tokenGCM"));
        assertEquals(token, mServer.profile(mMe).get("tokenGCM").getAsString());
        String auction = auctionWithMe();

        // Disconnected the way TestSupport.stop leaves it, with no reconnect outliving the test.
        ((App) mApp).getManager().logout();
        // A push in the form the GCM stub uses: a RECEIVE broadcast whose extras carry the message
        // fields, with the sender as JSON.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("receiverId", mMe);
        push.putExtra("text", "Your turn");
        push.putExtra("title", "VK user 2002");
        push.putExtra("type", "OPEN_CHAT");
        push.putExtra("auctionId", auction);
        push.putExtra("sender", TestSupport.json("userId", mOwner, "name", "VK user 2002").toString());
        // The app's receiver answers the broadcast by starting the service; the wait is for that
        // start to be recorded.
        mApp.sendBroadcast(push);
        TestSupport.waitFor("the push", () -> shadowOf(mApp).peekNextStartedService() != null);
        // An unbound instance, so no auction counts as open and the push is posted.
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
        runStartedIntents(service);
        assertEquals("Your turn", shadowOf(mNotifications.getNotification(Integer.parseInt(auction)))
                .getContentText().toString());
        // A sender photo that fails to load leaves the notification without it.
        push.putExtra("text", "Sold?");
        // The photo link is a file URL that the test never creates, so loading it fails.
        push.putExtra("sender", "{\"userId\":\"" + mOwner + "\",\"photo\":{\"links\":{\"original\":\"file:///none.png\"}}}");
        mApp.sendBroadcast(push);
        TestSupport.waitFor("the push", () -> shadowOf(mApp).peekNextStartedService() != null);
        runStartedIntents(service);
        // Picasso hands over its results 200 ms late by the main looper's clock.
        TestSupport.waitFor("the notification", () -> {
            // The clock moves forward on every poll, not once, until the updated text shows.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return "Sold?".equals(shadowOf(mNotifications.getNotification(Integer.parseInt(auction))).getContentText().toString());
        });
        // The notification is posted again under the same id with the new text but no large icon.
        assertNull(mNotifications.getNotification(Integer.parseInt(auction)).getLargeIcon());

        // Binding a service for this auction, as its screen does, removes its notification and
        // leaves none.
        runStartedIntents(bound(auction));
        assertEquals(0, mNotifications.size());

        // Once the user has logged out, a push for them posts nothing.
        ((App) mApp).logout(Robolectric.buildActivity(Activity.class).setup().get());
        mApp.sendBroadcast(push);
        TestSupport.waitFor("the push", () -> shadowOf(mApp).peekNextStartedService() != null);
        // The same push, drained into the unbound instance, must now post nothing.
        runStartedIntents(service);
        assertEquals(0, mNotifications.size());
    }

    /**
     * The service bound with the intent that AuctionActivity binds it with.
     */
    private NotificationsService bound(String auctionId) {
        // The extra names the auction that the screen shows, which the service then treats as
        // open.
        Intent intent = new Intent(mApp, NotificationsService.class)
                .putExtra(NotificationsService.INTENT_BOUND_AUCTION_ID, auctionId);
        // create comes before bind, so the service exists when it receives the intent with the
        // extra.
        return Robolectric.buildService(NotificationsService.class, intent).create().bind().get();
    }

    /**
     * Robolectric only records startService: the intents go to onHandleIntent of the instance.
     */
    private void runStartedIntents(NotificationsService service) {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends with the queue
        // empty.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // The method is looked up on GcmIntentService, not NotificationsService, so
            // GcmIntentService must declare onHandleIntent.
            ReflectionHelpers.callInstanceMethod(GcmIntentService.class, service, "onHandleIntent",
                    ClassParameter.from(Intent.class, intent));
        }
    }

    private String auctionWithMe() {
        // The owner creates the auction and the signed-in user joins it, so its messages concern
        // that user.
        String id = TestSupport.auction(mServer, mOwner);
        mServer.call(mMe, "auction.join", TestSupport.json("auctionId", id));
        return id;
    }
}
