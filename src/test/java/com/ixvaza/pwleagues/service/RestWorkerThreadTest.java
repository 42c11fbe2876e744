/*
 * Robolectric tests that fill a RestWorkerThread's queue, call run() on the test thread, and then
 * check what reached the Probe activity, the PWL_CACHE preferences and the matches provider. setUp
 * starts AppHost's server before each test. The main looper is idled after run() so that posts to
 * the UI are delivered before they are counted.
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.ixvaza.pwleagues.AppHost;
import com.ixvaza.pwleagues.SyncServiceTest;
import com.ixvaza.pwleagues.SyncServiceTest.Probe;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The worker's queue rules and its error report. */
@RunWith(RobolectricTestRunner.class)
public class RestWorkerThreadTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void keepsNewestPerTypeDropsRequestsWithoutCompetitionAndReportsErrors() {
		// The Probe records every post the worker sends to the UI as "TYPE/competition:code" text.
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		PWLSyncService service = Robolectric.buildService(PWLSyncService.class).create().get();
		RestWorkerThread worker = new RestWorkerThread(new Cache(app, "PWL_CACHE"), UiQueue.getInstance(), service);

		worker.add(SyncServiceTest.message(Type.NEWS, "competition_extra", "23"));
		worker.add(SyncServiceTest.message(Type.RANKING, "competition_extra", "24"));
		worker.add(SyncServiceTest.message(Type.CALENDAR, "extra_matchday", "1"));
		// Its obj is the plain text "competition_extra=23" rather than a message built by
		// SyncServiceTest.message, and no TOPS post is expected from it.
		Message plain = Message.obtain(null, Type.TOPS.ordinal(), "competition_extra=23");
		worker.add(plain);
		// Replaces the queued NEWS of "23": only the newest of a Type runs.
		worker.add(SyncServiceTest.message(Type.NEWS, "competition_extra", "99"));
		worker.run();
		shadowOf(Looper.getMainLooper()).idle();

		// There are four posts: two for RANKING of 24 and two for NEWS of 99. The CALENDAR request
		// without competition_extra and the text-only TOPS request post nothing, and NEWS of 23
		// never runs.
		assertEquals(4, probe.posts.size());
		assertEquals(Arrays.asList("RANKING/24:0", "RANKING/24:1", "NEWS/99:0"), probe.posts.subList(0, 3));
		assertTrue(probe.posts.get(3), probe.posts.get(3).matches("NEWS/99:2:.*404.*"));
		SharedPreferences cache = app.getSharedPreferences("PWL_CACHE", 0);
		// 2 is the code of NEWS/99's last post, stored under "99_NEWS"; the replaced request for
		// 23 leaves no key.
		assertEquals(2L, cache.getLong("99_NEWS", -1));
		assertFalse(cache.contains("23_NEWS"));
		// With the queue drained, the worker reports stopping and the service has stopped itself.
		assertTrue(worker.isStopping());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void roundWithoutMatchdayLoadsTheCurrentKnockoutRound() {
		Application app = RuntimeEnvironment.getApplication();
		new CompetitionInfo(app, "5").setCurrentRound(3); // 1/4: round "4"
		PWLSyncService service = Robolectric.buildService(PWLSyncService.class).create().get();
		RestWorkerThread worker = new RestWorkerThread(new Cache(app, "PWL_CACHE"), UiQueue.getInstance(), service);
		worker.add(SyncServiceTest.message(Type.ROUND, "competition_extra", "5"));
		worker.run();
		// The query keeps only rows stored for competition 5 under matchday "4"; eight ids, 5013
		// to 5020, mean that the whole round was loaded from the saved current round alone, with
		// no matchday in the message.
		assertEquals(Arrays.asList("5013", "5014", "5015", "5016", "5017", "5018", "5019", "5020"), SyncServiceTest.column(
				new PWLUriHelper().buildMatchsUri(), "match_id", "match_id", "competition=? AND matchday=?", "5", "4"));
	}
}
