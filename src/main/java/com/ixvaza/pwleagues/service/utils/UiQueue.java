/*
 * A lazily created singleton holds at most one registered screen. The worker calls postToUi, which
 * runs the delivery on the main looper and reads the current screen only when the delivery runs.
 */
package com.ixvaza.pwleagues.service.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixvaza.pwleagues.ui.activity.BaseTabFragmentActivity;

/**
 * Carries sync status from the worker thread to the screen in the foreground, on the main thread.
 * A status that arrives while no screen is registered is dropped.
 */
public class UiQueue {

	private static UiQueue sInstance;

	/**
	 * Volatile, so a main-thread delivery sees the latest register or unregister without locking.
	 */
	private volatile BaseTabFragmentActivity mScreen;

	private UiQueue() {
	}

	public static synchronized UiQueue getInstance() {
		if (sInstance == null) {
			sInstance = new UiQueue();
		}
		return sInstance;
	}

	public void register(BaseTabFragmentActivity screen) {
		mScreen = screen;
	}

	/**
	 * Only the registered screen can unregister itself, so a late pause of the previous screen
	 * does not drop the next one.
	 */
	public void unregister(BaseTabFragmentActivity screen) {
		if (mScreen == screen) {
			mScreen = null;
		}
	}

	/**
	 * Delivers to the screen registered when the message runs. With async false and the caller on
	 * the main thread, delivery happens at once.
	 */
	public void postToUi(final Type type, final Bundle data, boolean async) {
		final Runnable delivery = new Runnable() {
			@Override
			public void run() {
				final BaseTabFragmentActivity screen = mScreen;
				if (screen != null) {
					screen.post(type, data);
				}
			}
		};
		// From a background thread, async is ignored and the delivery is always posted, because
		// the screen may only be touched on the main thread.
		if (!async && Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			// A new Handler per post is enough, since it only targets the main looper's queue.
			new Handler(Looper.getMainLooper()).post(delivery);
		}
	}
}
