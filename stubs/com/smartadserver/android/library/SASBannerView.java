// Stand-in for the Smart AdServer SDK (no registry serves it here).
// SASBannerView: a banner SASAdView; like every stand-in SAS view, its loads fail ("no ad").
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

	public SASBannerView(Context context) {
		super(context);
	}
}
