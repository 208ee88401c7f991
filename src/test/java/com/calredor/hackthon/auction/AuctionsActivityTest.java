/*
 * Drives AuctionsActivity and its tab fragments after a VK sign-in, against an AuctionServerStub
 * started for each test. The stub's call method acts directly as other users, so tests can add
 * auctions, register newcomers and join without a second app. The helpers at the end find a tab's
 * view, unwrap its list adapter and build fresh row views, so each check reads current adapter
 * data. Waits go through TestSupport, which runs the main looper so socket callbacks reach the UI.
 */
package com.calredor.hackthon.auction;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.auctions.AllAuctionFragment;
import com.calredor.hackthon.auction.auctions.BaseAuctionAdapter;
import com.calredor.hackthon.auction.auctions.CreateAuctionActivity;
import com.calredor.hackthon.auction.auctions.MineAuctionFragment;
import com.calredor.hackthon.auction.auctions.inside.AuctionActivity;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuctionsActivityTest {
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
    public void createdAuctionShowsInMineAndInNewForAnotherUser() {
        TestSupport.signInVk();
        ActivityController<AuctionsActivity> controller = Robolectric.buildActivity(AuctionsActivity.class).setup();
        AuctionsActivity main = controller.get();
        View mine = fragmentView(main, MineAuctionFragment.class);
        BaseAuctionAdapter<Auction> mineList = adapter(mine);
        mine.findViewById(R.id.auction_list_btn_add).performClick();
        // The add button must start CreateAuctionActivity. The main screen is then paused while
        // the form is in front and resumed after it closes, as the system would do.
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateAuctionActivity.class.getName(), create.getComponent().getClassName());
        controller.pause();

        CreateAuctionActivity form = Robolectric.buildActivity(CreateAuctionActivity.class, create).setup().get();
        ((EditText) form.findViewById(R.id.create_auc_edt_description)).setText("Old bike");
        form.findViewById(R.id.create_auc_btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, like Calendar.MONTH, so the string built from Calendar
        // fields at the end uses the same numbering.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback so the chosen date is on the form before Create is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.create_auc_btn_create).performClick();
        // Polled because the form closes only after the server replies; the latest toast must then
        // be the success message.
        TestSupport.waitFor("the create screen to close", form::isFinishing);
        assertEquals(form.getString(R.string.create_auc_msg_created_ok), ShadowToast.getTextOfLatestToast());

        controller.resume();
        TestSupport.waitFor("the auction in Mine", () -> mineList.getCount() == 1);
        // The time check below accepts 02:59 because a second can pass before the row is drawn.
        // With 10800 s left it shows 03:00; with 10799 s, truncated, it shows 02:59.
        View row = row(mine, 0);
        assertEquals(form.getString(R.string.auc_item_waiting), text(row, R.id.auc_item_status));
        assertEquals("Participants: 0", text(row, R.id.auc_item_count));
        // The spinner's default, position 2: three hours to wait.
        assertTrue(text(row, R.id.auc_item_time), text(row, R.id.auc_item_time).matches("0(3:00|2:59)"));

        // A second VK user, made directly through the stub, who must see the new auction among the
        // NEW ones.
        String other = newUser("2002");
        JsonObject seen = items(other, Auction.Type.NEW).get(0).getAsJsonObject();
        assertEquals("Old bike", seen.get("description").getAsString());
        Calendar date = Calendar.getInstance();
        // The server's date is in seconds, and Calendar reads it in the default time zone.
        date.setTimeInMillis(seen.get("date").getAsLong() * 1000);
        assertEquals("2030-0-15", date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH));

        // The newcomer reaches the owner's open list through auction.change.
        JsonObject join = new JsonObject();
        join.addProperty("auctionId", seen.get("auctionId").getAsString());
        mServer.call(other, "auction.join", join);
        // row() builds a fresh view on each poll, so the count is re-read from the adapter once
        // the change arrives.
        TestSupport.waitFor("the participant count", () -> "Participants: 1".equals(text(row(mine, 0), R.id.auc_item_count)));
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPage() {
        TestSupport.signInVk();
        String lastOwner = null;
        // Twenty-three owners with one auction each, so the list needs a second page of three
        // after the first twenty.
        for (int i = 0; i < 23; i++) {
            lastOwner = newUser("u" + i);
            add(lastOwner, "lot " + i);
        }
        AuctionsActivity main = Robolectric.buildActivity(AuctionsActivity.class).setup().get();
        View all = fragmentView(main, AllAuctionFragment.class);
        BaseAuctionAdapter<Auction> auctions = adapter(all);
        TestSupport.waitFor("the first page", () -> auctions.getCount() == 20);
        // Newest first: row 0 is the last auction added, shown with its owner's name from the
        // stub's profile.
        assertEquals(mServer.profile(lastOwner).get("name").getAsString(), text(row(all, 0), R.id.auc_item_name));
        assertEquals("lot 22", text(row(all, 0), R.id.auc_item_description));

        ((ListView) all.findViewById(R.id.auction_list)).setSelection(19);
        // After selecting position 19, the last row of the first page, idling lets the list reach
        // its end and ask for the older page.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor("the next page", () -> auctions.getCount() == 23);
        // The page before the 20th auction's id: the three older ones, none repeated.
        for (int i = 0; i < 23; i++) {
            // Descriptions descending from lot 22 to lot 0 show the second page continues the
            // first with no gaps or repeats.
            assertEquals("lot " + (22 - i), auctions.getItem(i).getDescription());
        }

        TextView empty = fragmentView(main, MineAuctionFragment.class).findViewById(R.id.auction_empty);
        // The signed-in user owns none of the twenty-three auctions, so Mine shows its empty text.
        TestSupport.waitFor("Mine's empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.auction_empty_mine), empty.getText().toString());
    }

    @Test
    public void rowOpensItsAuctionAndMenuOpensProfile() {
        TestSupport.signInVk();
        add(newUser("2002"), "Lamp");
        ActivityController<AuctionsActivity> controller = Robolectric.buildActivity(AuctionsActivity.class);
        // The stand-in answers after the screen paused and resumed: the first page's late answer adds nothing.
        synchronized (mServer) {
            controller.setup().pause().resume();
        }
        AuctionsActivity main = controller.get();
        View all = fragmentView(main, AllAuctionFragment.class);
        TestSupport.waitForReplies();
        // waitForReplies has ensured every answer, including the late first-page one, was handled
        // before the count is read.
        assertEquals(1, adapter(all).getCount());
        String id = adapter(all).getItem(0).getAuctionId();
        row(all, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Intent has no value equality, so the intents are compared through their URI strings,
        // which include the component and extras.
        assertEquals(AuctionActivity.createIntent(main, id).toUri(0), opened.intent.toUri(0));

        shadowOf(main).clickMenuItem(R.id.action_profile);
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The profile screen is started for a result under ProfileActivity.REQUEST_CODE.
        assertEquals(ProfileActivity.REQUEST_CODE, profile.requestCode);
    }

    private String newUser(String socialId) {
        JsonObject session = new JsonObject();
        session.addProperty("platform", "vk");
        session.addProperty("socialId", socialId);
        session.addProperty("accessToken", "token-" + socialId);
        // session.start needs no user, so the caller is null. Returns the new user's id from the
        // reply's data.
        return mServer.call(null, "session.start", session).getAsJsonObject("data").get("userId").getAsString();
    }

    private void add(String userId, String description) {
        JsonObject auction = new JsonObject();
        auction.addProperty("description", description);
        auction.addProperty("date", System.currentTimeMillis() / 1000);
        auction.addProperty("waitingTime", 3600);
        // Each auction starts now and waits 3600 seconds; a reply with data means the stub
        // accepted it.
        assertTrue(mServer.call(userId, "auction.add", auction).has("data"));
    }

    private JsonArray items(String userId, int type) {
        JsonObject request = new JsonObject();
        request.addProperty("type", type);
        request.addProperty("limit", 20);
        // Reads items straight from the stub as the given user, with a limit of 20.
        return mServer.call(userId, "auction.getList", request).getAsJsonObject("data").getAsJsonArray("items");
    }

    private static View fragmentView(AuctionsActivity activity, Class<? extends Fragment> type) {
        // Idling first commits pending fragment transactions so the tab's fragment and its view
        // exist. Throws AssertionError when no fragment matches.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static BaseAuctionAdapter<Auction> adapter(View tab) {
        ListView list = tab.findViewById(R.id.auction_list);
        // The list's adapter is a HeaderViewListAdapter wrapping the BaseAuctionAdapter, so it is
        // unwrapped; the cast is unchecked.
        return (BaseAuctionAdapter<Auction>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(View tab, int position) {
        // A null convertView makes the adapter build a new row, so the row reflects current data
        // and not a recycled view.
        return adapter(tab).getView(position, null, (ListView) tab.findViewById(R.id.auction_list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
