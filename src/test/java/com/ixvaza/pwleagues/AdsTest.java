/*
 * Checks the interstitial screen and the tab-screen banner under Robolectric for several ad
 * network settings. setUp starts the shared data server, and tearDown resets
 * PWLConfiguration.AD_NETWORK, the static setting the tests change, so one test's network does not
 * leak into the next. The helpers build an interstitial for a page id, find the banner view inside
 * the banner container, and drain the main looper so queued ad callbacks run before the
 * assertions.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.PWLInterstitialActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J10: the interstitial screen; J11: the banner of the tab screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		PWLConfiguration.AD_NETWORK = null;
	}

	@Test
	public void interstitialWithoutFillOpensItsPageAndCloses() {
		// With the default network the interstitial, once the looper runs, opens the page for its
		// id and finishes itself.
		PWLInterstitialActivity ad = interstitial(ActivityHelper.COMPARATIVES_ID).setup().get();
		idle();
		assertEquals("ComparativeActivity", MenuTest.screen(shadowOf(ad).getNextStartedActivity()));
		assertTrue(ad.isFinishing());
		// A later dismiss event must start nothing more.
		ad.onAdDismissScreen();
		assertNull("only the first event opens the page", shadowOf(ad).getNextStartedActivity());

		// Created and destroyed before the looper runs, so any pending ad result arrives after
		// destruction.
		ActivityController<PWLInterstitialActivity> early = interstitial(ActivityHelper.STATS_ID).create();
		early.destroy();
		idle();
		assertNull("closed before the ad answered", shadowOf(early.get()).getNextStartedActivity());

		// A page id that goTo(int) does not map opens nothing, yet the screen still finishes.
		PWLInterstitialActivity contact = interstitial(ActivityHelper.CONTACT_ID).setup().get();
		idle();
		assertNull("not a page of goTo(int)", shadowOf(contact).getNextStartedActivity());
		assertTrue(contact.isFinishing());

		// A SAS interstitial loads in its setup and shows itself; once received the page opens
		PWLConfiguration.AD_NETWORK = "MADVERTISE_DE";
		// Only create() runs and onAdReceived is called by hand, so the page opening follows the
		// receive event alone.
		PWLInterstitialActivity sas = interstitial(ActivityHelper.COMPARATIVES_ID).create().get();
		sas.onAdReceived();
		assertEquals("ComparativeActivity", MenuTest.screen(shadowOf(sas).getNextStartedActivity()));
	}

	@Test
	public void bannerFollowsTheAdNetwork() {
		// With no network set the banner holder has no ad view.
		assertEquals(0, banner(Robolectric.buildActivity(HomeActivity.class).setup().get()).getChildCount());
		for (String network : new String[] {"ADGAGE", "MADVERTISE_DE", "ADMOB"}) {
			PWLConfiguration.AD_NETWORK = network;
			ViewGroup banner = banner(Robolectric.buildActivity(HomeActivity.class).setup().get());
			idle();
			View ad = banner.getChildAt(0);
			assertEquals(1, banner.getChildCount());
			// The expected text is the ad view's class name and visibility: 0 is View.VISIBLE and
			// 8 is View.GONE, so every network but the last ends with its banner hidden after the
			// looper runs.
			assertEquals(network, network.equals("ADMOB") ? "AdView 0" : "SASBannerView 8",
					ad.getClass().getSimpleName() + " " + ad.getVisibility());
		}
	}

	@Test
	public void bannerIsKilledOnReloadAndDestroy() {
		PWLConfiguration.AD_NETWORK = "ADGAGE";
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
		// Only create() runs, so the banner exists before reloadBanner replaces it.
		View first = banner(controller.get()).getChildAt(0);
		controller.get().reloadBanner();
		View second = banner(controller.get()).getChildAt(0);
		// The first banner's holder has been detached, so its parent's parent is null.
		assertNull("the old banner is taken out", ((View) first.getParent()).getParent());
		controller.destroy();
		idle();
		// A killed SAS banner gets no load result, so nothing hides it.
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
	}

	private static ActivityController<PWLInterstitialActivity> interstitial(int pageId) {
		// extra_page_id carries the page the interstitial opens after its ad.
		return Robolectric.buildActivity(PWLInterstitialActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), PWLInterstitialActivity.class).putExtra("extra_page_id", pageId));
	}

	private static ViewGroup banner(HomeActivity home) {
		// The ad view sits inside the first child of banner_container, and tests read that child's
		// children.
		return (ViewGroup) ((ViewGroup) home.getWindow().getDecorView().findViewById(R.id.banner_container)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
