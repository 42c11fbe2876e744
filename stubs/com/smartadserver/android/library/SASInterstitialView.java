// Stand-in for the Smart AdServer SDK (no registry serves it here).
// SASInterstitialView: an interstitial SASAdView; like every stand-in SAS view, its loads
// fail ("no ad"), so nothing is ever shown.
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context);
	}
}
