/*
 * Triggers paged loading when an AbsListView scrolls near its end, or near its top when stacking
 * from the bottom, and forwards every scroll event to an optional wrapped listener. A load shows
 * the loader view and passes mDataLoadingListener to ILoaderController. That listener's callbacks
 * hide the loader once no more data exists, or show the retry view on error. While retry is
 * pending, scroll loading is blocked until the user taps the retry view. storeState and
 * restoreState hide both views for a while and later bring back their earlier visibility.
 */
package com.calredor.framework.greenwood.loaders;

import android.view.View;
import android.widget.AbsListView;

public class LoadOnScrollListener implements AbsListView.OnScrollListener {
    /**
     * Starts true so the first scroll to the end loads; only onDataLoaded sets it false, and
     * nothing here resets it.
     */
    private boolean mHasMoreDataToLoad = true;
    /**
     * True from a load error until the retry view is clicked, and it stops onScroll from loading
     * again in that time.
     */
    private boolean mRetryIsInProgress;
    private boolean mStackFromBottom = false;

    private View mLoaderView;
    private View mRetryView;
    /**
     * -1 means nothing is stored; any other value is a View visibility constant saved by
     * storeState.
     */
    private int mStoredRetryVisibility = -1;
    private int mStoredLoaderVisibility = -1;

    private AbsListView.OnScrollListener mWrappedListener;
    private ILoaderController mLoaderController;
    private IDataLoadingListener mDataLoadingListener = new IDataLoadingListener() {
        @Override
        public void onDataLoaded(boolean hasMoreDataToLoad) {
            mHasMoreDataToLoad = hasMoreDataToLoad;
            if (!mHasMoreDataToLoad) {
                setLoaderVisibility(View.GONE);
            }
        }

        @Override
        public void onDataLoadingError() {
            if (mRetryView != null) {
                // Set before the view is shown so further scrolling does not retry on its own.
                mRetryIsInProgress = true;
                mRetryView.setVisibility(View.VISIBLE);
                // The click listener is replaced on each error; a click clears the block and loads
                // again.
                mRetryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRetryIsInProgress = false;
                        loadData();
                    }
                });
            }
            setLoaderVisibility(View.GONE);
        }
    };

    /**
     * @param loaderView - view, которое всегда находится внизу списка и исчезает, когда данные больше
     * не могут быть загружены
     */
    public LoadOnScrollListener(AbsListView.OnScrollListener wrappedListener, View loaderView, View retryView, ILoaderController loaderController) {
        mWrappedListener = wrappedListener;
        mLoaderView = loaderView;
        mRetryView = retryView;
        mLoaderController = loaderController;

        // The retry view starts hidden whatever its layout state was.
        setRetryVisibility(View.GONE);
    }

    public LoadOnScrollListener(View loaderView, ILoaderController loaderController) {
        this(null, loaderView, null, loaderController);
    }

    public LoadOnScrollListener(View loaderView, View retryView,
                                ILoaderController loaderController) {
        this(null, loaderView, retryView, loaderController);
    }

    public LoadOnScrollListener(AbsListView.OnScrollListener wrappedListener, View loaderView,
                                ILoaderController loaderController) {
        this(wrappedListener, loaderView, null, loaderController);
    }

    public LoadOnScrollListener(View loaderView, View retryView, boolean stackFromBottom, ILoaderController loaderController) {
        this(loaderView, retryView, loaderController);
        // Set after delegation; the other constructors leave it false, so loading triggers at the
        // bottom.
        mStackFromBottom = stackFromBottom;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mWrappedListener != null) {
            mWrappedListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // All three conditions must hold, and the controller must also allow loading on scroll.
        if (isScrolledToEnd(firstVisibleItem, visibleItemCount, totalItemCount) && mHasMoreDataToLoad && !mRetryIsInProgress) {
            if (mLoaderController != null && mLoaderController.allowLoadOnScroll()) {
                loadData();
            }
        }
        if (mWrappedListener != null) {
            mWrappedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean isScrolledToEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mStackFromBottom) {
            return visibleItemCount != 0 && firstVisibleItem == 0;
        }
        // Fires one item before the last: first 10, visible 5, total 16 gives 15 >= 15, which is
        // true; with total 17 it gives 15 >= 16, which is false. Zero visible items never count as
        // the end, so a list that is not laid out yet does not load.
        return visibleItemCount != 0 && (firstVisibleItem + visibleItemCount >= (totalItemCount - 1));
    }

    private void loadData() {
        // The views are switched even if a load is already running, but the controller is asked
        // only when it reports it is not loading, so overlapping scroll events do not start
        // duplicate loads.
        setLoaderVisibility(View.VISIBLE);
        setRetryVisibility(View.GONE);
        if (mLoaderController != null && !mLoaderController.isLoading()) {
            mLoaderController.loadData(mDataLoadingListener);
        }
    }

    private void setLoaderVisibility(int visibility) {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(visibility);
        }
    }

    private void setRetryVisibility(int visibility) {
        if (mRetryView != null) {
            mRetryView.setVisibility(visibility);
        }
    }

    public interface ILoaderController {
        boolean isLoading();
        void loadData(IDataLoadingListener listener);
        boolean allowLoadOnScroll();
    }

    public interface IDataLoadingListener {
        void onDataLoaded(boolean hasMoreDataToLoad);
        void onDataLoadingError();
    }

    public void storeState() {
        // Only the first call after a restore saves; a second storeState would otherwise record
        // GONE and lose the earlier visibility.
        if (mStoredLoaderVisibility == -1 && mLoaderView != null) {
            mStoredLoaderVisibility = mLoaderView.getVisibility();
            setLoaderVisibility(View.GONE);
        }
        if (mStoredRetryVisibility == -1 && mRetryView != null) {
            mStoredRetryVisibility = mRetryView.getVisibility();
            setRetryVisibility(View.GONE);
        }
    }

    public void restoreState() {
        if (mStoredLoaderVisibility != -1) {
            setLoaderVisibility(mStoredLoaderVisibility);
        }
        if (mStoredRetryVisibility != -1) {
            setRetryVisibility(mStoredRetryVisibility);
        }
        // Reset so the next storeState records fresh values.
        mStoredLoaderVisibility = -1;
        mStoredRetryVisibility = -1;
    }
}
