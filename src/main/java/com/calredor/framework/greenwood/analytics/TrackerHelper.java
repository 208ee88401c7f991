/*
 * Sends one screen-view hit for a fragment, but only if the application context provides a
 * non-null tracker. The name comes from the fragment's getScreenName if it implements that,
 * otherwise from its simple class name.
 */
package com.calredor.framework.greenwood.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackerHelper {
	static void onAttachFragment(Fragment fr, Context applicationContext) {
		if (applicationContext instanceof ITrackerHolder) {
			Tracker tracker = ((ITrackerHolder) applicationContext).getTracker();
			if (tracker != null) {
				sendScreen(fr, tracker);
			}
		}
	}

	private static void sendScreen(Object fr, Tracker tracker) {
		String sceenName;
		if (fr instanceof ITrackedScreen) {
			sceenName = ((ITrackedScreen) fr).getScreenName();
		} else {
			sceenName = fr.getClass().getSimpleName();
		}
		tracker.setScreenName(sceenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// Resets the name after sending so it is not left set on the tracker for later hits.
		tracker.setScreenName(null);
	}
}
