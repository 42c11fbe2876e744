/*
 * Base for the app's screens, holding the competition name, one lazily created ActivityHelper for
 * navigation and sharing, and the loading flag that swaps the action bar's refresh and progress
 * items. Subclasses supply onRefresh and getScreenIdIndex. The refresh item runs doRefresh, which
 * calls onRefresh and acts on its result. Loading state set before onCreateOptionsMenu is only
 * stored, then applied once the menu items exist. Every resume tracks the page returned by
 * getAnalyticsUrl.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;

/**
 * Common screen: competition, loading feedback in the action bar (menu_default), refresh, share,
 * analytics page tracking on resume, the network error toast and the about dialog (id 200).
 */
public abstract class BaseActivity extends SherlockFragmentActivity {
	/**
	 * Uses the runtime subclass, so log lines name the concrete screen rather than this base
	 * class.
	 */
	protected final String TAG = getClass().getCanonicalName();

	private static final int ABOUT_DIALOG_ID = 200;
	private static final String SHARE_LINK = "http://sport.sports-apps.example/index.html";

	/**
	 * Set by subclasses from the intent, the configuration or stored data; null until one of them
	 * does so.
	 */
	private String mCompetition;
	private ActivityHelper mActivityHelper;
	private MenuItem mRefreshMenuItem;
	private MenuItem mLoadingMenuItem;
	/**
	 * Kept separately from the menu items so that a state set before the menu is built is not
	 * lost.
	 */
	private boolean mIsLoading = false;

	/**
	 * Starts the screen's load. Returns what the loader helper returned.
	 */
	protected abstract boolean onRefresh();

	/**
	 * ActivityHelper screen id of this screen, -1 when it has none.
	 */
	protected abstract int getScreenIdIndex();

	/**
	 * Page name tracked on resume; null tracks nothing.
	 */
	protected String getAnalyticsUrl() {
		return null;
	}

	protected String getShareGAType() {
		return "share";
	}

	public String getCompetition() {
		return mCompetition;
	}

	public void setCompetition(String competition) {
		mCompetition = competition;
	}

	public ActivityHelper getActivityHelper() {
		// Created on first use and then reused, so every caller gets the same helper for this
		// activity.
		if (mActivityHelper == null) {
			mActivityHelper = ActivityHelper.createInstance(this);
		}
		return mActivityHelper;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = getAnalyticsUrl();
		if (url != null) {
			GoogleAnalyticsHelper.trackPage(this, url);
		}
	}

	protected void doRefresh() {
		// On a true result the loading state is cleared and showError runs, which only toasts when
		// the device is offline. On a false result nothing here changes.
		if (onRefresh()) {
			setIsLoading(false);
			showError();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_default, menu);
		// Either item may be null if the menu resource lacks it; setIsLoading then only stores the
		// flag.
		mRefreshMenuItem = menu.findItem(R.id.menu_refresh);
		mLoadingMenuItem = menu.findItem(R.id.menu_progress);
		// Reapplies a loading state set before the menu existed, for example by a refresh started
		// in onCreate.
		setIsLoading(mIsLoading);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			doRefresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the progress item instead of the refresh item while loading. Before the menu exists
	 * only the state is kept.
	 */
	public void setIsLoading(boolean loading) {
		mIsLoading = loading;
		if (mRefreshMenuItem != null && mLoadingMenuItem != null) {
			mRefreshMenuItem.setVisible(!loading);
			mLoadingMenuItem.setVisible(loading);
		}
	}

	protected void onShare() {
		// The share string is formatted with the app name and the link; the link is also passed
		// separately, along with the analytics type, which subclasses can change through
		// getShareGAType.
		String text = getString(R.string.share_app, getString(R.string.app_name), SHARE_LINK);
		getActivityHelper().goShare(text, SHARE_LINK, getShareGAType());
	}

	/**
	 * Toasts the network error, only when there is no connection.
	 */
	public void showError() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			Toast.makeText(this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built only when showDialog asks for this id; any other id goes to the framework default.
		if (id == ABOUT_DIALOG_ID) {
			return new CustomAlertBuilder(this)
					.setTitle(R.string.about_title)
					.setMessage(R.string.about_message)
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
		return super.onCreateDialog(id);
	}
}
