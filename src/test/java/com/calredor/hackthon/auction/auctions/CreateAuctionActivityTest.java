/*
 * Drives the auction-creation form under Robolectric against a fresh AuctionServerStub and checks
 * what actually reaches the server. setUp starts the server, signs in as vk user 1001, waits until
 * the server knows that user, and only then builds the form. Each test fills fields, clicks
 * Create, and judges the outcome three ways: the latest toast, whether the activity is finishing,
 * and the count that mineCount reads back from auction.getList.
 */
package com.calredor.hackthon.auction.auctions;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.calredor.hackthon.auction.TestSupport;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAuctionActivityTest {
    private AuctionServerStub mServer;
    private String mMe;
    private CreateAuctionActivity mForm;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
        // The profile of an earlier test in this JVM may still be cached: wait for this server's session.
        TestSupport.waitFor("the session", () -> mServer.userId("vk", "1001") != null);
        // The server's id for the signed-in user, used as the caller of direct server calls so
        // that they act as the same user as the app.
        mMe = mServer.userId("vk", "1001");
        // setup() runs the activity through create, start and resume, so its views exist before
        // any test looks them up.
        mForm = Robolectric.buildActivity(CreateAuctionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void emptyDescriptionOrNoDateSendsNothing() {
        EditText description = (EditText) mForm.findViewById(R.id.create_auc_edt_description);
        description.setText("Lamp");
        // No date picked yet, and none when the picker is cancelled.
        assertCreateRefused();
        mForm.findViewById(R.id.create_auc_btn_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertCreateRefused();

        description.setText("");
        // A picked date with an empty description covers the other half of the rule: both fields
        // are required.
        pickDate();
        assertCreateRefused();

        // The complete form goes out on the same socket after the refused ones: the server holds it alone.
        description.setText("Lamp");
        mForm.findViewById(R.id.create_auc_btn_create).performClick();
        // Finishing is the form's only sign of success here, and the reply comes back
        // asynchronously, so the test polls rather than asserting at once.
        TestSupport.waitFor("the create screen to close", mForm::isFinishing);
        // A count of exactly 1 shows that none of the three refused clicks sent an auction.
        assertEquals(1, mineCount());
    }

    @Test
    public void fourthUnfinishedAuctionIsRefused() {
        // Three unfinished auctions are added directly as mMe, each with waitingTime 3600, so the
        // form's request is the fourth and must be refused by the server.
        for (int i = 0; i < 3; i++) {
            JsonObject auction = new JsonObject();
            auction.addProperty("description", "lot " + i);
            auction.addProperty("waitingTime", 3600);
            mServer.call(mMe, "auction.add", auction);
        }
        ((EditText) mForm.findViewById(R.id.create_auc_edt_description)).setText("Lamp");
        pickDate();
        mForm.findViewById(R.id.create_auc_btn_create).performClick();
        String limit = mForm.getString(R.string.error_auction_limit);
        // This refusal needs a server round trip, unlike the empty-field one, so the test polls
        // for the toast instead of idling the looper once.
        TestSupport.waitFor("the limit toast", () -> limit.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mForm.isFinishing());
        // Still 3: the refused request added nothing on the server.
        assertEquals(3, mineCount());
    }

    /**
     * Clears old toasts so the assertion sees only this click's toast, then idles the main looper
     * so work posted by the click runs. The assertion follows a single idle, so this refusal has
     * to come without waiting on the server.
     */
    private void assertCreateRefused() {
        ShadowToast.reset();
        mForm.findViewById(R.id.create_auc_btn_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mForm.getString(R.string.error_fill_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(mForm.isFinishing());
    }

    private void pickDate() {
        mForm.findViewById(R.id.create_auc_btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirms with the positive button, accepting whatever date the picker preselects.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks auction.getList with type 2 and limit 20 and returns the reply's data.count field
     * rather than the number of items in the page.
     */
    private int mineCount() {
        JsonObject request = new JsonObject();
        request.addProperty("type", 2);
        request.addProperty("limit", 20);
        return mServer.call(mMe, "auction.getList", request).getAsJsonObject("data").get("count").getAsInt();
    }
}
