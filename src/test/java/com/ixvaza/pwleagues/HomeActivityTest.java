package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher syncs the main competition and shows its calendar and standings tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void opensWithCalendarAndStandings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabs = (TabHost) home.getWindow().getDecorView().findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());

		final ListView calendar = ((PWLCalendarListView) home.getWindow().getDecorView()
				.findViewById(R.id.cal_calendar)).getListView();
		AppHost.settle(() -> calendar.getAdapter().getCount() > 0);
		List<String> matches = AppHost.rows(calendar);
		System.out.println(matches);
		assertTrue(matches.size() > 0);

		tabs.setCurrentTab(1);
		final ListView standings = ((PWLStandingsListView) home.getWindow().getDecorView()
				.findViewById(R.id.standings_listView)).getListView();
		AppHost.settle(() -> standings.getAdapter().getCount() > 0);
		System.out.println(AppHost.rows(standings));
	}
}
