// Stand-in for the Smart AdServer SDK (no registry serves it here).
// SASAdView: an empty FrameLayout. There is no ad server, so every loadAd reports
// adLoadingFailed(new Exception("no ad")) on the main looper (nothing after onDestroy());
// state change listeners are kept but never fired, since no ad is ever shown.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {
	private static final String TAG = "SAS-standin";

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent e);
	}

	public static class StateChangeEvent {
		private final int mType;

		StateChangeEvent(int type) {
			mType = type;
		}

		public int getType() {
			return mType;
		}
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<OnStateChangeListener> mStateChangeListeners = new ArrayList<OnStateChangeListener>();
	private boolean mDestroyed;

	public SASAdView(Context context) {
		super(context);
	}

	/**
	 * master and target are ignored here; the SDK sends both with the ad call.
	 */
	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
			final AdResponseHandler handler) {
		Log.d(TAG, "loadAd site=" + siteId + " page=" + pageId + " format=" + formatId
				+ ": no ad server, no ad");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && handler != null) {
					handler.adLoadingFailed(new Exception("no ad"));
				}
			}
		});
	}

	public void executeOnUIThread(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
		mStateChangeListeners.add(listener);
	}

	public void onDestroy() {
		mDestroyed = true;
		mStateChangeListeners.clear();
	}
}
