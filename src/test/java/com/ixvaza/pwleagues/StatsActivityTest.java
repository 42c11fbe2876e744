/*
 * Starts the data server, builds StatsActivity and checks the single INIT_STATS request it queues,
 * the eight tops groups with ten entries each, and that opening a group closes the one that was
 * open. A child click starts PlayerActivity with the player's id. On the teams tab the refresh
 * action loads the six teams.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.ui.activity.PlayerActivity;
import com.ixvaza.pwleagues.ui.activity.StatsActivity;
import com.ixvaza.pwleagues.widget.PWLTeamListView;
import com.ixvaza.pwleagues.widget.PWLTopsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5: the statistics screen: tops in groups open one at a time, and the teams tab. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void topsOpenOneGroupAtATimeAndTeamsTabListsTeams() {
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
		// Opening the screen queues one request for competition 23 with no matchday, shown as
		// "null".
		assertEquals("[INIT_STATS 23 null]", SubLeagueActivityTest.pendingRequests().toString());

		View decor = stats.getWindow().getDecorView();
		PWLTopsListView tops = (PWLTopsListView) decor.findViewById(R.id.tops_info);
		// The adapter is set later, so the wait checks for null before counting its groups.
		AppHost.settle(() -> tops.getExpandableListAdapter() != null
				&& tops.getExpandableListAdapter().getGroupCount() == 8);
		ExpandableListAdapter adapter = tops.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < 8; g++) {
			// Each group's shown text plus its child count, for example "Goals 10".
			groups.add(AppHost.texts(adapter.getGroupView(g, false, null, tops)) + " " + adapter.getChildrenCount(g));
		}
		assertEquals("[Goals 10, Assists 10, Passes 10, Ball recoveries 10, Fouls 10, Saves 10, Red cards 10, "
				+ "Yellow cards 10]", groups.toString());
		assertEquals("Mario Dueñas | 6", AppHost.texts(adapter.getChildView(0, 0, false, null, tops)));
		// Only the first group starts open.
		assertEquals("[0]", expanded(tops));
		clickGroup(tops, 3);
		assertEquals("[3]", expanded(tops));
		clickGroup(tops, 3);
		// Clicking the open group does not collapse it.
		assertEquals("the open group stays open", "[3]", expanded(tops));
		clickGroup(tops, 0);
		assertEquals("[0]", expanded(tops));

		// With only group 0 open, flat position 0 is its header and position 1 its first child,
		// the player with id 10404.
		tops.performItemClick(null, 1, 0);
		Intent player = shadowOf(stats).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("10404", player.getStringExtra("player_extra_id"));

		// The teams tab shows the teams its refresh (the ranking sync) stores.
		((TabHost) decor.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The refresh item appears only after the tab change, so the wait must come before the
		// click.
		AppHost.settle(() -> decor.findViewById(R.id.menu_refresh) != null);
		decor.findViewById(R.id.menu_refresh).performClick();
		ListView teams = ((PWLTeamListView) decor.findViewById(R.id.teamsList)).getListView();
		AppHost.settle(() -> teams.getAdapter().getCount() == 6);
		List<String> rows = AppHost.rows(teams);
		// Rows are sorted first because only the set of teams is checked, not the adapter's order.
		rows.sort(null);
		assertEquals("[Atlético Norte, Deportivo Sierra, Racing Puerto, Real Costa, Sporting Llano, Unión Valle]",
				rows.toString());
	}

	private static void clickGroup(ExpandableListView list, int group) {
		// Group index to flat position; the result depends on which groups are expanded at that
		// moment.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
	}

	private static String expanded(ExpandableListView list) {
		// Checks groups 0 to 7 only, matching the eight groups this screen shows.
		return IntStream.range(0, 8).filter(list::isGroupExpanded).boxed().collect(Collectors.toList()).toString();
	}
}
