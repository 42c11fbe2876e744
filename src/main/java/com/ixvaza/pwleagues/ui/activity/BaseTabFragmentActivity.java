/*
 * Tabbed menu screen. In onCreate it takes the competition from the intent or the configuration,
 * builds the TabHost and ViewPager through ViewPagerTabsAdapter and asks the subclass for its
 * tabs. Fragments register themselves with addFragment by page position. Page changes pause the
 * old fragment, resume the new one and rebuild the options menu from it. The first onStart sends
 * the screen's sync request. Results then arrive through post while the screen is resumed and
 * registered with UiQueue, and subclasses route them to fragments by position.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.pwleagues.widget.ad.PWLBanner;

/**
 * Menu screen whose tabs (TabHost) and pages (ViewPager) are joined by ViewPagerTabsAdapter. Each
 * page's BaseFragment registers itself by position; the visible one gets the options menu, the
 * refresh and the onCustomResume / onCustomPause calls. While resumed the screen is the UiQueue's
 * receiver of sync results (post).
 */
public abstract class BaseTabFragmentActivity extends BaseMenuActivity {
	/**
	 * Filled only by addFragment. A page that has not created its fragment yet has no entry, so
	 * every lookup may return null.
	 */
	private SparseArray<BaseFragment> mFragments = new SparseArray<BaseFragment>();
	private int mCurrentPage = 0;
	/**
	 * Created on first use; subclasses pass it to PWLLoaderHelper in onDataLoad.
	 */
	private ServiceQueue mServiceQueue;
	private PWLBanner mBanner;
	/**
	 * Guards onDataLoad so the request is sent once per activity instance and not on every return
	 * to the foreground.
	 */
	private boolean mDataLoaded = false;

	protected abstract void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost tabHost);

	/**
	 * Sends the screen's first sync request. Returns false when nothing was sent (no connection).
	 */
	public abstract boolean onDataLoad();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String competition = getIntent().getStringExtra("competition_extra");
		setCompetition(competition != null ? competition : PWLConfiguration.COMPETITION);

		// This goes through BaseMenuActivity, so the tabs layout sits inside the side-menu wrapper
		// and the menu list is set up here too.
		setContentView(R.layout.activity_tabs);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id has to be set up before any tab is added, which onSetupTabs does
		// next.
		tabHost.setup();
		ViewPagerTabsAdapter tabsAdapter = new ViewPagerTabsAdapter(this, tabHost, (ViewPager) findViewById(R.id.pager));
		onSetupTabs(tabsAdapter, tabHost);
		tabsAdapter.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});

		reloadBanner();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set before the call, so a later onStart skips loading even if this request returned
		// false.
		if (!mDataLoaded) {
			mDataLoaded = true;
			// As in doRefresh: showError itself only speaks up when the device is offline.
			if (onDataLoad()) {
				showError();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between resume and pause, so a screen in the background receives no sync
		// results.
		UiQueue.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		UiQueue.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mBanner != null) {
			mBanner.killAd();
		}
		super.onDestroy();
	}

	/**
	 * Default handling of sync results: the end (1) or failure (2) of an INIT_* load ends the
	 * loading state.
	 */
	public void post(Type type, Bundle bundle) {
		switch (type) {
		case INIT_DATA:
		case INIT_SUBTOURNAMENT_DATA:
		case INIT_SUBLEAGUE_DATA:
		case INIT_STATS:
			// A bundle without "status" yields -1 and leaves the loading state alone. For example,
			// status 1 on INIT_DATA clears loading on every registered fragment.
			int status = bundle.getInt("status", -1);
			if (status == 1 || status == 2) {
				setIsLoading(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The loading state of a tab screen is the fragments' one.
	 */
	@Override
	public void setIsLoading(boolean loading) {
		// Does not call super, so BaseActivity's own flag and menu items are not used here. A
		// fragment registered after this call does not get the state.
		for (int i = 0; i < mFragments.size(); i++) {
			mFragments.valueAt(i).setIsLoading(loading);
		}
	}

	@Override
	protected boolean onRefresh() {
		// Refresh is handled by the visible fragment.
		return false;
	}

	public ServiceQueue getServiceQueue() {
		if (mServiceQueue == null) {
			// Created on first use and reused for the life of the activity.
			mServiceQueue = new ServiceQueue(this);
		}
		return mServiceQueue;
	}

	public void addFragment(int position, BaseFragment fragment) {
		// A second fragment for the same position replaces the first, as happens when a page's
		// fragment is recreated.
		mFragments.put(position, fragment);
		// The fragment for the current page may register after onPageChanged has run, so it is
		// resumed, tracked and given the menu here instead.
		if (position == mCurrentPage) {
			fragment.onCustomResume();
			trackFragment(fragment);
			supportInvalidateOptionsMenu();
		}
	}

	public BaseFragment getFragment(int position) {
		return mFragments.get(position);
	}

	private BaseFragment getVisibleFragment() {
		return mFragments.get(mCurrentPage);
	}

	private void trackFragment(BaseFragment fragment) {
		String url = fragment.getAnalyticsUrl();
		if (url != null) {
			GoogleAnalyticsHelper.trackPage(this, url);
		}
	}

	@Override
	protected String getAnalyticsUrl() {
		// Makes BaseActivity's resume tracking report the visible tab; it returns null, and so
		// tracks nothing, while that page has no fragment.
		BaseFragment fragment = getVisibleFragment();
		return fragment != null ? fragment.getAnalyticsUrl() : null;
	}

	public void reloadBanner() {
		ViewGroup container = (ViewGroup) findViewById(R.id.banner_container);
		if (mBanner != null) {
			// The old banner's ad is stopped before its view is removed. This relies on
			// banner_container being in the layout that is already set.
			mBanner.killAd();
			container.removeView(mBanner);
		}
		mBanner = new PWLBanner(this);
		container.addView(mBanner);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		BaseFragment fragment = getVisibleFragment();
		// With no fragment for the current page the menu stays empty until addFragment invalidates
		// it.
		if (fragment != null) {
			fragment.doCreateOptionsMenu(menu, getSupportMenuInflater());
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		BaseFragment fragment = getVisibleFragment();
		if (fragment != null) {
			fragment.doPrepareOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh belongs to the visible fragment; it returns false when that page has no fragment
		// yet.
		if (item.getItemId() == R.id.menu_refresh) {
			BaseFragment fragment = getVisibleFragment();
			return fragment != null && fragment.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The old page is paused, the new one resumed and tracked, and the menu rebuilt from it.
	 */
	private void onPageChanged(int position) {
		// Must be read before mCurrentPage changes, or the new page would be paused instead of the
		// old one.
		BaseFragment fragment = getVisibleFragment();
		if (fragment != null) {
			fragment.onCustomPause();
		}
		mCurrentPage = position;
		fragment = getVisibleFragment();
		if (fragment != null) {
			fragment.onCustomResume();
			trackFragment(fragment);
		}
		supportInvalidateOptionsMenu();
	}
}
