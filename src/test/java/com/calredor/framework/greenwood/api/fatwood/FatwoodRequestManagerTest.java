/*
 * Runs the app's socket request manager end to end against an AuctionServerStub. setUp starts it
 * on the api_url port, and tearDown signs out and stops it. Tests send requests through the real
 * request classes, then poll with TestSupport.waitFor, which runs the main looper so callbacks
 * posted there reach the listeners. Several tests hold the stub's monitor to keep requests
 * unanswered while they close sockets or let time pass.
 */
package com.calredor.framework.greenwood.api.fatwood;

import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.ApiListenerAdapter;
import com.calredor.framework.greenwood.api.ApiRequestAuthType;
import com.calredor.framework.greenwood.api.IApiResponse;
import com.calredor.framework.greenwood.api.SuccessApiListener;
import com.calredor.framework.greenwood.api.fatwood.events.PongEvent;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The request manager of the app (FatwoodRequestManager.obtainRequestManager(RuntimeEnvironment.getApplication())) against the server stand-in.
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

    /**
     * Builds a listener that only stores the success response. Tests poll the reference for
     * non-null, so a request that never succeeds leaves it null and the wait times out.
     */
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
        // Sent before any session exists. The reply's user id must be the one the stub holds for
        // VK social id 1001, which the sign-in below produces, so the request went out under that
        // session.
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
        // Both requests are outstanding at once and expect different response classes, so each
        // listener receiving its own value shows replies are paired with their requests.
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
            // The pause gives the request time to reach the stub before the sockets close, so it
            // is sent and unanswered rather than still queued.
            Thread.sleep(1000);
            closed = System.currentTimeMillis();
            mServer.closeAllConnections();
        }
        TestSupport.waitFor("the reply after the reconnect", () -> profile.get() != null);
        // The delay constant is in seconds, hence the 1000L factor, which also keeps the product
        // in long arithmetic.
        assertTrue(System.currentTimeMillis() - closed >= FatwoodRequestManager.MIN_RECONNECT_DELAY_SEC * 1000L);
        // One session.start comes from the sign-in and one from the single reconnect.
        assertEquals(2, mServer.sessionStarts().size());
    }

    @Test
    public void requestsUnansweredTooLongAreResentOverOneNewSocket() throws InterruptedException {
        TestSupport.signInVk();
        // Past the 10 s without a drop of the sent queue; then more than 10 requests go unanswered.
        Thread.sleep(10500);
        List<AtomicReference<Profile>> profiles = new ArrayList<>();
        synchronized (mServer) {
            // Each request gets its own reference, so a reply that never arrives for any one of
            // them keeps the wait below from ending.
            for (int i = 0; i < 11; i++) {
                profiles.add(new AtomicReference<Profile>());
                ProfileGetRequest.send(into(profiles.get(i)));
            }
            Thread.sleep(1000);
        }
        TestSupport.waitFor("every reply after the reconnect", () -> {
            for (AtomicReference<Profile> profile : profiles) {
                if (profile.get() == null) return false;
            }
            return true;
        });
        assertEquals(2, mServer.sessionStarts().size());
        // Only one socket remains open: the old connection is gone and every resend shared the new
        // one.
        assertEquals(1, mServer.openConnections());
    }

    @Test
    public void failedConnectIsReportedOnTheListenersLooper() {
        TestSupport.signInVk();
        // With the stub stopped the connect attempt fails, and the listener records which thread
        // the error reached.
        mServer.stop();
        final AtomicReference<Thread> reported = new AtomicReference<>();
        FatwoodRequestManager.obtainRequestManager(RuntimeEnvironment.getApplication()).connect(new FatwoodRequestManager.ConnectedListener() {
            @Override
            public void onConnected(FatwoodApiResponse response) {
            }

            @Override
            public void onError(ApiError error) {
                reported.set(Thread.currentThread());
            }
        });
        TestSupport.waitFor("the failure", () -> reported.get() != null);
        // The test thread runs the main looper inside waitFor, so a match means onError was posted
        // to that looper and not called from another thread.
        assertSame(Thread.currentThread(), reported.get());
    }

    @Test
    public void eventThatFailsToParseReachesNoListener() {
        final List<PongEvent> events = new ArrayList<>();
        FatwoodEventManager eventManager = FatwoodRequestManager.obtainRequestManager(RuntimeEnvironment.getApplication()).getEventManager();
        eventManager.registerEventListener(new IApiEventListener<PongEvent>() {
            @Override
            public void onEvent(PongEvent event) {
                events.add(event);
            }

            @Override
            public Class<PongEvent> getEventClass() {
                return PongEvent.class;
            }
        });
        // The check after the valid event arrives expects exactly one non-null entry, so "[1]"
        // must cause no call to onEvent, not even with null.
        eventManager.processEvent(PongEvent.EVENT_NAME, "[1]");
        eventManager.processEvent(PongEvent.EVENT_NAME, "{}");
        TestSupport.waitFor("the parsed event", () -> !events.isEmpty());
        assertEquals(1, events.size());
        assertNotNull(events.get(0));
    }

    /**
     * A request that goes out whatever the auth state.
     */
    private static class StandaloneRequest extends FatwoodApiRequest<FatwoodApiResponse> {
        @Override
        public String getMethodName() {
            return "me.get";
        }

        @Override
        public Class<FatwoodApiResponse> getResponseClass() {
            return FatwoodApiResponse.class;
        }

        @Override
        public ApiRequestAuthType getAuthType() {
            // STANDALONE lets the request go out with nobody signed in, which the test below
            // relies on. It asks for me.get and reads the reply into the base response class.
            return ApiRequestAuthType.STANDALONE;
        }
    }

    @Test
    public void standaloneRequestsWithNoSocketLeaveOneOpen() {
        final AtomicInteger answered = new AtomicInteger();
        // No sign-in happens in this test, so both requests start with no socket open and are sent
        // back to back.
        for (int i = 0; i < 2; i++) {
            new StandaloneRequest().setListener(new ApiListenerAdapter<FatwoodApiResponse>() {
                @Override
                public void onEnd() {
                    // Counts each request's onEnd call; two calls mean both requests finished.
                    answered.incrementAndGet();
                }
            }).exec();
        }
        TestSupport.waitFor("both answers", () -> answered.get() == 2);
        // Exactly one open socket means the second request reused the connection the first one
        // opened instead of opening another.
        TestSupport.waitFor("a single open socket", () -> mServer.openConnections() == 1);
    }
}
