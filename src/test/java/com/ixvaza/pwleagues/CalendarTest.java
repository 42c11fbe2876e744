/*
 * Drives the home screen's calendar list under Robolectric in two ways. The first test runs
 * against the synced data, picking a matchday, posting a failed download and pressing refresh. The
 * second runs offline over rows inserted straight into the matches table. Requests the screen
 * sends are read back from the started services by request, and stored reads one match's status
 * and both goals from the content provider, so each test can check both what the list shows and
 * what the live marking wrote.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 and the live marking of FragmentCalendar.onLoadFinished. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void pickMatchdayListsItsMatchesAndRefreshReloadsInfo() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View decor = home.getWindow().getDecorView();
		final ListView calendar = ((PWLCalendarListView) decor.findViewById(R.id.cal_calendar)).getListView();
		// Matchday 5 once the init sync is over: 2313 kicked off today at 00:00, so it is live
		AppHost.settle(() -> new Cache(app, "PWL_CACHE").getValue("23_INIT_DATA", 0L) == 1L
				&& "1 - -".equals(stored("2313")) && calendar.getAdapter().getCount() == 3);
		// Row texts begin with the day and kick-off, so only the end is compared; the live row 0
		// is enabled while row 1 is not.
		assertTrue(AppHost.rows(calendar).get(0).endsWith("Atlético Norte | -:- | Real Costa | Live"));
		assertTrue(calendar.getAdapter().isEnabled(0));
		assertFalse(calendar.getAdapter().isEnabled(1));

		((Gallery) decor.findViewById(R.id.pwl_selector_gallery)).setSelection(0);
		// Idling the main looper lets the gallery selection at position 0 reach the screen, which
		// then asks for matchday 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", request(Type.CALENDAR).getString("extra_matchday"));
		// Had its download failed, the list would reread what is stored for matchday 1
		Bundle failed = new Bundle();
		// Status 2 in the answer Bundle is the failed download of the CALENDAR request posted back
		// to the screen.
		failed.putInt("status", 2);
		home.post(Type.CALENDAR, failed);
		// Loader 51 of the first fragment is the calendar query; its second selection argument is
		// the matchday it reads.
		assertEquals("1", ((CursorLoader) home.getFragment(0).getLoaderManager().<Cursor>getLoader(51)).getSelectionArgs()[1]);
		AppHost.settle(() -> AppHost.rows(calendar).toString().contains("Atlético Norte | 2:1 | Sporting Llano | End"));
		// Matchday 1 holds three stored matches, the same count as matchday 5.
		assertEquals(3, calendar.getAdapter().getCount());

		// Refresh asks for the competition's calendar info, not for one matchday.
		decor.findViewById(R.id.menu_refresh).performClick();
		assertEquals("23", request(Type.CALENDAR_INFO).getString("competition_extra"));
	}

	@Test
	public void onlyStartedUnfinishedMatchesOfTodayAreMarkedLive() {
		// Offline, so the screen shows just the stored rows of matchday 9
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Matchday 9 of 10 is made current so the offline screen opens on the rows inserted below.
		new CompetitionInfo(app, "23").setTotalMatchdays(10);
		new CompetitionInfo(app, "23").setCurrentMatchday(9);
		// Dates use the Europe/London zone, so each row's match_day is that zone's date.
		LocalDate today = LocalDate.now(ZoneId.of("Europe/London"));
		// Cases: Alpha is today with status 0, Beta is finished with status 7, Gamma is three days
		// old with status 0, and Delta is already at status 3.
		insert("9001", "Alpha", today, 0, "0");
		insert("9002", "Beta", today, 7, "3");
		insert("9003", "Gamma", today.minusDays(3), 0, "0");
		insert("9004", "Delta", today, 3, "2");

		final ListView calendar = ((PWLCalendarListView) Robolectric.buildActivity(HomeActivity.class).setup().get()
				.getWindow().getDecorView().findViewById(R.id.cal_calendar)).getListView();
		AppHost.settle(() -> calendar.getAdapter().getCount() == 4);
		// Alpha was rewritten to status 1 with both goals set to -, while Beta and Gamma keep
		// their inserted values.
		assertEquals("1 - -", stored("9001"));
		assertEquals("7 3 3", stored("9002"));
		assertEquals("0 0 0", stored("9003"));
		assertEquals("3 2 2", stored("9004")); // already live: its score stays
		// Gamma reads Live on screen though its stored status stayed 0, so only the stored rows
		// tell which matches were marked.
		String rows = AppHost.rows(calendar).toString();
		assertTrue(rows, rows.contains("Alpha | -:- | Omega | Live") && rows.contains("Beta | 3:3 | Omega | End")
				&& rows.contains("Gamma | 0:0 | Omega | Live") && rows.contains("Delta | 2:2 | Omega | Live"));
	}

	/** The last pending request of that type sent to PWLSyncService. */
	private Bundle request(Type type) {
		// Scans every started service Intent in order and keeps the last Message whose what equals
		// the type's ordinal; the result is null if none matches.
		Bundle last = null;
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			Message message = intent.getParcelableExtra("message");
			last = message.what == type.ordinal() ? (Bundle) message.obj : last;
		}
		return last;
	}

	private void insert(String id, String local, LocalDate day, int status, String goals) {
		ContentValues v = new ContentValues();
		// Flat column and value pairs read two at a time; goals fills both sides, and every
		// kick-off is 00:00:00, so a match dated today has always started.
		String[] cols = { "competition", "23", "matchday", "9", "match_id", id, "local_shortname", "LOC",
				"visitor_shortname", "OME", "local_name", local, "visitor_name", "Omega", "goals_local", goals,
				"goals_visitor", goals, "match_status", "" + status, "match_day", day.toString(), "match_hour", "00:00:00" };
		for (int i = 0; i < cols.length; i += 2) {
			v.put(cols[i], cols[i + 1]);
		}
		app.getContentResolver().insert(new PWLUriHelper().buildMatchsUri(), v);
	}

	/** "status goals_local goals_visitor" of the stored match. */
	static String stored(String matchId) {
		// The SQL || operator joins status and goals into one string, for example "7 3 3" for
		// Beta.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(new PWLUriHelper().buildMatchsUri(), new String[] {
				"match_status || ' ' || goals_local || ' ' || goals_visitor" }, "match_id=?", new String[] { matchId }, null);
		try {
			// Returns null when no row has that match_id; the cursor is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
