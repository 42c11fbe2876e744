/*
 * Wraps one interstitial ad and reports its life cycle to a single InterstitialAdCallback as
 * received, error or dismissed. The constructor picks the network from
 * PWLConfiguration.AD_NETWORK. "MADVERTISE_IT" and "MADVERTISE_DE" create a SAS interstitial that
 * starts loading at once, while null and every other value, "ADGAGE" included, set up AdMob. The
 * AdMob path then needs loadAd, and show after onAdReceived. AsyncWebAds asks a remote endpoint
 * for the network and runs the matching setup once the reply arrives. killAd detaches the
 * callback, so later events are not reported.
 */
package com.ixvaza.pwleagues.widget.ad;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PWLInterstitial {
	private final static String TAG = PWLInterstitial.class.getCanonicalName();
	private InterstitialAd interstitialAdView;
	private InterstitialAdCallback interstitialAdCallback;
	/**
	 * Set only by setupAdMob; show and loadAd act only when it is true, since the SAS views load
	 * and display themselves.
	 */
	private Boolean admobInUse = false;
	private SASInterstitialView mInterstitialView;
	private SASAdView.AdResponseHandler interstitialResponseHandler;
	/**
	 * Held so AsyncWebAds can run a setup after its network reply arrives.
	 */
	private Activity activityReceived;

	public PWLInterstitial(Activity activity) {
		activityReceived = activity;
		Log.d("INTERSTITIAL CLASE", "PUBLICIDAD = "
				+ PWLConfiguration.AD_NETWORK);
		if (PWLConfiguration.AD_NETWORK != null) {
			if (PWLConfiguration.AD_NETWORK.equals("MADVERTISE_IT")) {
				setupMadvertise(activity, 1);
			} else {
				if (PWLConfiguration.AD_NETWORK.equals("MADVERTISE_DE")) {
					setupMadvertise(activity, 0);
				} else {
					setupAdMob(activity);
				}
			}
		} else {
			setupAdMob(activity);
		}
	}

	private void setupAdMob(Activity activity) {
		Log.d("ADMOB", "SETUP");
		admobInUse = true;
		interstitialAdView = new InterstitialAd(activity);
		interstitialAdView.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

		// Each listener reads interstitialAdCallback when the event fires, so a callback set any
		// time before the event receives it; leaving the app is reported as a dismissal, just like
		// closing.
		interstitialAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				Log.d(TAG, "onAdClosed");
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdDismissScreen();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onAdFailedToLoad Interstitial: "
						+ getErrorReason(errorCode));
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdError();
				}
			}

			@Override
			public void onAdLeftApplication() {
				Log.d(TAG, "onAdLeftApplication");
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdDismissScreen();
				}
			}

			@Override
			public void onAdOpened() {
				Log.d(TAG, "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded Interstitial");
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdReceived();
				}
			}
		});
	}

	private void setupMadvertise(Activity activity, int red) {
		mInterstitialView = new SASInterstitialView(activity);
		// A completed load is posted to the UI thread before onAdReceived, while a failure calls
		// onAdError directly from the handler.
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG, "SMART INTERSTITIAL adLoadingCompleted 8");
				mInterstitialView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (interstitialAdCallback != null) {
							interstitialAdCallback.onAdReceived();
						}
					}
				});
			}

			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG, "SMART aINTERSTITIAL dLoadingFailed");
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdError();
				}
			}
		};

		// Closing is the only state change forwarded; every other event type is ignored.
		mInterstitialView
				.addStateChangeListener(new SASAdView.OnStateChangeListener() {
					@Override
					public void onStateChanged(SASAdView.StateChangeEvent e) {
						// type 2: the interstitial was closed
						if (e.getType() == 2) {
							if (interstitialAdCallback != null) {
								interstitialAdCallback.onAdDismissScreen();
							}
						}
					}
				});
		
		Log.d("INTERSTITIAL", "MADVERTISE");

		// red 0 uses the DE placement, any other value the IT one.
		if (red == 0) {
			mInterstitialView.loadAd(63147, "YOUR_SAS_INTERSTITIAL_PAGE_ID_DE",
					12145, true, "",
					interstitialResponseHandler);
		} else {
			mInterstitialView.loadAd(69923, "YOUR_SAS_INTERSTITIAL_PAGE_ID_IT",
					12145, true, "",
					interstitialResponseHandler);
		}
	}

	/**
	 * Same handlers and close listener as setupMadvertise, with one fixed placement; only
	 * AsyncWebAds reaches it.
	 */
	private void setupAdgage(Activity activity) {
		mInterstitialView = new SASInterstitialView(activity);
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG, "SMART INTERSTITIAL adLoadingCompleted 8");
				mInterstitialView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (interstitialAdCallback != null) {
							interstitialAdCallback.onAdReceived();
						}
					}
				});
			}

			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG, "SMART aINTERSTITIAL dLoadingFailed");
				if (interstitialAdCallback != null) {
					interstitialAdCallback.onAdError();
				}
			}
		};

		mInterstitialView
				.addStateChangeListener(new SASAdView.OnStateChangeListener() {
					@Override
					public void onStateChanged(SASAdView.StateChangeEvent e) {
						// type 2: the interstitial was closed
						if (e.getType() == 2) {
							if (interstitialAdCallback != null) {
								interstitialAdCallback.onAdDismissScreen();
							}
						}
					}
				});
		
		Log.d("INTERSTITIAL", "ADGAGE");

		mInterstitialView.loadAd(63254, "YOUR_SAS_INTERSTITIAL_PAGE_ID_ADGAGE",
				24080, true, "",
				interstitialResponseHandler);
	}

	/**
	 * Returns true for every network and load state; onAdReceived is the signal that an ad is
	 * available.
	 */
	public boolean isReady() {
		return true;
	}

	/**
	 * Shows the AdMob interstitial once it has finished loading. A SAS interstitial shows itself
	 * when its load completes.
	 */
	public void show() {
		Log.d("ADMOB INTER", "SHOW");

		if (admobInUse) interstitialAdView.show();
	}

	/**
	 * Loads the AdMob interstitial. A SAS interstitial already loads in its setup.
	 */
	public void loadAd() {

		if (admobInUse) loadAdmob();
	}

	/**
	 * Each call builds a fresh request; the result arrives through the listener set in setupAdMob.
	 */
	private void loadAdmob() {
		Log.d("INTERSTITIAL!!!!", "LOAD ADMOB");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAdView.loadAd(adRequest);
	}

	public void stopLoading() {
	}

	public void setInterstitialAdCallback(InterstitialAdCallback callback) {
		interstitialAdCallback = callback;
	}

	/**
	 * Drops the references and the callback, and destroys a SAS view. After this, every
	 * forwarding path sees a null callback and stays silent.
	 */
	public void killAd() {
		if (interstitialAdView != null)
			interstitialAdView = null;
		if (mInterstitialView != null)
			mInterstitialView.onDestroy();
		interstitialAdCallback = null;
	}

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

	/**
	 * Events are forwarded from whichever network is active; nothing is called before
	 * setInterstitialAdCallback or after killAd.
	 */
	public interface InterstitialAdCallback {

		void onAdReceived();

		void onAdError();

		void onAdDismissScreen();
	}

	/**
	 * Asks a remote ad-config endpoint which network to use, then runs the matching setup in
	 * onPostExecute, on the UI thread.
	 */
	public class AsyncWebAds extends AsyncTask<String, String, String> {
	    @Override
	    protected String doInBackground(String... param) {
	        HttpClient httpClient = new DefaultHttpClient();
	        String res = "";
	        // The default locale's country code is sent as the pais query value, e.g. "DE" for
	        // Locale.GERMANY.
	        Locale country = Locale.getDefault();
	        HttpGet request = new HttpGet("http://www.adconfig.example/pw/frontend/new/ads.php?pais="+country.getCountry()+"&app=BUNDESLIGALIVE");
	        Log.d("ADHOST", "http://www.adconfig.example/pw/frontend/new/ads.php?pais="+country.getCountry()+"&app=BUNDESLIGALIVE");
	        // Any failure is logged and leaves res empty, which onPostExecute then fails to parse
	        // as JSON.
	        try {
	            HttpResponse response = httpClient.execute(request);
	            res = EntityUtils.toString(response.getEntity());
	            Log.d("ADS ADHOST", "RESPUESTA RECIBIDA" +" = "+ res);
	        } catch(Exception ex) {
	            Log.e("ADHOST", "ERROR AL CARGAR PUBLICIDAD!!!!");
	        }
	        // Shut down on both paths, after the body has been read into a string.
	        httpClient.getConnectionManager().shutdown();
	        return res;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        String adNetwork="";
	    	try {
	        	JSONObject jObject = new JSONObject(result);
	        	// optString yields an empty string when publishNetwork is absent, which matches no
	        	// name and so sets up AdMob and loads it at once. Only this branch starts a load,
	        	// because the SAS setups load on their own.
	        	adNetwork = jObject.optString("publishNetwork");
		        Log.d("ADS ADHOST", "RED RECIBIDA" +" = "+ adNetwork);
		        if (adNetwork.equals("MADVERTISE_DE")) {
					setupMadvertise(activityReceived, 0);
				}else{
					if (adNetwork.equals("MADVERTISE_IT")) {
						setupMadvertise(activityReceived, 1);
					} else {
						if (adNetwork != null && adNetwork.equals("ADGAGE")) {
							setupAdgage(activityReceived);
						} else {
							setupAdMob(activityReceived);
					        loadAdmob();
						}
				   }
				}
	        } catch (Exception e) {
	            Log.e("ADHOST", "ERROR AL PARSEAR PUBLICIDAD!!!!");
	        }
	    }
	}
	
}
