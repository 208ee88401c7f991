/*
 * Checks the Bid action of a participant the owner accepted. Another user owns the auction; the
 * app's user and a second user join and are accepted, the server clock passes the waiting time,
 * and each gets a balance of 1. The test bids once through the screen, sees the balance drop to 0
 * and its own row marked as top bid, is outbid, then bids again with no credit and expects the
 * server's error text as a toast.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.TestSupport;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AcceptedParticipantBidsTest extends AuctionScreenBase {

    @Test
    public void acceptedParticipantBidsInProcess() {
        String owner = user("2002");
        String other = user("2003");
        String id = auction(owner);
        ok(mServer.call(mMe, "auction.join", auctionId(id)));
        ok(mServer.call(other, "auction.join", auctionId(id)));
        ok(mServer.call(owner, "auction.accept", decision(id, mMe)));
        ok(mServer.call(owner, "auction.accept", decision(id, other)));
        // Moving the server clock on by WAITING_TIME ends the waiting phase, so bidding is open
        // when the screen loads.
        mServer.advanceClock(WAITING_TIME);
        mServer.setBalance(mMe, 1);
        mServer.setBalance(other, 1);

        ActivityController<AuctionActivity> controller = screen(id).setup();
        Activity screen = controller.get();
        Button action = screen.findViewById(R.id.auc_info_btn_action);
        TestSupport.waitFor("Bid", () -> action.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.auc_info_btn_action_bid), action.getText().toString());
        action.performClick();
        // The profile balance going from 1 to 0 shows that the server took the credit and the app
        // refreshed its profile.
        TestSupport.waitFor("the bid taken", () -> App.getProfile().getBalance() == 0);
        assertEquals(View.GONE, action.getVisibility());
        TestSupport.waitFor("the own top bid",
                () -> text(R.string.user_item_top_bid).equals(description(screen, mMe)));

        ok(mServer.call(other, "auction.bid", auctionId(id)));
        TestSupport.waitFor("the other as top bid",
                () -> text(R.string.user_item_top_bid).equals(description(screen, other)));
        // Being outbid brings the action button back.
        TestSupport.waitFor("Bid again", () -> action.getVisibility() == View.VISIBLE);
        action.performClick();
        TestSupport.waitFor("the server's description", () ->
                "You need a credit to bid: buy some in your profile".equals(ShadowToast.getTextOfLatestToast()));

        // A bid refused after the screen is gone shows nothing.
        synchronized (mServer) {
            action.performClick();
            controller.pause().stop().destroy();
        }
        TestSupport.waitForReplies();
    }
}
