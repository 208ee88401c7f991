/*
 * A list fragment that reports its screen to the application's tracker each time it attaches to an
 * activity.
 */
package com.calredor.framework.greenwood.analytics;

import android.app.Activity;
import android.support.v4.app.ListFragment;

public abstract class TrackedListFragment extends ListFragment implements ITrackedScreen {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		TrackerHelper.onAttachFragment(this, getActivity()
				.getApplicationContext());
	}
}
