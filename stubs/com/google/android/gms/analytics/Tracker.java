// Stand-in for the Google Play services analytics SDK (no registry serves it here).
// Tracker: there is no analytics server, so every hit is written to the log with the
// current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private static final String TAG = "GAv4-standin";

	private final int mConfigResId;
	private volatile String mScreenName;

	Tracker(int configResId) {
		mConfigResId = configResId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.d(TAG, "hit " + params + " screen=" + mScreenName
				+ " tracker=0x" + Integer.toHexString(mConfigResId));
	}
}
