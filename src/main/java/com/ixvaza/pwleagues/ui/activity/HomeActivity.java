/*
 * Main competition screen with calendar and standings tabs. onDataLoad sends the init sync for the
 * screen's competition. post sends calendar results to page 0 and ranking results to page 1, and
 * passes everything else to the base handling of INIT_* status.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentCalendar;
import com.ixvaza.pwleagues.ui.fragment.FragmentStandings;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;

/**
 * Launcher screen: calendar (index 0) and standings (index 1) of the main competition.
 */
public class HomeActivity extends BaseTabFragmentActivity {
	private static final String TAG_CALENDAR = "calendar";
	private static final String TAG_STANDINGS = "standings";

	@Override
	public final void post(Type type, Bundle arg) {
		// Results that carry no competition extra count as belonging to this screen.
		String calendarCompetition = arg.getString("competition_extra");
		// The match ignores case. For example, a result for another competition skips the
		// fragments but still reaches super, so an INIT_* status from it can end the loading
		// state.
		if (calendarCompetition != null && !calendarCompetition.equalsIgnoreCase(getCompetition())) {
			Log.d(TAG, "post Message discard due different competition: type " + type + " , competition " + calendarCompetition);
			super.post(type, arg);
			return;
		}

		switch (type) {
		case CALENDAR_INFO:
		case CALENDAR:
			// Position 0 is the calendar because it is the first tab added in onSetupTabs; the
			// fragment may not exist yet, and then the result is dropped.
			BaseFragment fragment = getFragment(0);
			if (fragment != null) {
				fragment.post(type, arg);
			}
			break;
		case RANKING:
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
		// Its result goes back to onStart, which shows the offline toast only on true.
		return PWLLoaderHelper.loadInit(this, getServiceQueue(), getCompetition());
	}

	@Override
	protected void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost mTabHost) {
		Bundle bundle = new Bundle();
		// Both tabs get the configured competition, not getCompetition(), even when the intent
		// named another.
		bundle.putString("competition_extra", PWLConfiguration.COMPETITION);

		TabHost.TabSpec tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_CALENDAR, R.string.menu_calendar);
		tabsAdapter.addTab(tabSpec, FragmentCalendar.class, bundle);

		tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_STANDINGS, R.string.menu_classification);
		tabsAdapter.addTab(tabSpec, FragmentStandings.class, bundle);
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.HOME_ID;
	}
}
