/*
 * Shows one of three optional views (the loader, the content or the empty-state text) for each
 * load state, and hides all three for ERROR. The caller builds it once with its views and then
 * calls setState at each change of load state.
 */
package com.calredor.hackthon.auction.auctions;

import android.view.View;
import android.widget.TextView;

public class ContentStateController {

	public static enum State {
		LOADING, LOADED, EMPTY, ERROR
	}

	private View mViewLoader;
	private View mViewContent;
	private TextView mTextEmptyState;

	public ContentStateController(TextView textViewForEmpty, View viewContent, View viewLoader, String textForEmptyState) {
		mTextEmptyState = textViewForEmpty;
		mViewContent = viewContent;
		mViewLoader = viewLoader;
		if (mTextEmptyState != null) {
			mTextEmptyState.setText(textForEmptyState);
		}
	}

	public void setState(State state) {
		switch (state) {
		case LOADING:
			showView(mViewLoader, true);
			showView(mViewContent, false);
			showView(mTextEmptyState, false);
			break;

		case LOADED:
			showView(mViewLoader, false);
			showView(mViewContent, true);
			showView(mTextEmptyState, false);
			break;

		case EMPTY:
			showView(mViewLoader, false);
			showView(mViewContent, false);
			showView(mTextEmptyState, true);
			break;

		case ERROR:
			showView(mViewLoader, false);
			showView(mViewContent, false);
			showView(mTextEmptyState, false);
			break;

		default:
			break;
		}
	}

	/**
	 * Null views are skipped, so any of the three may be left out. Hidden views use GONE, so they
	 * take no layout space.
	 */
	private void showView(View view, boolean show) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

}
