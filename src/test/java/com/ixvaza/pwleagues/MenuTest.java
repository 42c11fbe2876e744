/*
 * Checks the side menu used by the home, sub-league, stats and settings screens under Robolectric.
 * The action bar's home button must open it. Each of its nine entries must hide it and start the
 * right screen, mail or dialog. Each screen must mark its own entry. The static helpers clickHome,
 * menu, click and screen do the lookups and taps for both tests.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.SettingsActivity;
import com.ixvaza.pwleagues.ui.activity.StatsActivity;
import com.ixvaza.pwleagues.ui.activity.SubLeagueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9: the side menu of the menu screens, opened from the action bar's home button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void homeButtonOpensTheMenuWhoseEntriesLeadOn() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView menu = menu(home);
		assertEquals("[Home, Statistics, Comparatives, Second league, Cup, More apps, Follow us, Contact, Share app]",
				AppHost.rows(menu).toString());
		// One slot per menu entry; null means the entry started no activity.
		Intent[] started = new Intent[9];
		for (int i = 0; i < started.length; i++) {
			// The menu is reopened before each entry, because every click hides it.
			clickHome(home);
			assertEquals(View.VISIBLE, menu.getVisibility());
			click(menu, i);
			assertEquals(View.GONE, menu.getVisibility());
			// Whatever entry is clicked, the home screen keeps Home marked.
			assertEquals("the mark stays on Home", 0, menu.getCheckedItemPosition());
			started[i] = shadowOf(home).getNextStartedActivity();
		}
		assertNull("already home", started[0]);
		assertEquals("StatsActivity", screen(started[1]));
		// Comparatives opens an interstitial screen with page id 2; the second league and cup
		// entries pass competitions 24 and 5.
		assertEquals("PWLInterstitialActivity 2", screen(started[2]) + " " + started[2].getIntExtra("extra_page_id", -1));
		assertEquals("SubLeagueActivity 24", screen(started[3]) + " " + started[3].getStringExtra("competition_extra"));
		assertEquals("SubTournamentActivity 5", screen(started[4]) + " " + started[4].getStringExtra("competition_extra"));
		assertEquals("MoreAppsActivity", screen(started[5]));
		// Contact starts a send Intent addressed to the app's mail, not a screen.
		assertEquals(Intent.ACTION_SEND, started[7].getAction());
		assertEquals("info@sports-apps.example", started[7].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("ShareActivity", screen(started[8]));

		assertNull("follow us is a dialog", started[6]);
		AlertDialog followUs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Follow us", AppHost.texts(followUs.findViewById(R.id.alertTitle)));
		assertEquals("[Facebook, Twitter]", AppHost.rows(followUs.getListView()).toString());
		// Position 1 of the dialog's list opens its link as the data of an Intent.
		followUs.getListView().performItemClick(null, 1, 1);
		assertEquals("http://sport.sports-apps.example/twitter", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void eachScreenMarksItsOwnEntry() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(menu(home), 3);
		SubLeagueActivity subLeague = Robolectric.buildActivity(SubLeagueActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The screen opened from entry 3 marks entry 3.
		assertEquals(3, menu(subLeague).getCheckedItemPosition());

		click(menu(subLeague), 1);
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class,
				shadowOf(subLeague).getNextStartedActivity()).setup().get();
		assertEquals(1, menu(stats).getCheckedItemPosition());
		click(menu(stats), 1);
		// Choosing the current screen's own entry starts nothing and leaves its mark.
		assertNull("no second stats screen", shadowOf(stats).getNextStartedActivity());
		assertEquals(1, menu(stats).getCheckedItemPosition());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(menu(settings), 4);
		// Settings has no entry of its own, so nothing is checked, even after a click.
		assertEquals("settings has no entry", ListView.INVALID_POSITION, menu(settings).getCheckedItemPosition());
	}

	static void clickHome(Activity activity) {
		View view = activity.getWindow().getDecorView().findViewById(android.R.id.home);
		// Walks up from the home icon to its first clickable ancestor, which takes the click.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static ListView menu(Activity activity) {
		return (ListView) activity.getWindow().getDecorView().findViewById(R.id.menu_list);
	}

	static void click(ListView list, int position) {
		// Builds the row view through the adapter, as a real tap would have one, and passes the
		// position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Simple name of the screen an Intent opens. */
	static String screen(Intent intent) {
		// Strips everything up to the last dot: com.ixvaza.pwleagues.ui.activity.StatsActivity
		// gives StatsActivity.
		return intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}
}
