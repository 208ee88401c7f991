/*
 * Drives the profile screen's buy-credits dialog under Robolectric against a local auction server
 * stub with a VK session signed in. One test runs with no billing service bound, and the other
 * binds a PlayStoreStub in the Play Store's place. openDialog builds the ProfileActivity on first
 * use and reuses it, so both purchases in a test act on one activity. A purchase runs in order:
 * tap a product, take the store's purchase result, hand it to the activity through deliver, then
 * wait for the toast and the balance.
 */
package com.calredor.hackthon.auction.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.elvelia.stubs.PlayStoreStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditsTest {
    private AuctionServerStub mServer;
    /**
     * Null until openDialog first builds the activity; JUnit makes a new test instance per test,
     * so each test starts without one.
     */
    private ProfileActivity mProfile;

    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void withoutStoreATapFailsAndTheProductsStayUsable() {
        ViewGroup products = openDialog();
        // Each product the server stub offers gets exactly one row in the dialog's holder.
        assertEquals(AuctionServerStub.PRODUCTS.size(), products.getChildCount());
        // Two taps show that the failure repeats and does not leave the dialog stuck: each tap
        // adds one toast, so the count equals the tap number, and the dialog stays open.
        for (int tap = 1; tap <= 2; tap++) {
            tapProduct(products, 0);
            assertEquals(tap, ShadowToast.shownToastCount());
            assertEquals(mProfile.getString(R.string.billing_msg_unavailable), ShadowToast.getTextOfLatestToast());
            assertNotNull(dialog());
        }
        assertEquals("0", balance());
    }

    @Test
    public void paidPurchaseAddsTheValueAndAReusedTokenIsRefused() {
        PlayStoreStub store = new PlayStoreStub(RuntimeEnvironment.getApplication());
        store.setPaid(true);
        // Robolectric answers bindService for PlayStoreStub.bindIntent with this component and the
        // store's binder, so the app's billing code reaches the stub in-process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayStoreStub.bindIntent(), new ComponentName("com.android.vending", "Billing"), store);

        tapProduct(openDialog(), 1);
        Intent first = store.purchaseResult();
        deliver(first);
        // The dialog closing shows the purchase was accepted; the success toast below names the 50
        // credits it added.
        TestSupport.waitFor("the dialog to close", () -> dialog() == null);
        assertEquals(String.format(mProfile.getString(R.string.chat_buy_message_success), 50),
                ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor("the new balance", () -> "50".equals(balance()));

        // The store gives the first purchase's token again for a new buy: the server refuses it.
        tapProduct(openDialog(), 1);
        JsonObject data = data(store.purchaseResult());
        // The second buy keeps its own data, but its purchaseToken is swapped for the first
        // purchase's, so only the token repeats.
        data.addProperty("purchaseToken", data(first).get("purchaseToken").getAsString());
        // The result is rebuilt as the store would send it: RESPONSE_CODE 0 and the altered
        // INAPP_PURCHASE_DATA JSON.
        deliver(new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString()));
        TestSupport.waitFor("the refusal", () -> "This purchase has been credited already".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused purchase leaves the dialog open and the balance unchanged at 50.
        assertNotNull(dialog());
        assertEquals("50", balance());
    }

    private ViewGroup openDialog() {
        if (mProfile == null) {
            mProfile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        }
        // Checked first because performClick runs the click listener even on a disabled view.
        assertTrue(mProfile.findViewById(R.id.profile_btn_buy).isEnabled());
        mProfile.findViewById(R.id.profile_btn_buy).performClick();
        // Runs the queued main-thread work, so the dialog fragment is committed and its view
        // exists before the lookup.
        ShadowLooper.idleMainLooper();
        return (ViewGroup) dialog().getView().findViewById(R.id.gp_product_holder);
    }

    private DialogFragment dialog() {
        return (DialogFragment) mProfile.getSupportFragmentManager().findFragmentByTag(BuyCreditsDialog.TAG);
    }

    private static void tapProduct(ViewGroup products, int index) {
        // performClick returns true only when a click listener ran, so a row whose buy button has
        // no listener fails here.
        assertTrue(products.getChildAt(index).findViewById(R.id.gp_product_button_buy).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the purchase screen's result to the activity that started it.
     */
    private void deliver(Intent result) {
        // The purchase screen was launched through startIntentSenderForResult; onActivityResult
        // must get the request code recorded for that launch.
        ShadowActivity.IntentSenderRequest request = shadowOf(mProfile).getLastIntentSenderRequest();
        shadowOf(mProfile).callOnActivityResult(request.requestCode, android.app.Activity.RESULT_OK, result);
    }

    private static JsonObject data(Intent result) {
        return JsonParser.parseString(result.getStringExtra("INAPP_PURCHASE_DATA")).getAsJsonObject();
    }

    private String balance() {
        return ((TextView) mProfile.findViewById(R.id.profile_balance)).getText().toString();
    }
}
