/*
 * Base fragment for a paged auction list. Pages of twenty are loaded on scroll through
 * LoadOnScrollListener, and each next page is keyed by the last loaded auction's id.
 * ContentStateController shows the loading, empty, loaded or error state. A shared AtomicBoolean
 * flag and the current page request keep one page in flight and drop answers that arrive after a
 * pause. onResume loads and registers for participant update events, and onPause empties the list
 * and unregisters; subclasses give the list type, the adapter and the empty text.
 */
package com.calredor.hackthon.auction.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.R;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.ApiListenerAdapter;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.IApiEventListener;
import com.calredor.framework.greenwood.loaders.LoadOnScrollListener;
import com.calredor.hackthon.auction.api.events.AuctionUsersUpdateEvent;
import com.calredor.hackthon.auction.api.requests.AuctionGetListRequest;
import com.calredor.hackthon.auction.api.requests.AuctionGetRequest;
import com.calredor.hackthon.auction.api.response.Auction;
import com.calredor.hackthon.auction.api.response.AuctionListResponse;
import com.calredor.hackthon.auction.api.response.AuctionWithUsers;
import com.calredor.hackthon.auction.base.BaseSupportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAuctionFragment<T extends Auction> extends BaseSupportFragment {

    /**
     * Page size sent with every list request.
     */
    private static final int LOAD_AUCTIONS_LIMIT = 20;

    private ListView mListView;
    private ContentStateController mContentStateController;
    private BaseAuctionAdapter<T> mListAdapter;
    /**
     * LoadOnScrollListener reads this through isLoading, so it does not start a second page while
     * one is in flight. It is cleared in the onEnd of the current page request.
     */
    private AtomicBoolean mAuctionsAreLoading = new AtomicBoolean(false);
    /**
     * The page request whose answer the list waits for. onPause clears it, so an answer to a
     * request sent before the pause is dropped.
     */
    private AuctionGetListRequest mPageRequest;
    /**
     * Obtained in onCreateView and used in onResume and onPause to register and unregister the
     * participant update listener.
     */
    private FatwoodEventManager mEventManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEventManager = FatwoodEventManager.obtainEventManager(getActivity());
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = ((ListView)view.findViewById(getListViewResId()));

        // use View.inflate method instead of ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
        View footer = View.inflate(getActivity(), R.layout.loader_list_view, null);
        View footerLoader = footer.findViewById(R.id.loader_progress);
        // The spinner starts hidden; both the spinner and the retry text are handed to
        // LoadOnScrollListener below.
        footerLoader.setVisibility(View.GONE);
        View clickToLoad = footer.findViewById(R.id.retry_text);

        // Added with isSelectable false, so the footer row cannot be selected or clicked as an
        // item.
        mListView.addFooterView(footer, null, false);

        mListView.setOnScrollListener(
                new LoadOnScrollListener(footerLoader, clickToLoad, mListView.isStackFromBottom(), new LoadOnScrollListener.ILoaderController() {
                    @Override
                    public void loadData(LoadOnScrollListener.IDataLoadingListener listener) {
                        loadAuctions(listener);
                    }

                    @Override
                    public boolean isLoading() {
                        return mAuctionsAreLoading.get();
                    }

                    @Override
                    public boolean allowLoadOnScroll() {
                        return true;
                    }
                }));
        mContentStateController = new ContentStateController(
                ((TextView)view.findViewById(R.id.auction_empty)),
                mListView,
                view.findViewById(R.id.progress_bar),
                getString(getEmptyStringResId())
        );
        mListAdapter = createListViewAdapter();
        mListView.setAdapter(mListAdapter);
    }

    private void loadAuctions(final LoadOnScrollListener.IDataLoadingListener listener) {
        // A null request means the list has items but no last item to page from. In that case
        // nothing is sent and the listener is never called.
        final AuctionGetListRequest request = getAuctionsGetListRequest();


        if (request != null) {
            mAuctionsAreLoading.set(true);
            // Recording the request before exec lets the callbacks below compare against it and
            // ignore a stale answer.
            mPageRequest = request;
            mContentStateController.setState(ContentStateController.State.LOADING);
            request
                    .setListener(new IApiListener<AuctionListResponse>() {
                        @Override
                        public void onSuccess(AuctionListResponse response) {
                            // Dropped when onPause or a newer page has replaced mPageRequest.
                            if (request != mPageRequest) return;
                            List<T> auctions = (List<T>)response.getItems();
                            // An empty page ends paging. A page of 20, or even of 1 item, tells
                            // the listener more data exists, and a page of 0 items tells it there
                            // is none.
                            boolean atEnd = auctions.isEmpty();
                            addLoadedAuctionsToAdapter(auctions);
                            if (listener != null) listener.onDataLoaded(!atEnd);
                            // The state is taken from the whole adapter, not from the page, so an
                            // empty later page keeps LOADED.
                            mContentStateController.setState(
                                    mListAdapter.isEmpty()
                                            ? ContentStateController.State.EMPTY
                                            : ContentStateController.State.LOADED
                            );
                        }

                        @Override
                        public void onError(ApiError error) {
                            if (request != mPageRequest) return;
                            if (listener != null) listener.onDataLoadingError();
                            mContentStateController.setState(ContentStateController.State.ERROR);
                        }

                        @Override
                        public void onEnd() {
                            // Only the current request clears the flag, so a stale answer cannot
                            // end the loading of a newer page.
                            if (request == mPageRequest) mAuctionsAreLoading.set(false);
                        }
                    })
                    .exec();
        }
    }

    private AuctionGetListRequest getAuctionsGetListRequest() {
        AuctionGetListRequest request;
        // An empty list asks for the first page; otherwise the request pages from the last item's
        // id.
        if (mListAdapter.isEmpty()) {
            request = new AuctionGetListRequest(getAuctionListType(), LOAD_AUCTIONS_LIMIT);
        } else {
            Auction lastAuction = mListAdapter.getLastItem();
            request = lastAuction != null ?
                    new AuctionGetListRequest(getAuctionListType(), lastAuction.getAuctionId(), LOAD_AUCTIONS_LIMIT)
                    : null;
        }

        return request;
    }

    private void addLoadedAuctionsToAdapter(List<T> items) {
        mListAdapter.addData(items);
    }

    /**
     * Run on resume. An empty list loads the first page through loadAuctions; otherwise the
     * auctions after the last loaded id are fetched and appended.
     */
    private void loadNewAuctions() {
        if (mListAdapter != null) {
            if (mListAdapter.isEmpty()) {
                loadAuctions(null);
            } else {
                AuctionGetListRequest request = new AuctionGetListRequest(
                        getAuctionListType(),
                        mListAdapter.getLastItem().getAuctionId(),
                        LOAD_AUCTIONS_LIMIT);

                // Only the shared flag is set here. mPageRequest and the content state are left as
                // they are, and onEnd clears the flag without any request check.
                mAuctionsAreLoading.set(true);
                request
                        .setListener(new ApiListenerAdapter<AuctionListResponse>() {
                            @Override
                            public void onSuccess(AuctionListResponse response) {
                                List<Auction> items = response.getItems();
                                if (!items.isEmpty()) {
                                    mListAdapter.addItems((List<T>)items);
                                }
                            }

                            @Override
                            public void onEnd() {
                                mAuctionsAreLoading.set(false);
                            }

                            @Override
                            public void onError(ApiError error) {
                                // The toast needs an attached activity, and a null error would
                                // have no description to show.
                                if (getActivity() != null && error != null) {
                                    Toast.makeText(getActivity(), error.getDescription(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).exec();
            }
        }
    }

    protected void updateOneAuction(String auctionId) {
        // Fetches one auction with its participants and replaces the row with the same id. Errors
        // and the end callback are ignored, and an id that is not in the list leaves it unchanged.
        final AuctionGetRequest request = new AuctionGetRequest(auctionId);
        request.setListener(new IApiListener<AuctionWithUsers>() {
            @Override
            public void onSuccess(AuctionWithUsers response) {
                mListAdapter.updateItem((T)response);
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onEnd() {

            }
        }).exec();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNewAuctions();
        // Registration here pairs with unregistration in onPause, so events reach only a resumed
        // fragment.
        mEventManager.registerEventListener(mAuctionUsersUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the list here means a fresh first page is loaded on resume. Pages loaded before
        // the pause are not kept, nor is a page still in flight.
        mListAdapter.setData(new ArrayList<T>());
        mPageRequest = null;
        mEventManager.unregisterEventListener(mAuctionUsersUpdateListener);
    }

    /**
     * Default layout and list id, which subclasses may override. The layout must also hold the
     * auction_empty text and the progress_bar views used in onViewCreated.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_auction_list;
    }

    protected int getListViewResId() {
        return R.id.auction_list;
    }

    protected abstract int getAuctionListType();

    protected abstract BaseAuctionAdapter<T> createListViewAdapter();

    protected abstract int getEmptyStringResId();

    /**
     * getEventClass tells the event manager which events to deliver. Each event refetches the
     * named auction through updateOneAuction, which subclasses may override.
     */
    private IApiEventListener<AuctionUsersUpdateEvent> mAuctionUsersUpdateListener
            = new IApiEventListener<AuctionUsersUpdateEvent>() {

        @Override
        public Class<AuctionUsersUpdateEvent> getEventClass() {
            return AuctionUsersUpdateEvent.class;
        }

        @Override
        public void onEvent(AuctionUsersUpdateEvent event) {
            updateOneAuction(event.getAuctionId());
        }
    };
}
