/*
 * Base class for the app's league fragments. It manages a refresh/progress pair in the options
 * menu, reads the competition and tab position from the fragment arguments, and tracks visibility
 * through custom resume and pause calls. Each subclass supplies onRefresh for the refresh item and
 * post for service status updates. The subclass must be hosted by a BaseTabFragmentActivity, which
 * provides the service queue, the activity helper, the banner and the error display.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.BaseTabFragmentActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;

public abstract class BaseFragment extends SherlockFragment {
	/**
	 * Canonical name of the concrete subclass at runtime, so each subclass logs under its own tag.
	 */
	protected final String TAG = getClass().getCanonicalName();
	private MenuItem refreshMenuItem;
	private MenuItem loadingMenuItem;
	protected boolean isLoading = false;
	/**
	 * Set only by onCustomResume and onCustomPause; subclasses copy it into their list views when
	 * they build them.
	 */
	protected boolean isVisible = false;

	public BaseFragment() {
		super();
		// Without this the framework would not call onCreateOptionsMenu; the menu items themselves
		// are inflated in doCreateOptionsMenu.
		setHasOptionsMenu(true);
	}

	// Default implementation for subclass to override
	public String getAnalyticsUrl() { return null; }

	/**
	 * Returns null when the host is not a BaseTabFragmentActivity or the fragment is detached,
	 * because getActivity() is then null and fails instanceof; callers must cope with null.
	 */
	protected ActivityHelper getActivityHelper() {
		if (getActivity() instanceof BaseTabFragmentActivity) {
			return ((BaseTabFragmentActivity) getActivity()).getActivityHelper();
		}
		else return null;
	}

	/**
	 * Called when the refresh menu item is selected
	 */
	protected abstract boolean onRefresh();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The host must be a BaseTabFragmentActivity or the cast throws ClassCastException, and the
	 * arguments must hold "fragment_position" before attach, since registration reads it here.
	 */
	@Override
	public void onAttach(Activity activity) {
		//Register this fragment with the hosting activity
		((BaseTabFragmentActivity) activity).addFragment(getFragmentPosition(), this);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Inflates the default menu and binds its items at once, so a loading state set before the
	 * menu existed is shown straight away.
	 */
	public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_default, menu);
		doPrepareOptionsMenu(menu);
	}

	/**
	 * Binds the refresh and progress menu items
	 * @param menu
	 */
	public void doPrepareOptionsMenu(Menu menu) {
		refreshMenuItem = menu.findItem(R.id.menu_refresh);
		loadingMenuItem = menu.findItem(R.id.menu_progress);
		toggleLoading();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.menu_refresh) {
			doRefresh();
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void doRefresh() {
		if (onRefresh()) {
			setIsLoading(false);
			showError();
		}
	}

	public void onCustomResume() {
		isVisible = true;
	}

	public void onCustomPause() {
		isVisible = false;
	}

	protected void reloadBanner() {
		Activity a = getActivity();

		if (a instanceof BaseTabFragmentActivity) {
			((BaseTabFragmentActivity) a).reloadBanner();
		}
	}
	
	protected void showError() {
		Activity a = getActivity();

		if (a instanceof BaseTabFragmentActivity) {
			((BaseTabFragmentActivity) a).showError();
		}
	}

	public final ServiceQueue getServiceQueue() {
		return ((BaseTabFragmentActivity) getActivity()).getServiceQueue();
	}

	/**
	 * Toggles the loading feedback in the menu
	 * @param loading whether a load is in progress
	 */
	public void setIsLoading(boolean loading) {
		this.isLoading = loading;
		toggleLoading();
	}

	/**
	 * Does nothing until doPrepareOptionsMenu has bound the items. While loading, the refresh item
	 * is hidden and the progress item shown; otherwise the reverse.
	 */
	private void toggleLoading() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(!isLoading);
			loadingMenuItem.setVisible(isLoading);
		}
	}

	/**
	 * Needs an arguments bundle; getArguments() returning null would throw here and in the two
	 * getters below.
	 */
	public String getCompetition() {
		return getArguments().getString("competition_extra");
	}
	
	public int getFragmentPosition() {
		return getArguments().getInt("fragment_position");
	}

	public boolean isSubleagueFragment() {
		// Defaults to false when the key is absent, so fragments created without the flag act as
		// main-league fragments.
		return getArguments().getBoolean("is_subleague", false);
	}

	protected void onTrackUIEvent(String category, String action, String value, boolean isSubleague) {
		// Subleague events fold the value into the category. For example, category
		// "match_selection" with value "c1" is tracked as "match_selection_c1". Action passes
		// through unchanged, and the event value is always 0.
		GoogleAnalyticsHelper.trackUIEvent(getActivity(), isSubleague ? category + "_" + value : category, action, 0L);
	}

	public abstract void post(Type serviceType, Bundle bundle);
}
