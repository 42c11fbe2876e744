/*
 * Runs the match screen under Robolectric twice. The first test opens it by tapping the live match
 * on the home calendar, and the screen must then reload every two minutes. The second opens a
 * finished match of stored matchday 1, which shows goals, stats, narration, line-up, a player page
 * and sharing, and arms no reload. Both tests set the match field to the screen under test, which
 * find, text and header read, and they watch loader 98 to see whether a reload replaced it.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.style.IconMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MatchActivity;
import com.ixvaza.pwleagues.ui.activity.ShareActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J4: the match screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The screen under test, set by each test before find, text or header are used.
	 */
	private MatchActivity match;

	/** The match screen, counting its reloads and the loads that end. */
	public static class CountingMatch extends MatchActivity {
		/**
		 * Both counters start at 0 and grow by one per call of the overridden method.
		 */
		int refreshes;
		int loads;

		@Override
		protected boolean onRefresh() {
			refreshes++;
			return super.onRefresh();
		}

		@Override
		public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
			loads++;
			super.onLoadFinished(loader, result);
		}
	}

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void tappingLiveMatchOpensItAndItReloadsEveryTwoMinutes() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView calendar = ((PWLCalendarListView) home.getWindow().getDecorView()
				.findViewById(R.id.cal_calendar)).getListView();
		// Once the init sync is over the calendar has marked 2313 (today 00:00) live
		AppHost.settle(() -> new Cache(app, "PWL_CACHE").getValue("23_INIT_DATA", 0L) == 1L
				&& calendar.getAdapter().getCount() == 3 && calendar.getAdapter().isEnabled(0));
		// Tapping row 0 records an Intent for match 2313, which is read back instead of being
		// launched.
		calendar.performItemClick(null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2313 23", intent.getStringExtra("match_extra_id") + " " + intent.getStringExtra("competition_extra"));

		// The recorded Intent is replayed on CountingMatch so its extras reach the counting
		// screen.
		final CountingMatch counting = Robolectric.buildActivity(CountingMatch.class, intent).setup().get();
		match = counting;
		final ViewGroup live = (ViewGroup) find(R.id.linear_match_live);
		AppHost.settle(() -> live.getChildCount() == 1); // the remote match is shown
		// Before kick-off the score shows "- - -" and the status reads Pre-match.
		assertEquals("ATN | - - - | Pre-match | RCO", header());

		// Status < 7: two minutes later the match loads again, and so once every two minutes
		Loader<?> loader = match.getSupportLoaderManager().getLoader(98);
		// Baselines taken after the first load, so only later reloads are counted.
		final int refreshes = counting.refreshes;
		final int loads = counting.loads;
		// After two minutes of main-looper time, loader 98 is a new instance, so the reload
		// replaced it rather than reusing it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertNotSame(loader, match.getSupportLoaderManager().getLoader(98));
		AppHost.settle(() -> counting.loads > loads);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// Two refreshes in four minutes, one for each two-minute step.
		assertEquals(refreshes + 2, counting.refreshes);
	}

	@Test
	public void finishedMatchShowsStatsLineUpPlayerAndShares() {
		// Matchday 1 is synced directly, without the home screen, and its cache flag marks it
		// stored.
		PWLLoaderHelper.loadCalendar(app, new ServiceQueue(app), "23", "1"); // stores matchday 1
		AppHost.settle(() -> new Cache(app, "PWL_CACHE").getValue("23_CALENDAR", 0L) == 1L);
		ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class,
				new Intent(app, MatchActivity.class).putExtra("match_extra_id", "2301").putExtra("competition_extra", "23"));
		// Only create has run, so the header shows the stored row of 2301.
		match = controller.create().get();
		assertEquals("ATN | 2 - 1 | Full time | SLL", header()); // the stored row, before the remote load starts
		// The rest of the lifecycle starts the remote load.
		controller.start().postCreate(null).resume().visible();

		final ViewGroup live = (ViewGroup) find(R.id.linear_match_live);
		AppHost.settle(() -> live.getChildCount() == 1);
		assertEquals("6' Espinosa | 31' Espinosa", AppHost.texts(find(R.id.match_linear_goals_local)));
		assertEquals("59' Fuentes", AppHost.texts(find(R.id.match_linear_goals_visitor)));
		assertEquals("48 - 52 | 0 - 1", text(R.id.match_possesion) + " | " + text(R.id.match_yellow_card));
		// Corners are 3 and 5, with a label between them.
		assertTrue(AppHost.texts(find(R.id.match_statistics_corners)).matches("3 \\| .+ \\| 5"));
		// Narration newest first, an icon per entry
		CharSequence narration = ((TextView) live.getChildAt(0)).getText();
		assertTrue(narration.toString().startsWith("\n 90' 0''\nMatch ends, Atlético Norte 2, Sporting Llano 1.\n"));
		// Ten narration entries, each with one IconMarginSpan.
		assertEquals(10, ((Spanned) narration).getSpans(0, narration.length(), IconMarginSpan.class).length);

		ViewGroup lineUp = (ViewGroup) find(R.id.lineupView);
		// Line-up text begins with each team's short name and formation in brackets, then the
		// players.
		assertTrue(AppHost.texts(lineUp).startsWith("ATN (111) | Barral | Campos | Espinosa | Serrano | SLL (111)"));
		((ViewGroup) lineUp.getChildAt(0)).getChildAt(3).performClick(); // Espinosa
		// Tapping a player flips to child 3, the player page, showing name and goals.
		assertEquals(3, ((ViewFlipper) find(R.id.ViewFlipper01)).getDisplayedChild());
		assertEquals("Espinosa 2 - 2", text(R.id.match_player_name) + " " + text(R.id.match_player_goals));

		find(R.id.match_share).performClick();
		Intent share = shadowOf(match).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The Intent tags the share as a match share.
		assertEquals("share_match", share.getStringExtra("share_google_analytics_type_extra"));

		// Full time: no reload is armed
		Loader<?> loader = match.getSupportLoaderManager().getLoader(98);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// At Full time, loader 98 is still the same instance three minutes later.
		assertSame(loader, match.getSupportLoaderManager().getLoader(98));
	}

	/** Local team, score, status and visitor team. */
	private String header() {
		// The parent of the local-team view holds the whole header row, read as one joined string.
		return AppHost.texts((View) find(R.id.match_team_local).getParent());
	}

	private View find(int id) {
		return match.getWindow().getDecorView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}
}
