/*
 * Sends sync requests straight to a ServiceQueue, with no screen behind them, and checks that each
 * fills the provider and reports its status to a resumed Probe activity. Probe records every post
 * as "TYPE/competition:status" plus ":message" when one is given, then hands it on. Each request
 * must post 0 before 1, and an unknown competition ends with status 2 carrying the server's 404
 * reason. message() builds the requests, and column() reads one column of a provider query; other
 * tests use both.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.TabHost;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.BaseTabFragmentActivity;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: sync requests no screen sends fill the provider and report 0, 1 (2 on error) to the UI queue. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/** A resumed tab screen (so the UiQueue's receiver) that records "TYPE/competition:status[:message]". */
	public static class Probe extends BaseTabFragmentActivity {
		/**
		 * One entry per post, in arrival order, for the checks below.
		 */
		public final List<String> posts = new ArrayList<String>();

		@Override
		public void post(Type type, Bundle b) {
			posts.add(type + "/" + b.getString("competition_extra") + ":" + b.getInt("status")
					+ (b.containsKey("message") ? ":" + b.getString("message") : ""));
			// Passes the post on so the screen's normal handling still runs.
			super.post(type, b);
		}

		@Override
		protected void onSetupTabs(ViewPagerTabsAdapter tabsAdapter, TabHost tabHost) {
		}

		@Override
		public boolean onDataLoad() {
			// The probe has no data of its own to load.
			return false;
		}

		@Override
		protected int getScreenIdIndex() {
			return -1;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Arguments are key, value pairs put as strings; an odd count throws
	 * ArrayIndexOutOfBoundsException when the last key has no value.
	 */
	public static Message message(Type type, String... keyValues) {
		Bundle data = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.putString(keyValues[i], keyValues[i + 1]);
		}
		// The message code is the Type's ordinal, which Type.getType maps back in
		// SubLeagueActivityTest.
		return Message.obtain(null, type.ordinal(), data);
	}

	/** One column of the rows a provider query gives, in its order. */
	public static List<String> column(Uri uri, String column, String sort, String selection, String... args) {
		List<String> values = new ArrayList<String>();
		// All columns are fetched, and sort goes straight to the query, so a null sort leaves the
		// order to the provider.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, selection, args, sort);
		while (c.moveToNext()) {
			// getColumnIndexOrThrow fails at once if the query lacks the named column.
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		c.close();
		return values;
	}

	@Test
	public void requestsFillProviderAndPostStatus() {
		// The probe is resumed before any request is sent so it receives their posts.
		final Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		ServiceQueue queue = new ServiceQueue(app);
		queue.send(message(Type.NEWS, "competition_extra", "23"));
		queue.send(message(Type.PLAYERS, "competition_extra", "23"));
		queue.send(message(Type.MATCH, "competition_extra", "23", "match_extra_id", "2301"));
		// Each loader call returns true here, meaning it queued its request.
		assertTrue(PWLLoaderHelper.loadRound(app, queue, "5", "2"));
		assertTrue(PWLLoaderHelper.loadGroup(app, queue, "5", "A"));
		assertTrue(PWLLoaderHelper.loadCalendarLastLeague(app, queue, "24", "1"));
		assertTrue(PWLLoaderHelper.loadRankingLastLeague(app, queue, "24"));
		// CALENDAR_LASTLEAGUE and RANKING_LASTLEAGUE report as CALENDAR and RANKING.
		final List<String> done = Arrays.asList("NEWS/23", "PLAYERS/23", "MATCH/23", "ROUND/5",
				"GROUP/5", "CALENDAR/24", "RANKING/24");
		// Waits until every step has posted status 1.
		AppHost.settle(() -> done.stream().allMatch(step -> probe.posts.contains(step + ":1")));
		for (String step : done) {
			int started = probe.posts.indexOf(step + ":0");
			// Status 0 must appear and come before status 1 for the same step.
			assertTrue(step + " in " + probe.posts, started >= 0 && started < probe.posts.indexOf(step + ":1"));
		}

		PWLUriHelper uris = new PWLUriHelper();
		assertEquals(Arrays.asList("Unión Valle lead the table after four matchdays", "Matchday 5 starts today",
				"Injury news from Real Costa"), column(uris.buildNewsUri(), "new_title", null, "competition=?", "23"));
		assertEquals(Arrays.asList("Dueñas"),
				column(uris.buildPlayersUri(), "player_knownname", null, "players.player_id=?", "10404"));
		// The round request stores its matches under matchday "2".
		assertEquals(Arrays.asList("5021", "5022", "5023", "5024"),
				column(uris.buildMatchsUri(), "match_id", "match_id", "competition=? AND matchday=?", "5", "2"));
		// The group request stores its matches with the group name "A" as matchday.
		assertEquals(Arrays.asList("5001", "5002", "5005", "5006", "5009", "5010"),
				column(uris.buildMatchsUri(), "match_id", "match_id", "competition=? AND matchday=?", "5", "A"));
		assertEquals(Arrays.asList("2401", "2402"),
				column(uris.buildMatchsUri(), "match_id", "match_id", "competition=? AND matchday=?", "24", "1"));
		// Teams are sorted by team_position, so this is the group table in order.
		assertEquals(Arrays.asList("BAH", "LAG", "CUM", "EST"), column(uris.buildTeamsUri(), "team_shortname",
				"team_position", "competition=? AND matchday=?", "5", "A"));
		assertEquals(Arrays.asList("UDO", "CFM", "ADP", "CDR"), column(uris.buildTeamsUri(), "team_shortname",
				"team_position", "competition=?", "24"));

		// An unknown competition: the server answers 404, the UI gets status 2 with the reason.
		queue.send(message(Type.NEWS, "competition_extra", "99"));
		// The last post is the failing request's status 2 with its message after the second colon.
		AppHost.settle(() -> probe.posts.get(probe.posts.size() - 1).startsWith("NEWS/99:2:"));
		assertTrue(probe.posts.get(probe.posts.size() - 1).contains("404"));
		// Even the failed request first posted status 0.
		assertTrue(probe.posts.contains("NEWS/99:0"));
	}
}
