package com.calredor.framework.greenwood.analytics;

/**
 * Для экранов, которые сами задают имя для трекинга
 */
interface ITrackedScreen {
	/**
	 * Sent to the tracker as this screen's name when the fragment attaches.
	 */
	String getScreenName();
}
