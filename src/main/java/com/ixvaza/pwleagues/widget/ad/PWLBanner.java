/*
 * Hosts a single ad banner whose network is chosen once, at construction, from
 * PWLConfiguration.AD_NETWORK. "MADVERTISE_DE" and "MADVERTISE_IT" load a SAS banner with two
 * different placements, "ADGAGE" loads a SAS banner with a third, any other non-null value adds an
 * AdMob banner, and null leaves the frame empty. Each setup adds its view and starts loading
 * immediately, so loadAd has nothing to do. killAd destroys and drops whichever view was created.
 */
package com.ixvaza.pwleagues.widget.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class PWLBanner extends FrameLayout {
	private final static String TAG = PWLBanner.class.getCanonicalName();

	private Context contextView;
	private AdView adView;
	private SASBannerView mBannerView;
	private SASAdView.AdResponseHandler bannerResponseHandler;

	public PWLBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public PWLBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public PWLBanner(Context context) {
		super(context);
		setup(context);
	}

	private void setupAdMob(Context context) {
		// getContext() is cast to Activity, so this view must be created with an Activity context;
		// the same holds for both SAS setups.
		adView = new AdView((Activity) getContext());
		adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(adView, layoutParams);

		// Loading starts right after the view is attached; the listener below only logs, and
		// unlike the SAS path it never changes visibility.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				Log.d(TAG, "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onAdFailedToLoad: "
						+ getErrorReason(errorCode));
			}

			@Override
			public void onAdLeftApplication() {
				Log.d(TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				Log.d(TAG, "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
			}
		});
	}

	private void setupMadvertise(Context context, int red) {
		mBannerView = new SASBannerView((Activity) getContext());

		// The height is fixed at 50 dip converted to pixels, e.g. 150 px at density 3.0, so the
		// slot keeps this height until a failed load hides it.
		int heightPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());
		mBannerView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, heightPx));
		addView(mBannerView);

		// The handler reads the mBannerView field when it runs, not the view created above, so
		// after killAd the posted runnables find null and change nothing.
		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG, "SMART adLoadingCompleted");
				// Visibility changes are posted to the UI thread because view state may only be
				// touched there; a killAd that runs first leaves nothing to change. A failed load
				// hides the banner so it takes no space.
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (mBannerView != null)
							mBannerView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG, "SMART adLoadingFailed");
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (mBannerView != null)
							mBannerView.setVisibility(View.GONE);
					}
				});
			}
		};

		// red selects between the two placements: 0 for the DE configuration, any other value for
		// IT.
		if (red == 0) {
			mBannerView.loadAd(63147, "YOUR_SAS_BANNER_PAGE_ID_DE",
					12290, true, "",
					bannerResponseHandler);
		} else {
			mBannerView.loadAd(69923, "YOUR_SAS_BANNER_PAGE_ID_IT",
					12290, true, "",
					bannerResponseHandler);
		}
	}
	
	/**
	 * Same banner and visibility handling as setupMadvertise, with a single fixed placement.
	 */
	private void setupAdgage(Context context) {
		mBannerView = new SASBannerView((Activity) getContext());

		int heightPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());
		mBannerView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, heightPx));
		addView(mBannerView);

		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG, "SMART adLoadingCompleted");
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (mBannerView != null)
							mBannerView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG, "SMART adLoadingFailed");
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (mBannerView != null)
							mBannerView.setVisibility(View.GONE);
					}
				});
			}
		};
		
		Log.d("PUBLICIDAD", "ADGAGE");

		mBannerView.loadAd(63254, "YOUR_SAS_BANNER_PAGE_ID_ADGAGE",
				24079, true, "",
				bannerResponseHandler);
	}

	private void setup(Context context) {
		contextView = context;
		// A null network leaves the banner with no child view; an unrecognized name falls back to
		// AdMob.
		if (PWLConfiguration.AD_NETWORK != null) {
			if (PWLConfiguration.AD_NETWORK.equals("MADVERTISE_DE")) {
				setupMadvertise(contextView, 0);
			} else if (PWLConfiguration.AD_NETWORK.equals("MADVERTISE_IT")) {
				setupMadvertise(contextView, 1);
			} else if (PWLConfiguration.AD_NETWORK.equals("ADGAGE")) {
				setupAdgage(contextView);
			} else {
				setupAdMob(contextView);
			}
		}
	}
	
	public void loadAd(){
		
	}

	/**
	 * Each field is nulled even when already null, so a repeated call finds nothing left to
	 * destroy.
	 */
	public void killAd() {
		if (adView != null)
			adView.destroy();
		adView = null;
		if (mBannerView != null)
			mBannerView.onDestroy();
		mBannerView = null;
	}

	/**
	 * Turns an AdMob error code into a log label; codes not listed give an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
}
