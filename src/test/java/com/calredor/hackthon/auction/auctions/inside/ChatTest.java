/*
 * Tests the chat tab of AuctionActivity. setUp signs in the app's user, has the server start a
 * session for an owner, creates an auction of the owner's and joins the app's user to it; the
 * owner's messages then go straight to the server through message.send. chat() opens the screen on
 * the third pager page and finds its ChatTabFragment, adapter() unwraps the list's header adapter,
 * and texts() turns the adapter into comparable strings. The tests check live delivery without
 * duplicates, paging back to older messages, that empty text is not sent, and that a message does
 * not fill the chat of another auction.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.TestSupport;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.api.response.ChatMessage;
import com.elvelia.R;
import com.elvelia.stubs.AuctionServerStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private AuctionServerStub mServer;
    private String mMe;
    private String mOwner;
    private String mAuctionId;
    /**
     * Controller of the most recently opened screen, kept so that a test can pause and destroy it;
     * each chat() call replaces it.
     */
    private ActivityController<AuctionActivity> mScreen;

    /**
     * The app's user (VK) joins an auction of another user, who writes through the stand-in.
     */
    @Before
    public void setUp() {
        mServer = TestSupport.startServer();
        TestSupport.signInVk();
        // App keeps the profile in statics, so an earlier test of this JVM may have left one.
        TestSupport.waitFor("this server's session", () -> mServer.userId("vk", "1001") != null
                && mServer.userId("vk", "1001").equals(App.getProfile().getUserId()));
        mMe = App.getProfile().getUserId();
        mOwner = mServer.call(null, "session.start", TestSupport.json("platform", "vk", "socialId", "2002", "accessToken", "t"))
                .getAsJsonObject("data").get("userId").getAsString();
        mAuctionId = TestSupport.auction(mServer, mOwner);
        // Joining makes the server store a join message, which is why every expected list starts
        // with "joined".
        mServer.call(mMe, "auction.join", TestSupport.json("auctionId", mAuctionId));
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void messageShowsAtOnceAndOnceOnly() {
        ChatTabFragment chat = openChat();
        ChatAdapter adapter = adapter(chat);
        ownerSays("Hi");
        // The message arrives through the live event; the test opens no new page.
        TestSupport.waitFor("the live message", () -> texts(adapter).contains("Hi"));

        // The auction is fetched from the server in the form the app parses, so it can be handed
        // to onAuctionUpdated as if the app had received an update.
        AuctionWithUsers auction = JsonUtils.fromJson(mServer.call(mMe, "auction.get", TestSupport.json("id", mAuctionId))
                .get("data").toString(), AuctionWithUsers.class);
        // The private loading flag, read by reflection, is the only signal the test has that the
        // reload's page has arrived.
        AtomicBoolean loading = ReflectionHelpers.getField(chat, "mMessagesAreLoading");
        // While the test holds the stand-in, it answers nothing: the newer page that the reload
        // asks for is answered after the next message is stored and announced.
        synchronized (mServer) {
            chat.onAuctionUpdated(auction);
            ownerSays("How much?");
        }
        // After loading ends, the newer page and the live event have both delivered "How much?",
        // and the assertion requires that it shows exactly once.
        TestSupport.waitFor("the newer page", () -> !loading.get());
        assertEquals(Arrays.asList("joined", "Hi", "How much?"), texts(adapter));
    }

    @Test
    public void scrollToTopLoadsOlderPageAndEmptyTextIsNotSent() {
        List<String> expected = new ArrayList<>(Arrays.asList("joined"));
        // 25 messages after the join message give 26 in all.
        for (int i = 1; i <= 25; i++) {
            ownerSays("m" + i);
            expected.add("m" + i);
        }
        ChatTabFragment chat = openChat();
        ChatAdapter adapter = adapter(chat);
        // The first page holds the newest 20: indices 6 to 25 of the 26, i.e. m6 to m25.
        assertEquals(expected.subList(6, 26), texts(adapter));

        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        // Selecting position 0 and laying the list out stands for scrolling to the top, which is
        // what asks for the older page.
        list.setSelection(0);
        list.layout(0, 0, 320, 400);
        // 26 items means the older page added the remaining join message and m1 to m5.
        TestSupport.waitFor("the older page", () -> adapter.getCount() == 26);
        assertEquals(expected, texts(adapter));

        // Clicking Send with the edit box still empty; the server count below shows it sent
        // nothing.
        chat.getView().findViewById(R.id.chat_btn_send).performClick();
        ((EditText) chat.getView().findViewById(R.id.chat_edt_msg)).setText("Sold?");
        chat.getView().findViewById(R.id.chat_btn_send).performClick();
        TestSupport.waitFor("the own message", () -> texts(adapter).contains("Sold?"));
        assertEquals(1, Collections.frequency(texts(adapter), "Sold?"));
        JsonObject page = TestSupport.json("auction", mAuctionId);
        page.addProperty("limit", 100);
        // 27 is the 26 earlier messages plus "Sold?"; the empty click added none. A limit of 100
        // makes the page cover them all.
        assertEquals(27, mServer.call(mOwner, "message.getList", page).getAsJsonObject("data").get("count").getAsInt());
        // No toast at all: neither click produced an error.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A message refused after the screen is gone shows nothing: the owner rejected the sender meanwhile.
        ((EditText) chat.getView().findViewById(R.id.chat_edt_msg)).setText("Still mine?");
        synchronized (mServer) {
            chat.getView().findViewById(R.id.chat_btn_send).performClick();
            mScreen.pause().stop().destroy();
            // The reject reaches the server while it is held, so the pending send is refused only
            // after the screen has been destroyed.
            mServer.call(mOwner, "auction.reject", TestSupport.json("auctionId", mAuctionId, "userId", mMe));
        }
        // The test passes if delivering that refusal to the destroyed screen throws nothing.
        TestSupport.waitForReplies();
    }

    @Test
    public void messageOfAnotherAuctionLeavesTheChatOfOneNotJoined() {
        // Not joined: its chat tab is never filled. Registered first, it gets the event first.
        ChatTabFragment notJoined = chat(TestSupport.auction(mServer, mOwner));
        ChatTabFragment joined = openChat();
        ownerSays("Hi");
        TestSupport.waitFor("the message in its own chat", () -> texts(adapter(joined)).contains("Hi"));
        // The not-joined chat's adapter stays empty although its fragment received the event
        // first.
        assertTrue(adapter(notJoined).isEmpty());
    }

    private void ownerSays(String text) {
        mServer.call(mOwner, "message.send", TestSupport.json("auctionId", mAuctionId, "text", text));
    }

    /**
     * Waits for the first page; the join message guarantees it is never empty for a joined user.
     */
    private ChatTabFragment openChat() {
        ChatTabFragment chat = chat(mAuctionId);
        ChatAdapter adapter = adapter(chat);
        TestSupport.waitFor("the first page", () -> !adapter.isEmpty());
        return chat;
    }

    private ChatTabFragment chat(String auctionId) {
        mScreen = Robolectric.buildActivity(AuctionActivity.class,
                AuctionActivity.createIntent(RuntimeEnvironment.getApplication(), auctionId)).setup();
        AuctionActivity activity = mScreen.get();
        ((ViewPager) activity.findViewById(R.id.auction_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ChatTabFragment chat = null;
        // Keeps the last ChatTabFragment found; null if the pager created none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatTabFragment) chat = (ChatTabFragment) f;
        }
        return chat;
    }

    private static ChatAdapter adapter(ChatTabFragment chat) {
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // ChatAdapter.
        return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The texts as the list shows them, top to bottom; the stand-in's join message as "joined".
     */
    private static List<String> texts(ChatAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessage message = adapter.getItem(i);
            // The join message is recorded as "joined", so its own text is never compared.
            texts.add(message.getStatus() == ChatMessage.Status.JOIN ? "joined" : message.getText());
        }
        return texts;
    }
}
