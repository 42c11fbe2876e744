/*
 * Opens SubLeagueActivity for competition 24 and checks the two requests it queues, the matchday
 * selector and its calendar, then the standings tab. Picking another matchday in the selector's
 * gallery queues a calendar request for that matchday and reloads the rows. pendingRequests turns
 * the services started so far into readable strings and is shared with the other screen tests.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.SubLeagueActivity;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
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

/** J7: the sub-league screen shows the last league's calendar per matchday and its standings. */
@RunWith(RobolectricTestRunner.class)
public class SubLeagueActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void calendarPerMatchdayAndStandingsOfTheLastLeague() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubLeagueActivity.class)
				.putExtra("competition_extra", "24");
		SubLeagueActivity screen = Robolectric.buildActivity(SubLeagueActivity.class, intent).setup().get();
		// Opening queues the sub-league data and the last league's ranking, both with no matchday.
		assertEquals("[INIT_SUBLEAGUE_DATA 24 null, RANKING_LASTLEAGUE 24 null]", pendingRequests().toString());

		View decor = screen.getWindow().getDecorView();
		PWLSelectorView selector = (PWLSelectorView) decor.findViewById(R.id.cal_matchDays);
		ListView calendar = ((PWLCalendarListView) decor.findViewById(R.id.cal_calendar)).getListView();
		// Waits for both the two match rows and the six matchday entries, as either can arrive
		// first.
		AppHost.settle(() -> calendar.getAdapter().getCount() == 2 && selector.getSize() == 6);
		// The selector starts on matchday "4".
		assertEquals("4", selector.getSelectedItem());
		assertEquals("[AD Pinar | -:- | CD Ribera | Live, UD Olivar | -:- | CF Meseta | Live]", matches(calendar));

		((Gallery) selector.findViewById(R.id.pwl_selector_gallery)).setSelection(1);
		// The selection callback runs on the main looper, so it is idled before the new request is
		// looked for.
		shadowOf(Looper.getMainLooper()).idle();
		// The gallery's position 1 is matchday "2".
		assertTrue(pendingRequests().contains("CALENDAR_LASTLEAGUE 24 2"));
		AppHost.settle(() -> AppHost.rows(calendar).toString().contains("CF Meseta | 3:0"));
		assertEquals("[CF Meseta | 3:0 | CD Ribera | End, AD Pinar | 0:2 | UD Olivar | End]", matches(calendar));

		((TabHost) decor.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView standings = ((PWLStandingsListView) decor.findViewById(R.id.standings_listView)).getListView();
		// Five rows are the header plus four teams; positions() drops the header.
		AppHost.settle(() -> standings.getAdapter().getCount() == 5);
		assertEquals("[1 | UD Olivar | 9, 2 | CF Meseta | 6, 3 | AD Pinar | 1, 4 | CD Ribera | 1]",
				SubTournamentActivityTest.positions(standings).toString());
		// The click is handled (true) but starts no screen.
		assertTrue(standings.performItemClick(null, 1, 1));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static String matches(ListView calendar) {
		return AppHost.rows(calendar).stream().map(SubTournamentActivityTest::teamsAndScore).collect(Collectors.toList())
				.toString();
	}

	/** The sync requests started but not yet handed to the service, as "TYPE competition matchday". */
	static List<String> pendingRequests() {
		// Every service started in this application counts, so the list keeps growing over a test
		// and later checks use contains.
		return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().map(i -> {
			Message m = i.getParcelableExtra("message");
			Bundle b = (Bundle) m.obj;
			// The message's what code is turned back into its Type name; a missing extra prints as
			// "null".
			return Type.getType(m.what) + " " + b.getString("competition_extra") + " " + b.getString("extra_matchday");
		}).collect(Collectors.toList());
	}
}
