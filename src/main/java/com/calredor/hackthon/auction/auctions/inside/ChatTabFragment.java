/*
 * Shows an auction's chat as a list of messages: it pages in more history as the list scrolls,
 * appends live messages and sends new ones. Until fillRoot supplies the auction, nothing is
 * fetched, paged, shown live or sent. fillRoot calls loadNewMessages, which either fetches the
 * first page through loadMessages or tops up a list that already has messages. The scroll listener
 * drives loadMessages for further pages. Live messages come from the event manager between
 * onResume and onPause, and mMessagesAreLoading is shared by both loaders and read by the scroll
 * controller to see whether a request is in flight.
 */
package com.calredor.hackthon.auction.auctions.inside;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.R;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.ApiListenerAdapter;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.IApiEventListener;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.framework.greenwood.loaders.LoadOnScrollListener;
import com.calredor.framework.greenwood.utils.SystemUtils;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.events.MessageNewEvent;
import com.calredor.hackthon.auction.api.requests.MessageGetListRequest;
import com.calredor.hackthon.auction.api.requests.MessageSendRequest;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.api.response.ChatMessage;
import com.calredor.hackthon.auction.api.response.MessageGetListResponse;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the chat adapter's avatar source and as the click handler of the send button.
 */
public class ChatTabFragment extends BaseTabFragment implements ChatAdapter.IAvatarProvider, View.OnClickListener {
    private ListView mListView;
    private EditText mEditText;
    private FatwoodEventManager mEventManager;
    private AuctionWithUsers mAuction;
    private ChatAdapter mChatAdapter;
    private Button mButtonSend;
    /**
     * Set when either loader starts a request and cleared in that request's onEnd;
     * LoadOnScrollListener reads it through isLoading.
     */
    private AtomicBoolean mMessagesAreLoading = new AtomicBoolean(false);
    /**
     * Page size passed to every message list request built here.
     */
    private static final int LOAD_MESSAGES_LIMIT = 20;

    /**
     * Registered in onResume and removed in onPause, so messages that arrive while the fragment is
     * paused are not added by it.
     */
    private IApiEventListener<MessageNewEvent> mNewMessageListener = new IApiEventListener<MessageNewEvent>() {
        @Override
        public Class<MessageNewEvent> getEventClass() {
            return MessageNewEvent.class;
        }

        @Override
        public void onEvent(MessageNewEvent event) {
            ChatMessage msg = event.getMessage();
            // The event manager delivers new messages for every auction, so only those whose
            // auction id matches this one are shown, and none before fillRoot.
            if (mAuction != null && TextUtils.equals(msg.getAuctionId(), mAuction.getAuctionId())) {
                addMessageItem(msg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mEventManager.registerEventListener(mNewMessageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventManager.unregisterEventListener(mNewMessageListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once here, before onResume first registers the listener with it.
        mEventManager = FatwoodEventManager.obtainEventManager(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.chat_list);
        View header = View.inflate(getActivity(), R.layout.loader_list_view, null);
        View loader = header.findViewById(R.id.loader_progress);
        View retry = header.findViewById(R.id.retry_text);
        // Added as a non-selectable header before setAdapter, which older Android versions
        // require; it holds the loader and retry views passed to LoadOnScrollListener, and it
        // shifts every message's list position up by one.
        mListView.addHeaderView(header, null, false);
        mChatAdapter = new ChatAdapter(getActivity(), this);
        // Any scroll gesture on the list hides the soft keyboard.
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                hideKeyboard();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves the touch to the list, so the detector only watches and
                // normal scrolling still works.
                return false;
            }
        });

        // The controller ties scroll paging to loadMessages and to the shared loading flag.
        mListView.setOnScrollListener(new LoadOnScrollListener(loader, retry, mListView.isStackFromBottom(), new LoadOnScrollListener.ILoaderController() {
            @Override
            public void loadData(LoadOnScrollListener.IDataLoadingListener listener) {
                loadMessages(listener);
            }

            @Override
            public boolean isLoading() {
                return mMessagesAreLoading.get();
            }

            @Override
            public boolean allowLoadOnScroll() {
                // Pages are asked for by the auction's id, so not before fillRoot.
                return mAuction != null;
            }
        }));
        mListView.setAdapter(mChatAdapter);


        // The gift button is shown but cannot be pressed.
        view.findViewById(R.id.chat_btn_gift).setEnabled(false);
        mButtonSend = (Button) view.findViewById(R.id.chat_btn_send);
        mButtonSend.setOnClickListener(this);

        mEditText = (EditText) view.findViewById(R.id.chat_edt_msg);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isInputOk()) sendMessage();
                // Returning true consumes every editor action, whether or not a message was sent.
                return true;
            }
        });
    }

    private void addMessageItem(ChatMessage msg) {
        // A message already present from a page load is not shown twice.
        if (!mChatAdapter.containsMessage(msg)) {
            mChatAdapter.addItem(msg);
            // getCount includes the header row, so getCount() - 1 is the last message's position;
            // the list jumps to it after each append.
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * Runs on each fillRoot. An empty adapter gets its first page through loadMessages with no
     * scroll listener to notify. A filled one asks for up to 20 messages keyed on the adapter's
     * first item and appends only those not already shown.
     */
    private void loadNewMessages() {
        if (mAuction == null || mChatAdapter == null) return;
        if (!mChatAdapter.isEmpty()) {
            ChatMessage lastMsg = mChatAdapter.getFirstItem();
            // Uses the overload with the limit before the message id, not the one
            // getMessagesGetListRequest uses for a keyed page.
            MessageGetListRequest request = new MessageGetListRequest(mAuction.getAuctionId(), LOAD_MESSAGES_LIMIT, lastMsg.getMessageId());
            mMessagesAreLoading.set(true);
            // Only onSuccess and onEnd are overridden, and onEnd clears the shared flag.
            request.setListener(new ApiListenerAdapter<MessageGetListResponse>() {
                @Override
                public void onSuccess(MessageGetListResponse response) {
                    List<ChatMessage> messages = response.getItems();
                    // A message that came live while the page was asked for is not added again.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (mChatAdapter.containsMessage(messages.get(i))) messages.remove(i);
                    }
                    if (!messages.isEmpty()) {
                        mChatAdapter.addItems(messages);
                    }
                }

                @Override
                public void onEnd() {
                    mMessagesAreLoading.set(false);
                }

            }).exec();
        } else {
            loadMessages(null);
        }

    }

    /**
     * Loads one page, either for the scroll listener or, with a null listener, for
     * loadNewMessages. When getMessagesGetListRequest returns null, nothing is sent and the flag
     * is not set.
     */
    private void loadMessages(final LoadOnScrollListener.IDataLoadingListener listener) {
        MessageGetListRequest request = getMessagesGetListRequest();
        if (request != null) {
            mMessagesAreLoading.set(true);
            request.setListener(new IApiListener<MessageGetListResponse>() {
                @Override
                public void onSuccess(MessageGetListResponse response) {
                    List<ChatMessage> messages = response.getItems();
                    // With messages already shown, the response's first item is dropped before the
                    // emptiness check. A page of 20 adds 19, and a page of exactly 1 adds none and
                    // reports no more data to the listener.
                    if (!mChatAdapter.isEmpty() && !messages.isEmpty()) {
                        messages.remove(0);
                    }
                    boolean isEmpty = messages.isEmpty();
                    addLoadedMessageToAdapter(messages);
                    if (listener != null) {
                        listener.onDataLoaded(!isEmpty);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    if (listener != null) {
                        listener.onDataLoadingError();
                    }
                }

                @Override
                public void onEnd() {
                    mMessagesAreLoading.set(false);
                }
            }).exec();
        }
    }

    private void addLoadedMessageToAdapter(List<ChatMessage> messages) {
        mChatAdapter.addData(messages);
        // Positions count the header as 0, so with 5 loaded messages position 5 is the fifth
        // message row, placed at the top edge.
        mListView.setSelectionFromTop(messages.size(), 0);
    }

    /**
     * Needs mAuction set; every caller checks that first. An empty adapter gets the first page.
     * Otherwise the page is keyed on getLastItem, and a null last item yields no request.
     */
    private MessageGetListRequest getMessagesGetListRequest() {
        MessageGetListRequest request;
        if (mChatAdapter.isEmpty()) {
            request = new MessageGetListRequest(mAuction.getAuctionId(), LOAD_MESSAGES_LIMIT);
        } else {
            ChatMessage message = mChatAdapter.getLastItem();
            request = message != null ? new MessageGetListRequest(mAuction.getAuctionId(), message.getMessageId(), LOAD_MESSAGES_LIMIT) : null;
        }
        return request;
    }

    @Override
    protected void fillRoot(View root, AuctionWithUsers auctionWithUsers) {
        // Each call replaces the auction used for filtering, paging, avatars and sending, then
        // fetches.
        mAuction = auctionWithUsers;
        loadNewMessages();

    }

    /**
     * Looks the id up in the auction's users, then the owner, then the signed-in profile, and
     * returns an empty string when none matches with a photo. A listed user without a photo does
     * not end the search: if the same id is the owner's and the owner has a photo, the owner's
     * link is returned.
     */
    @Override
    public String provideAvatarUrl(String userId) {
        if (mAuction != null && mAuction.getUsers() != null) {
            for (User u : mAuction.getUsers()) {
                if (TextUtils.equals(u.getUserId(), userId) && u.getPhoto() != null) {
                    return u.getPhoto().getDefaultLink();
                }
            }
        }
        String url = "";
        User owner = mAuction.getOwner();
        if (owner != null && TextUtils.equals(owner.getUserId(), userId) && owner.getPhoto() != null) {
            url = owner.getPhoto().getDefaultLink();
        } else {
            Profile profile = App.getProfile();
            if (TextUtils.equals(profile.getUserId(), userId) && profile.getPhoto() != null) {
                url = profile.getPhoto().getDefaultLink();
            }
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_btn_send:
                if (isInputOk()) sendMessage();
                break;
        }
    }

    private void sendMessage() {
        // The text is read into the request before the field is cleared below; clearing does not
        // wait for the reply.
        new MessageSendRequest(mAuction.getAuctionId(), mEditText.getText().toString())
                .setListener(new IApiListener<Completed>() {
                    @Override
                    public void onSuccess(Completed response) {
                    }

                    @Override
                    public void onError(ApiError error) {
                        // The reply can arrive after the fragment has been detached; no toast then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                }).exec();
        mEditText.getText().clear();
    }

    /**
     * Sending needs the field, non-empty text and a loaded auction; text made only of spaces still
     * counts as non-empty.
     */
    private boolean isInputOk() {
        return mEditText != null
                && !TextUtils.isEmpty(mEditText.getText().toString())
                && mAuction != null;
    }

    private void hideKeyboard() {
        SystemUtils.hideSoftKeyboard(getActivity(), mEditText);
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // mEditText is null before onViewCreated, so tab changes before then do nothing.
        if (tabIndex != 2 && mEditText != null) {
            hideKeyboard();
        }
    }

    /**
     * The arguments bundle is empty; the auction arrives later through fillRoot.
     */
    public static ChatTabFragment newInstance() {
        ChatTabFragment fragment = new ChatTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

}
