/*
 * Opens the launcher screen under Robolectric and checks three things. It must have two tabs.
 * After its first sync, matchday 5 must be current with three matches all shown live. The second
 * tab must list six teams ranked by points below a header row. Row texts come from AppHost.rows
 * and are cut into cells at " | ".
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

import java.util.ArrayList;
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
	public void opensWithCurrentMatchdayAndStandingsByPoints() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabs = (TabHost) home.getWindow().getDecorView().findViewById(android.R.id.tabhost);
		// Calendar and standings are the only two tabs.
		assertEquals(2, tabs.getTabWidget().getTabCount());

		// The data file's matchday 5 is the current one: its first match kicked off today
		final ListView calendar = ((PWLCalendarListView) home.getWindow().getDecorView()
				.findViewById(R.id.cal_calendar)).getListView();
		AppHost.settle(() -> new CompetitionInfo(home, "23").getCurrentMatchday() == 5
				&& calendar.getAdapter().getCount() == 3);
		List<String> matches = new ArrayList<String>();
		// Splitting with limit 3 keeps the rest of the row whole, so the third piece runs from the
		// local team to the status, for example "Atlético Norte | -:- | Real Costa | Live".
		for (String row : AppHost.rows(calendar)) {
			// drops the day and kick-off, which move with today's date
			matches.add(row.split(" \\| ", 3)[2]);
		}
		assertEquals("[Atlético Norte | -:- | Real Costa | Live, Sporting Llano | -:- | Deportivo Sierra | Live, "
				+ "Unión Valle | -:- | Racing Puerto | Live]", matches.toString());

		// Switches to the standings tab before its list is looked up.
		tabs.setCurrentTab(1);
		final ListView standings = ((PWLStandingsListView) home.getWindow().getDecorView()
				.findViewById(R.id.standings_listView)).getListView();
		// Seven rows: the header plus six teams.
		AppHost.settle(() -> standings.getAdapter().getCount() == 7);
		List<String> rows = AppHost.rows(standings);
		assertTrue(rows.get(0).startsWith("# | Team | Pts"));
		assertEquals("[1 | Unión Valle | 8, 2 | Real Costa | 7, 3 | Racing Puerto | 5, 4 | Atlético Norte | 4, "
				+ "5 | Deportivo Sierra | 4, 6 | Sporting Llano | 3]", teamsAndPoints(rows.subList(1, 7)));
	}

	/** "position | team | points" of each table row. */
	private static String teamsAndPoints(List<String> rows) {
		List<String> out = new ArrayList<String>();
		for (String row : rows) {
			String[] cells = row.split(" \\| ");
			// Keeps position, team and points; any later cells of the row are dropped.
			out.add(cells[0] + " | " + cells[1] + " | " + cells[2]);
		}
		return out.toString();
	}
}
