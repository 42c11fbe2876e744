/*
 * Statistics screen of the main competition. onDataLoad sends the stats init sync. post sends TOPS
 * results to page 0 and RANKING results to page 1, and passes every other type, including the
 * INIT_* statuses, to the base handling. Unlike HomeActivity, results are not filtered by
 * competition.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentTeamList;
import com.ixvaza.pwleagues.ui.fragment.FragmentTops;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;

/**
 * Statistics of the main competition: tops (index 0) and teams (index 1).
 */
public class StatsActivity extends BaseTabFragmentActivity {
	private static final String TAG_TOPS = "tops";
	private static final String TAG_TEAMS = "teams";

	@Override
	public final void post(Type type, Bundle arg) {
		switch (type) {
		case TOPS:
			// Index 0 is the tops tab, the first one added in onSetupTabs; it is skipped while
			// that fragment does not exist.
			BaseFragment fragment = getFragment(0);
			if (fragment != null) {
				fragment.post(type, arg);
			}
			break;
		case RANKING:
			// Ranking results go to the team list on index 1.
			fragment = getFragment(1);
			if (fragment != null) {
				fragment.post(type, arg);
			}
			break;
		default:
			super.post(type, arg);
		}
	}

	@Override
	public boolean onDataLoad() {
		// A true result makes onStart run the offline toast check.
		return PWLLoaderHelper.loadInitStats(this, getServiceQueue(), getCompetition());
	}

	@Override
	protected void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost mTabHost) {
		Bundle bundle = new Bundle();
		// Both tabs get the configured competition rather than getCompetition().
		bundle.putString("competition_extra", PWLConfiguration.COMPETITION);

		TabHost.TabSpec tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_TOPS, R.string.tab_tops);
		tabsAdapter.addTab(tabSpec, FragmentTops.class, bundle);

		tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_TEAMS, R.string.tab_teams);
		tabsAdapter.addTab(tabSpec, FragmentTeamList.class, bundle);
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.STATS_ID;
	}
}
