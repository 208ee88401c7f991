/*
 * Checks the no-connection dialog on a profile screen. One test stops the server, waits for the
 * request manager to see the socket close, and sends a profile request, which brings up
 * NoConnectionDialog; after the server restarts, another request must lead to a new session start
 * and the dialog going away. The other test sends two connection-lost broadcasts directly and
 * expects exactly one dialog fragment.
 */
package com.calredor.hackthon.auction.auth;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.NoConnectionDialog;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.requests.ProfileGetRequest;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.stubs.AuctionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {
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
    public void lostConnectionShowsTheDialogUntilASessionStartsAgain() {
        FatwoodRequestManager manager = ((App) RuntimeEnvironment.getApplication()).getManager();
        FragmentActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Counted before the loss so the last assertion can see a new session start.
        int sessions = mServer.sessionStarts().size();

        mServer.stop();
        // Waits until the manager sees the closed socket, so the request below is made while
        // disconnected.
        TestSupport.waitFor("the socket to close", () -> !manager.isConnected());
        ProfileGetRequest.send(null);
        TestSupport.waitFor("the dialog", () -> dialog(activity) != null);

        mServer.start();
        ProfileGetRequest.send(null);
        TestSupport.waitFor("the dialog to go", () -> {
            // Each poll runs the main looper for one second of simulated time, so work posted with
            // a delay gets to run while the test waits.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return dialog(activity) == null;
        });
        // More session starts than before show that the client signed in again after the server
        // came back.
        assertTrue(mServer.sessionStarts().size() > sessions);
    }

    @Test
    public void repeatedLossShowsOneDialog() {
        FragmentActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            // Both broadcasts are sent before the looper is idled, so both are handled in one pass
            // and still only one dialog may result.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(FatwoodRequestManager.CONNECTION_CHANGED_ACTION)
                    .putExtra(FatwoodRequestManager.CONNECTION_ESTABLISHED, false));
        }
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoConnectionDialog) shown++;
        }
        assertEquals(1, shown);
    }

    private static Object dialog(FragmentActivity activity) {
        // Null when the dialog is not shown.
        return activity.getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.TAG);
    }
}
