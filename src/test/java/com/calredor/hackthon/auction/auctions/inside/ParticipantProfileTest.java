/*
 * Checks that the owner's tap on a participant's photo starts ProfileActivity with that
 * participant. The started intent is captured rather than run, and the test checks its target
 * class and that EXTRA_USER_PROFILE carries a User with the participant's id.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParticipantProfileTest extends AuctionScreenBase {

    @Test
    public void tappingParticipantPhotoOpensTheirProfile() {
        String other = user("2002");
        String mine = auction(mMe);
        ok(mServer.call(other, "auction.join", auctionId(mine)));
        Activity own = open(mine);
        TestSupport.waitFor("the participant's row", () -> users(own).getCount() == 1);
        row(own, 0).findViewById(R.id.user_item_photo).performClick();
        // Peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.waitFor("the profile screen", () -> shadowOf(own).peekNextStartedActivity() != null);
        Intent next = shadowOf(own).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        User shown = next.getParcelableExtra(ProfileActivity.EXTRA_USER_PROFILE);
        assertEquals(other, shown.getUserId());
    }
}
