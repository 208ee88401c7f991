package com.calredor.hackthon.auction.auctions.inside;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calredor.hackthon.auction.TestSupport;
import com.elvelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JoinAuctionTest extends AuctionScreenBase {

    @Test
    public void joiningShowsToastAndOwnerSeesNewcomerWithButtons() {
        String owner = user("2002");
        Activity screen = open(auction(owner));
        Button action = screen.findViewById(R.id.auc_info_btn_action);
        TestSupport.waitFor("Join", () -> action.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.auc_info_btn_action_join), action.getText().toString());
        action.performClick();
        TestSupport.waitFor("the joined toast",
                () -> text(R.string.auc_info_toast_joined_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, action.getVisibility());

        String mine = auction(mMe);
        Activity own = open(mine);
        ok(mServer.call(owner, "auction.join", auctionId(mine)));
        TestSupport.waitFor("the newcomer's row", () -> users(own).getCount() == 1);
        View row = row(own, 0);
        assertEquals(mServer.profile(owner).get("name").getAsString(),
                ((TextView) row.findViewById(R.id.user_item_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_item_btn_like).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_item_btn_dislike).getVisibility());
    }
}
