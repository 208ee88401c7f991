package com.calredor.hackthon.auction.auth;

import android.app.Activity;
import android.content.Intent;

import com.calredor.hackthon.auction.AuctionsActivity;
import com.calredor.hackthon.auction.TestSupport;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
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
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuctionsActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> starts = mServer.sessionStarts();
        assertEquals("vk", starts.get(0).get("platform").getAsString());
        assertEquals("1001", starts.get(0).get("socialId").getAsString());
    }
}
