/*
 * Has no layout of its own. onCreate loads an ad and registers this activity as its callback. The
 * first of received, error or dismissed opens the target page through ActivityHelper.goTo and
 * finishes. Any later callback finds the activity finishing and does nothing.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;

import com.ixvaza.pwleagues.widget.ad.PWLInterstitial;

/**
 * Shows an interstitial, then opens the page of extra_page_id (ActivityHelper screen id) once the
 * ad was received, failed or was dismissed, and closes.
 */
public class PWLInterstitialActivity extends BaseActivity implements PWLInterstitial.InterstitialAdCallback {

	private PWLInterstitial mInterstitial;
	private int mPageId;

	@Override
	protected boolean onRefresh() {
		return false;
	}

	@Override
	protected int getScreenIdIndex() {
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives -1, which is passed to goTo unchanged.
		mPageId = getIntent().getIntExtra("extra_page_id", -1);
		mInterstitial = new PWLInterstitial(this);
		mInterstitial.setInterstitialAdCallback(this);
		mInterstitial.loadAd();
	}

	@Override
	protected void onDestroy() {
		// Stops the ad whichever callback ended the screen, or if it is destroyed before any.
		mInterstitial.killAd();
		super.onDestroy();
	}

	private void goNext() {
		// Only the first event opens the page.
		if (!isFinishing()) {
			getActivityHelper().goTo(mPageId);
			finish();
		}
	}

	@Override
	public void onAdReceived() {
		// The target page is started right after show, without waiting for the ad to be dismissed.
		mInterstitial.show();
		goNext();
	}

	@Override
	public void onAdError() {
		goNext();
	}

	@Override
	public void onAdDismissScreen() {
		goNext();
	}
}
