// Stand-in for the Google Play services ads SDK (no registry serves it here).
// InterstitialAd: there is no ad server, so every loadAd reports
// onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper; since nothing is ever
// loaded, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
	private static final String TAG = "Ads-standin";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * The request is ignored and the unit id is not checked; the SDK needs the unit id set first.
	 */
	public void loadAd(AdRequest request) {
		Log.d(TAG, "interstitial loadAd unit=" + mAdUnitId + ": no ad server, no fill");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void show() {
		Log.d(TAG, "interstitial show: not loaded, nothing shown");
	}
}
