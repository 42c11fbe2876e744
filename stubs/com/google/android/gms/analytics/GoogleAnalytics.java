// Stand-in for the Google Play services analytics SDK (no registry serves it here).
// Hands out trackers that write their hits to the log instead of an analytics server.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * The configuration resource is only remembered for the log; nothing is read from it.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
