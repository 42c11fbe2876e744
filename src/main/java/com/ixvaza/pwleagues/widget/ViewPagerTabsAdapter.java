/*
 * Keeps a TabHost and a ViewPager in step and supplies one fragment per tab to the pager. The
 * constructor registers this object as the tab listener, the pager adapter and the page listener,
 * so calling the pager's own setOnPageChangeListener later would replace it and stop the tabs from
 * following swipes; an extra listener goes through this class instead. addTab records the fragment
 * class and arguments in mTabs, whose index is both the tab index and the page position. A tab
 * change moves the pager, and a page change selects the tab.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Binds a TabHost to a ViewPager: each tab is one fragment page, and selecting a tab or swiping a
 * page keeps the other in step. The TabHost must be set up before tabs are added.
 */
public class ViewPagerTabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	/**
	 * Index i is tab i and page i; tabs are only ever appended.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The tab content is an empty view: the pages live in the ViewPager.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// Minimum size 0 so the empty tab content takes no room.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public ViewPagerTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Each tab gets its own copy of args with "fragment_position" set to the tab's index, so one
	 * Bundle can be passed for several tabs.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The content must be set before mTabHost.addTab, which requires it.
		tabSpec.setContent(new DummyTabFactory(mContext));

		// Copying leaves the caller's Bundle unchanged; with args null the tab still gets a Bundle
		// holding only its position, so the third tab gets 2.
		Bundle tabArgs = args != null ? new Bundle(args) : new Bundle();
		tabArgs.putInt("fragment_position", mTabs.size());

		mTabs.add(new TabInfo(clss, tabArgs));
		mTabHost.addTab(tabSpec);
		// Lets the pager pick up the new page count.
		notifyDataSetChanged();
	}

	/**
	 * An extra listener told of every page change (swipe or tab selection).
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet; the
		// class is built through its no-argument constructor and gets the tab's args.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index, not tabId, gives the page, since tabs and pages share indexes.
		int position = mTabHost.getCurrentTab();
		// A smooth scroll may never settle (no animation frames), so jump straight to the page.
		mViewPager.setCurrentItem(position, false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab would move the focus to the tab strip; keep it where it is.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// This calls back onTabChanged, which sets the pager to the page it already shows, so the
		// two listeners do not loop.
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);

		// The extra listener hears the selection after the tab has been updated.
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
