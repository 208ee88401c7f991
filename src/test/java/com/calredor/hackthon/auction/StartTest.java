/*
 * Checks the first start with nobody signed in. AuctionsActivity finishes at once and starts
 * AuctionAuthorizationActivity, which is then built from that intent and must show both sign-in
 * buttons. No server is started for this test.
 */
package com.calredor.hackthon.auction;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithNobodySignedInShowsSignIn() {
        Activity launcher = Robolectric.buildActivity(AuctionsActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AuctionAuthorizationActivity.class.getName(), next.getComponent().getClassName());

        Activity auth = Robolectric.buildActivity(AuctionAuthorizationActivity.class, next).setup().get();
        // Idles so any posted layout or visibility work has run before isShown is checked.
        ShadowLooper.idleMainLooper();
        Button vk = (Button) auth.findViewById(R.id.login_btn_vk);
        Button fb = (Button) auth.findViewById(R.id.login_btn_fb);
        assertNotNull(vk);
        assertNotNull(fb);
        // isShown also needs every ancestor to be visible, so it is stricter than checking the
        // buttons' own visibility.
        assertTrue(vk.isShown() && fb.isShown());
    }
}
