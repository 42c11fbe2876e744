/*
 * Opens SubTournamentActivity for competition 5 and checks its two fragments. The groups fragment
 * shows one group's matches and table, chosen in a selector whose change reloads both, and its
 * radio buttons flip between the two views. The knockout fragment starts on the current round with
 * a header before each pair, keeps a live score across a reload of the round, and fills a round
 * with no matches with placeholder rows. teamsAndScore and positions strip rows down to what these
 * checks compare and are shared with SubLeagueActivityTest.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.SubTournamentActivity;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLRoundsListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: the sub-tournament's groups (matches and table per group) and knockout rounds. */
@RunWith(RobolectricTestRunner.class)
public class SubTournamentActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void groupsAndKnockoutRounds() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubTournamentActivity.class)
				.putExtra("competition_extra", "5");
		SubTournamentActivity screen = Robolectric.buildActivity(SubTournamentActivity.class, intent).setup().get();
		// Only one init request for competition 5, with no matchday.
		assertEquals("[INIT_SUBTOURNAMENT_DATA 5 null]", SubLeagueActivityTest.pendingRequests().toString());

		// Fragment 0 holds the groups, fragment 1 the knockout rounds.
		View groups = screen.getFragment(0).getView();
		PWLSelectorView groupSelector = (PWLSelectorView) groups.findViewById(R.id.calendar_matchdays);
		ListView matches = ((PWLCalendarListView) groups.findViewById(R.id.calendar_calendar)).getListView();
		ListView table = ((PWLStandingsListView) groups.findViewById(R.id.standings_listView)).getListView();
		// Six matches, a table of header plus four teams, and two groups must all be there before
		// checking.
		AppHost.settle(() -> matches.getAdapter().getCount() == 6 && table.getAdapter().getCount() == 5
				&& groupSelector.getSize() == 2);
		assertEquals("[A, B] A", WidgetRulesTest.items(groupSelector) + " " + groupSelector.getSelectedItem());
		assertEquals("Club Bahía | 3:1 | Club Laguna | End", teamsAndScore(AppHost.rows(matches).get(0)));
		assertEquals("[1 | Club Bahía | 6, 2 | Club Laguna | 6, 3 | Club Cumbre | 4, 4 | Club Estuario | 1]",
				positions(table).toString());

		ViewFlipper flipper = (ViewFlipper) groups.findViewById(R.id.ViewFlipper01);
		groups.findViewById(R.id.radio2).performClick();
		// radio2 shows the second child of the flipper and radio0 the first again.
		assertEquals(1, flipper.getDisplayedChild());
		groups.findViewById(R.id.radio0).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		((Gallery) groupSelector.findViewById(R.id.pwl_selector_gallery)).setSelection(1);
		// Waits for names from group B in both lists, since either could update first.
		AppHost.settle(() -> AppHost.rows(table).toString().contains("Club Rambla")
				&& AppHost.rows(matches).toString().contains("Club Vega"));
		assertEquals("[1 | Club Rambla | 6, 2 | Club Marisma | 4, 3 | Club Páramo | 4, 4 | Club Vega | 3]",
				positions(table).toString());
		// Refresh reloads the selected group
		screen.getWindow().getDecorView().findViewById(R.id.menu_refresh).performClick();
		// The refresh request carries the selected group name "B" where the matchday goes.
		assertTrue(SubLeagueActivityTest.pendingRequests().contains("GROUP 5 B"));

		// Knockout: the current round, 1/2 (round "2"), with a header before each pair.
		((TabHost) screen.getWindow().getDecorView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		View knockout = screen.getFragment(1).getView();
		PWLSelectorView roundSelector = (PWLSelectorView) knockout.findViewById(R.id.calendar_matchdays);
		ListView rounds = ((PWLRoundsListView) knockout.findViewById(R.id.calendar_calendar)).getListView();
		// Six rows are two pairs, rows 0 and 3 being headers each followed by two match rows; row
		// 1 being enabled shows the match rows are in.
		AppHost.settle(() -> rounds.getAdapter().getCount() == 6 && rounds.getAdapter().isEnabled(1));
		assertEquals("[1/8, 1/4, 1/2, Final] 1/2", WidgetRulesTest.items(roundSelector) + " "
				+ roundSelector.getSelectedItem());
		List<String> rows = AppHost.rows(rounds);
		assertEquals("Qualifying 13 / Qualifying 14", rows.get(0) + " / " + rows.get(3));
		assertEquals("Club Bahía | -:- | Club Marisma | Live", teamsAndScore(rows.get(1)));
		// Once live with a score, a reload of the round keeps it
		ContentValues live = new ContentValues();
		live.put("match_status", 3);
		live.put("goals_local", "2");
		live.put("goals_visitor", "1");
		// The matchs item URI selects by match_id, so this writes match 5021, shown in row 1.
		RuntimeEnvironment.getApplication().getContentResolver().update(new PWLUriHelper().buildMatchsUri(5021), live, null, null);
		Bundle reload = new Bundle();
		reload.putInt("status", 1);
		reload.putString("competition_extra", "5");
		reload.putString("extra_matchday", "2");
		// A ROUND post with status 1 for matchday "2" triggers a reload of this round.
		screen.post(Type.ROUND, reload);
		// Waits until either the row shows 2:1 or the stored match no longer has status 3, so a
		// lost score fails below instead of hanging.
		AppHost.settle(() -> AppHost.rows(rounds).toString().contains("2:1") || CalendarTest.stored("5021").startsWith("1 "));
		// After the reload the stored status and goals are still the values written above.
		assertEquals("3 2 1", CalendarTest.stored("5021"));

		// Q8 has no matches: placeholders.
		((Gallery) roundSelector.findViewById(R.id.pwl_selector_gallery)).setSelection(0);
		// Eight pairs of header plus two rows make 24 rows.
		AppHost.settle(() -> rounds.getAdapter().getCount() == 24);
		rows = AppHost.rows(rounds);
		// Row 21 is 7 × 3, the header of the eighth pair, and placeholder rows read Home and Away.
		assertEquals("Qualifying 1 / Home | -:- | Away | Live / Qualifying 8",
				rows.get(0) + " / " + teamsAndScore(rows.get(1)) + " / " + rows.get(21));
	}

	/** A match row without its day and time. */
	static String teamsAndScore(String row) {
		// Skips to just past the first " | " after the first newline. With no newline the search
		// starts at 0; with no " | " at all, indexOf gives -1 and the result starts at index 2.
		return row.substring(row.indexOf(" | ", row.indexOf('\n')) + 3);
	}

	/** A table's rows as "position | team | points", in position order. */
	static List<String> positions(ListView table) {
		// Drops the header row and keeps the first two "field | " parts and the next word, so "1 |
		// Club Bahía | 6 …" becomes "1 | Club Bahía | 6". The rows are then sorted as strings,
		// which matches position order while positions are one digit.
		return AppHost.rows(table).stream().skip(1).map(r -> r.replaceAll("^((?:[^|]+\\| ){2}[^ ]+).*", "$1"))
				.sorted().collect(Collectors.toList());
	}
}
