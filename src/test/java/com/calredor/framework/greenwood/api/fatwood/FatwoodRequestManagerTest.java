package com.calredor.framework.greenwood.api.fatwood;

import com.calredor.framework.greenwood.api.IApiResponse;
import com.calredor.framework.greenwood.api.SuccessApiListener;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.requests.AuctionGetListRequest;
import com.calredor.hackthon.auction.api.requests.ProfileGetRequest;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.AuctionListResponse;
import com.calredor.hackthon.auction.api.response.Profile;
import com.elvelia.stubs.AuctionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The request manager of the app (App.getManager()) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FatwoodRequestManagerTest {
    private AuctionServerStub mServer;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    private static <T extends IApiResponse> SuccessApiListener<T> into(final AtomicReference<T> reply) {
        return new SuccessApiListener<T>() {
            @Override
            public void onSuccess(T response) {
                reply.set(response);
            }
        };
    }

    @Test
    public void requestBeforeTheSessionGoesOutAfterIt() {
        AtomicReference<Profile> profile = new AtomicReference<>();
        ProfileGetRequest.send(into(profile));
        TestSupport.signInVk();
        // The stand-in refuses anything before session.start, so a profile means it waited.
        TestSupport.waitFor("the early request's reply", () -> profile.get() != null);
        assertEquals(mServer.userId("vk", "1001"), profile.get().getUserId());
    }

    @Test
    public void repliesAreMatchedById() {
        TestSupport.signInVk();
        String me = App.getProfile().getUserId();
        AtomicReference<AuctionListResponse> list = new AtomicReference<>();
        AtomicReference<Profile> profile = new AtomicReference<>();
        new AuctionGetListRequest(Auction.Type.NEW, 10).setListener(into(list)).exec();
        ProfileGetRequest.send(into(profile));
        TestSupport.waitFor("both replies", () -> list.get() != null && profile.get() != null);
        assertEquals(me, profile.get().getUserId());
        assertNotNull(list.get().getItems());
    }

    @Test
    public void afterTheServerClosesTheSocketUnansweredRequestIsResent() throws InterruptedException {
        TestSupport.signInVk();
        AtomicReference<Profile> profile = new AtomicReference<>();
        long closed;
        // The stand-in answers under its own lock: holding it leaves the me.get unanswered.
        synchronized (mServer) {
            ProfileGetRequest.send(into(profile));
            Thread.sleep(1000);
            closed = System.currentTimeMillis();
            mServer.closeAllConnections();
        }
        TestSupport.waitFor("the reply after the reconnect", () -> profile.get() != null);
        assertTrue(System.currentTimeMillis() - closed >= FatwoodRequestManager.MIN_RECONNECT_DELAY_SEC * 1000L);
        assertEquals(2, mServer.sessionStarts().size());
    }
}
