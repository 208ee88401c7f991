package com.calredor.framework.greenwood.analytics;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Фрагмент, который при присоединении сам отправляет свой экран в трекер
 */
public abstract class TrackedFragment extends Fragment implements ITrackedScreen {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The tracker comes from the Application, so the application context is passed.
		// getActivity is set once super.onAttach returns.
		TrackerHelper.onAttachFragment(this, getActivity()
				.getApplicationContext());
	}

}
