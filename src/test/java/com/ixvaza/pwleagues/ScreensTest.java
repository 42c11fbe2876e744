/*
 * Starts the data server, builds HomeActivity and calls the menu actions of an ActivityHelper
 * bound to it, then opens each started screen through Robolectric to check what it shows. The
 * share screen wraps a text/plain send intent in a chooser, logs a tracking hit and finishes;
 * about shows a dialog; settings, comparatives and more apps open as titled screens. open()
 * consumes the next intent started from the given activity, so it must follow the helper call that
 * started it.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.ComparativeActivity;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MoreAppsActivity;
import com.ixvaza.pwleagues.ui.activity.SettingsActivity;
import com.ixvaza.pwleagues.ui.activity.ShareActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J12: share; J13: about and settings; J14: comparatives and more apps. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Rebuilt before every test; the helper is bound to it, so the intents that helper starts are
	 * recorded on this activity.
	 */
	private HomeActivity mHome;
	private ActivityHelper mHelper;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mHelper = ActivityHelper.createInstance(mHome);
	}

	@Test
	public void shareSendsTheTextWithItsLinkTracksAndCloses() {
		// Menu entry 8 is expected to start ShareActivity, which open() verifies by class name.
		mHelper.goTo(PWLConfiguration.MENU[8], 8);
		ShareActivity share = open(ShareActivity.class, mHome);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real send intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Action and MIME type are joined so one assertion covers both.
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		// The shared text names the app followed by its link, and the link appears only once.
		assertEquals("link once", "Follow the league with German League: http://sport.sports-apps.example/index.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The share screen ends itself right after starting the chooser.
		assertTrue(share.isFinishing());
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4-standin");
		// The newest entry under this log tag is the hit this share produced; its category, action
		// and label parameters are checked.
		String hit = hits.get(hits.size() - 1).msg;
		assertTrue(hit, hit.contains("&ec=social") && hit.contains("&ea=share") && hit.contains("&el=shareapp"));

		// With explicit text, link and label, the shared text is the text and the link joined by a
		// single space.
		mHelper.goShare("ATN 2-1 SLL", "http://sport.sports-apps.example/match/2301", "share_match");
		send = shadowOf(open(ShareActivity.class, mHome)).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ATN 2-1 SLL http://sport.sports-apps.example/match/2301", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsItsDialogAndSettingsOpens() {
		assertTrue(mHelper.goAbout());
		Dialog about = ShadowDialog.getLatestDialog();
		// Title and message are read from the dialog's own views, joined with " | ".
		assertEquals("About | " + mHome.getString(R.string.about_message),
				AppHost.texts(about.findViewById(R.id.alertTitle)) + " | " + AppHost.texts(about.findViewById(R.id.message)));
		mHelper.goSettings();
		assertEquals("Settings", title(open(SettingsActivity.class, mHome)));
	}

	@Test
	public void comparativesAndMoreAppsOpenAsMenuScreens() {
		assertTrue(mHelper.goComparative());
		ComparativeActivity comparative = open(ComparativeActivity.class, mHome);
		assertEquals("Comparatives", title(comparative));
		ActivityHelper there = ActivityHelper.createInstance(comparative);
		// From the comparatives screen itself the same action returns false.
		assertFalse(there.goComparative());
		there.goComparativeWithInterstitial(ActivityHelper.COMPARATIVES_ID);
		// The interstitial variant with the comparatives id also starts nothing there.
		assertNull("no second comparative screen", shadowOf(comparative).getNextStartedActivity());

		assertTrue(mHelper.goMoreapps());
		assertEquals("More apps", title(open(MoreAppsActivity.class, mHome)));
	}

	/** Builds the screen the activity started last, checking it is a cls. */
	private static <T extends Activity> T open(Class<T> cls, Activity from) {
		// Robolectric returns null when nothing was started, so getComponent fails at once instead
		// of building the wrong screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent so it gets the same extras it would in the
		// app.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String title(Activity screen) {
		// Titles live in the screen_title view of the decor view.
		return AppHost.texts(screen.getWindow().getDecorView().findViewById(R.id.screen_title));
	}
}
