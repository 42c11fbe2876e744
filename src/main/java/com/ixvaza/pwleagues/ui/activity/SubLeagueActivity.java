/*
 * Shows one sub-league competition as two tabs, calendar then standings, and routes incoming
 * messages to them. onDataLoad asks the loader helper for the sub-league data of getCompetition(),
 * and post forwards calendar-type messages to tab 0 and ranking messages to tab 1. Those indexes
 * hold only because onSetupTabs adds the calendar tab before the standings tab, so reordering the
 * tabs would misroute data. Messages for another competition, or of any other type, go to the base
 * class.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentCalendar;
import com.ixvaza.pwleagues.ui.fragment.FragmentStandings;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;

public class SubLeagueActivity extends BaseTabFragmentActivity {
    private static final String TAG_CALENDAR = "calendar";
    private static final String TAG_STANDINGS = "standings";

    @Override
    public final void post(Type type, Bundle arg) {
        // A message with no competition extra counts as this screen's. Only a non-null value that
        // differs, ignoring case, is passed to super.post, so "abc" still matches "ABC".
        String calendarCompetition = arg.getString("competition_extra");
        if (calendarCompetition != null && !calendarCompetition.equalsIgnoreCase(getCompetition())) {
            Log.d(TAG, "post Message discard due different competition: type " + type + " , competition " + calendarCompetition);
            super.post(type, arg);
            return;
        }

        switch (type) {
            case CALENDAR_INFO:
            case CALENDAR:
                // Index 0 is FragmentCalendar because onSetupTabs adds it first. When getFragment
                // returns null, the message is dropped.
                BaseFragment fragment = getFragment(0);
                if (fragment != null) {
                    fragment.post(type, arg);
                }
                break;
            case RANKING:
                // Index 1 is FragmentStandings, the second tab added.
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
        Log.d(TAG, "onDataLoad competition: " + getCompetition());
        return PWLLoaderHelper.loadInitSubleague(this, getServiceQueue(), getCompetition());
    }

    @Override
    protected void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost mTabHost) {
        Bundle bundle = new Bundle();
        Log.d(TAG, "onSetupTabs competition: " + getCompetition());
        // Both tabs share this one bundle, so each fragment gets the same competition and the
        // sub-league flag.
        bundle.putString("competition_extra", getCompetition());
        bundle.putBoolean("is_subleague", true);

        TabHost.TabSpec tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_CALENDAR, R.string.menu_calendar);
        tabsAdapter.addTab(tabSpec, FragmentCalendar.class, bundle);

        tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_STANDINGS, R.string.menu_classification);
        tabsAdapter.addTab(tabSpec, FragmentStandings.class, bundle);
    }

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }
}
