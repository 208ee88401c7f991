/*
 * Checks the participant list as seen by the auction's owner and by a participant. Two users join
 * the app user's auction; a like on the first row accepts that user and hides both buttons, and a
 * dislike on the second removes that row. A second auction rejects two pending rows in quick
 * succession. Last, the app's user joins another owner's auction, and that owner's reject brings
 * Join back on the open screen.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.User;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OwnerAcceptsAndRejectsTest extends AuctionScreenBase {

    @Test
    public void ownerAcceptsOneAndRejectsAnother() throws Exception {
        String first = user("2002");
        String second = user("2003");
        String mine = auction(mMe);
        ok(mServer.call(first, "auction.join", auctionId(mine)));
        ok(mServer.call(second, "auction.join", auctionId(mine)));
        Activity own = open(mine);
        // The later assertion on the remaining user shows that row 0 belongs to the first user to
        // join.
        TestSupport.waitFor("two rows", () -> users(own).getCount() == 2);
        row(own, 0).findViewById(R.id.user_item_btn_like).performClick();
        TestSupport.waitFor("the first accepted", () ->
                row(own, 0).findViewById(R.id.user_item_btn_like).getVisibility() == View.GONE);
        row(own, 1).findViewById(R.id.user_item_btn_dislike).performClick();
        TestSupport.waitFor("the second's row gone", () -> users(own).getCount() == 1);
        User left = (User) users(own).getItemAtPosition(0);
        assertEquals(first, left.getUserId());
        assertEquals(View.GONE, row(own, 0).findViewById(R.id.user_item_btn_like).getVisibility());
        assertEquals(View.GONE, row(own, 0).findViewById(R.id.user_item_btn_dislike).getVisibility());

        // Two quick rejects: the first answer waits on the main looper while the second row is tapped.
        String next = auction(mMe);
        ok(mServer.call(user("2005"), "auction.join", auctionId(next)));
        ok(mServer.call(user("2006"), "auction.join", auctionId(next)));
        Activity two = open(next);
        TestSupport.waitFor("two pending rows", () -> users(two).getCount() == 2);
        row(two, 0).findViewById(R.id.user_item_btn_dislike).performClick();
        // Polls the server every 10 ms, at most 1500 times, until the first reject is stored and
        // the participants drop from 2. The main looper is not idled, so the app's handling of
        // that reply stays queued while the second row is tapped.
        for (int i = 0; i < 1500 && ok(mServer.call(mMe, "auction.get", TestSupport.json("id", next)))
                .getAsJsonArray("participants").size() == 2; i++) {
            Thread.sleep(10);
        }
        // The adapter still holds both users because the first reply has not been handled, so row
        // 1 exists to be tapped.
        row(two, 1).findViewById(R.id.user_item_btn_dislike).performClick();
        TestSupport.waitFor("both rows gone", () -> users(two).getCount() == 0);

        // The rejected one's open screen reloads without them: Join is offered again.
        String owner = user("2004");
        String theirs = auction(owner);
        ok(mServer.call(mMe, "auction.join", auctionId(theirs)));
        Activity screen = open(theirs);
        // The app's user is the one row, and the button is hidden because they have already
        // joined.
        TestSupport.waitFor("the viewer among the users", () -> users(screen).getCount() == 1);
        Button action = screen.findViewById(R.id.auc_info_btn_action);
        assertEquals(View.GONE, action.getVisibility());
        ok(mServer.call(owner, "auction.reject", decision(theirs, mMe)));
        // The server's reject makes the open screen reload without the app's user, so Join is
        // offered again.
        TestSupport.waitFor("Join again", () -> action.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.auc_info_btn_action_join), action.getText().toString());
    }
}
