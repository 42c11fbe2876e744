/*
 * Captures the application context in a static field when the process starts and initialises the
 * shared ImageLoader with its default configuration, so later code can reach both without a
 * context of its own.
 */
package com.ixvaza.pwleagues.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for code that has none at hand and sets up the image loader once.
 */
public class PWLApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getAppContext() {
		// Returns null until onCreate has run.
		return sContext;
	}
}
