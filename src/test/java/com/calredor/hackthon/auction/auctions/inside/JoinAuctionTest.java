/*
 * Checks the Join action on another user's auction: the button shows the join label, and a click
 * brings the joined toast and hides the button. Then, on a second auction, the join request is
 * left pending while its screen is destroyed, so the server's reply comes back to a screen that is
 * gone.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.calredor.hackthon.auction.TestSupport;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JoinAuctionTest extends AuctionScreenBase {

    @Test
    public void joiningShowsToastAndHidesJoin() {
        String owner = user("2002");
        Activity screen = open(auction(owner));
        Button action = screen.findViewById(R.id.auc_info_btn_action);
        TestSupport.waitFor("Join", () -> action.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.auc_info_btn_action_join), action.getText().toString());
        action.performClick();
        TestSupport.waitFor("the joined toast",
                () -> text(R.string.auc_info_toast_joined_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, action.getVisibility());

        // A join refused after its screen is gone shows nothing: the auction moved on meanwhile.
        ActivityController<AuctionActivity> later = screen(auction(owner)).setup();
        View join = later.get().findViewById(R.id.auc_info_btn_action);
        TestSupport.waitFor("Join", () -> join.getVisibility() == View.VISIBLE);
        // Holding the server's monitor holds back its answer, so the join is judged only after the
        // clock has moved past the waiting time.
        synchronized (mServer) {
            join.performClick();
            later.pause().stop().destroy();
            mServer.advanceClock(WAITING_TIME);
        }
        // The test passes if delivering that reply to the destroyed screen throws nothing.
        TestSupport.waitForReplies();
    }
}
