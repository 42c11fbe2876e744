/*
 * Shows the tournament for the fixed competition id "5" as a group-stage tab and a knockout-stage
 * tab, and routes incoming messages between them. onDataLoad requests the tournament data for "5".
 * The messages then arrive through post, which sends GROUP to tab 0, ROUND to tab 1 and
 * CALENDAR_INFO to both. These indexes rely on the tab order set in onSetupTabs. Unlike the
 * sub-league screen, the competition here is a literal rather than getCompetition(), and messages
 * for any other competition or type go to the base class.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentGroups;
import com.ixvaza.pwleagues.ui.fragment.FragmentRounds;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;

public class SubTournamentActivity extends BaseTabFragmentActivity {
    private static final String TAG_GROUPS = "groups";
    private static final String TAG_KONCKOUT = "konckout";

    @Override
    public final void post(Type type, Bundle arg) {
        // A message is accepted when the extra is missing or equals "5", ignoring case. Any other
        // value, such as "3", takes the else branch and goes to super.post.
        String calendarCompetition = arg.getString("competition_extra");
        if (calendarCompetition == null || calendarCompetition.equalsIgnoreCase(
                "5")) {
            // allowed
            Log.d(TAG, "post type: " + type);
            switch (type) {
                case CALENDAR_INFO:
                    // CALENDAR_INFO goes to both tabs, group stage first and then knockout. Each
                    // tab is skipped when getFragment returns null.
                    BaseFragment fragment = getFragment(0);
                    if (fragment != null) {
                        fragment.post(type, arg);
                    }
                    fragment = getFragment(1);
                    if (fragment != null) {
                        fragment.post(type, arg);
                    }
                    break;
                case GROUP:
                    // Index 0 is FragmentGroups because onSetupTabs adds it first.
                    fragment = getFragment(0);
                    if (fragment != null) {
                        fragment.post(type, arg);
                    }
                    break;
                case ROUND:
                    // Index 1 is FragmentRounds, the second tab added.
                    fragment = getFragment(1);
                    if (fragment != null) {
                        fragment.post(type, arg);
                    }
                    break;
                default:
                    super.post(type, arg);
                    break;
            }
        } else {
            Log.d(TAG, "post Message discard due different competition: type " + type + " , competition " + calendarCompetition);
            super.post(type, arg);
        }
    }

    @Override
    public boolean onDataLoad() {
        // This literal matches the one onSetupTabs passes to the tabs and the one post accepts.
        // Changing only one of them would send messages tagged with the new id to the base class
        // instead of the tabs.
        return PWLLoaderHelper.loadInitTournament(this, getServiceQueue(), "5");
    }

    @Override
    protected void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost mTabHost) {

        Bundle bundle = new Bundle();
        // Both tabs share this bundle, so each fragment sees competition "5" and the sub-league
        // flag.
        bundle.putString("competition_extra", "5");
        bundle.putBoolean("is_subleague", true);

        TabHost.TabSpec tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_GROUPS, R.string.menu_group_stage);
        tabsAdapter.addTab(tabSpec, FragmentGroups.class, bundle);

        tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_KONCKOUT, R.string.menu_konckout_stage);
        tabsAdapter.addTab(tabSpec, FragmentRounds.class, bundle);
    }

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }
}
