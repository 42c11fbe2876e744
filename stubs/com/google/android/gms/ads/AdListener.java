// Stand-in for the Google Play services ads SDK (no registry serves it here).
// AdListener: the ad events, all empty by default. With no ad server only
// onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
