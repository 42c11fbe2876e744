// Stand-in for the Google Play services ads SDK (no registry serves it here).
// AdView: an empty FrameLayout. There is no ad server, so every loadAd reports
// onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper (the listener in place
// at delivery time gets it; nothing is delivered after destroy()).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private static final String TAG = "Ads-standin";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;
	private boolean mDestroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * The request is ignored here; the SDK's AdView sends it and throws if the unit id or size is
	 * unset.
	 */
	public void loadAd(AdRequest request) {
		Log.d(TAG, "banner loadAd unit=" + mAdUnitId + " size=" + mAdSize + ": no ad server, no fill");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
		mAdListener = null;
	}
}
