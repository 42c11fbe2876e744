/*
 * Starts the data server and builds HomeActivity for each test. tapLeader switches to the
 * standings tab, waits for the init sync and the six teams, and taps the leader to get the
 * TeamActivity intent; the first test follows it to the team's four players and on to
 * PlayerActivity. The second filters the team screen's player list by player name, by team name
 * and by text matching nothing, and an empty filter shows 24 players. filter() waits for the
 * adapter's cursor to be replaced, so each check sees the new rows.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.PlayerActivity;
import com.ixvaza.pwleagues.ui.activity.TeamActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.widget.PWLPlayerListView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 (standings → team → player) and J17 (the player list's filter). */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	/**
	 * Rebuilt before each test and used only as the starting screen for tapLeader.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void standingsTeamOpensTeamWhosePlayerOpens() {
		Intent intent = tapLeader();
		// The leader is team 104; class name and team id are joined so one assertion covers both.
		assertEquals(TeamActivity.class.getName() + " 104", intent.getComponent().getClassName() + " " + intent.getStringExtra("team_extra_id"));

		TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
		assertEquals("Unión Valle", AppHost.texts(team.getWindow().getDecorView().findViewById(R.id.team_name)));
		final ListView players = players(team).getListView();
		// The four player rows arrive after the screen opens, so the test waits for them.
		AppHost.settle(() -> AppHost.rows(players).size() == 4);
		assertEquals(Arrays.asList("Emilio Salcedo", "Mario Dueñas", "Tomás Ibarra", "Víctor Soler"), AppHost.rows(players));

		// Position 1 is the second row, Mario Dueñas, whose id is 10404.
		players.performItemClick(null, 1, 0);
		Intent player = shadowOf(team).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName() + " 10404", player.getComponent().getClassName() + " " + player.getStringExtra("player_extra_id"));
	}

	@Test
	public void playerListFilterNarrowsByNameOrTeam() {
		TeamActivity team = Robolectric.buildActivity(TeamActivity.class, tapLeader()).setup().get();
		PWLPlayerListView view = players(team);
		ListView players = view.getListView();
		AppHost.settle(() -> AppHost.rows(players).size() == 4);

		filter(view, "Dueñas");
		assertEquals(Arrays.asList("Mario Dueñas"), AppHost.rows(players));
		filter(view, "Real Costa");
		assertEquals(Arrays.asList("Gonzalo Figueroa", "Jaime Lozano", "Javier Diez", "Víctor Tapia"), AppHost.rows(players));
		// Text with an apostrophe matches no player, so the list becomes empty.
		filter(view, "it's");
		assertEquals(0, players.getAdapter().getCount());
		filter(view, "");
		// Clearing the filter gives 24 players, more than the four shown when the team screen
		// opens.
		assertEquals(24, players.getAdapter().getCount());
	}

	/** Taps the first team (most points) of the standings tab and returns the started intent. */
	private Intent tapLeader() {
		((TabHost) home.getWindow().getDecorView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView standings = ((PWLStandingsListView) home.getWindow().getDecorView()
				.findViewById(R.id.standings_listView)).getListView();
		// header + six teams, once the init sync is over
		AppHost.settle(() -> new Cache(home, "PWL_CACHE").getValue("23_INIT_DATA", 0L) == 1L
				&& standings.getAdapter().getCount() == 7);
		// Position 0 is the header, so position 1 is the first team, the one with most points.
		standings.performItemClick(null, 1, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	private static PWLPlayerListView players(TeamActivity team) {
		// The player list view sits in the team screen's decor view.
		return (PWLPlayerListView) team.getWindow().getDecorView().findViewById(R.id.team_players);
	}

	/** Filters and waits until the filtered cursor replaces the shown one. */
	private static void filter(PWLPlayerListView view, String text) {
		final CursorAdapter adapter = (CursorAdapter) view.getListView().getAdapter();
		// The shown cursor is kept so the wait can tell when filtering has replaced it.
		final Cursor before = adapter.getCursor();
		view.filter(text);
		// Compares by identity, so the wait ends only once a new cursor object is in the adapter.
		AppHost.settle(() -> adapter.getCursor() != before);
	}
}
