/*
 * Sends one page, one UI event, one exception and one social hit through GoogleAnalyticsHelper and
 * checks the logged hit strings, in order, for their parameters. Each hit is matched by
 * substrings, so extra parameters or a different order inside a hit still pass.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J19: the hits of GoogleAnalyticsHelper reach the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void pageEventExceptionAndSocialHitsAreSent() {
		Application app = RuntimeEnvironment.getApplication();
		GoogleAnalyticsHelper.trackPage(app, "Calendar");
		GoogleAnalyticsHelper.trackUIEvent(app, "match", "calendar", 2301);
		GoogleAnalyticsHelper.trackException(app, "JSONException: no value");
		GoogleAnalyticsHelper.trackSocial(app, "Twitter", "follow");
		// Each hit is one log line under this tag, so the four calls must give exactly four
		// entries.
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4-standin");
		assertEquals(4, hits.size());
		assertHit(hits.get(0).msg, "&t=screenview", "screen=Calendar");
		// The page stays the screen of the later hits.
		assertHit(hits.get(1).msg, "&t=event", "&ec=ui_action", "&ea=match", "&el=calendar", "&ev=2301", "screen=Calendar");
		assertHit(hits.get(2).msg, "&t=exception", "&exd=JSONException: no value", "&exf=0", "screen=Calendar");
		// The social hit is an event with the network as label and value 0; its screen is not
		// checked.
		assertHit(hits.get(3).msg, "&t=event", "&ec=social", "&ea=follow", "&el=Twitter", "&ev=0");
	}

	private static void assertHit(String hit, String... parts) {
		for (String part : parts) {
			// The failure message names the whole hit and the missing part.
			assertTrue(hit + " lacks " + part, hit.contains(part));
		}
	}
}
