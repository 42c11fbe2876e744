/*
 * Starts the data server, builds HomeActivity and prints its title, tab labels and the rows of the
 * calendar and then the standings list. Each list is printed only after AppHost.settle sees it has
 * rows, and the standings wait comes after switching to tab 1.
 */
package com.ixvaza.pwleagues;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.widget.PWLListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the data server, opens the launcher activity with
 * Robolectric as its host and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		// Both lists are looked up in the decor view before any tab switch; the standings list is
		// found while its tab is hidden.
		final ListView calendar = ((PWLListView) screen.findViewById(R.id.cal_calendar)).getListView();
		final ListView standings = ((PWLListView) screen.findViewById(R.id.standings_listView)).getListView();
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		StringBuilder out = new StringBuilder("\n=== ").append(home.getTitle()).append(" ===\n");
		out.append("tabs: ").append(AppHost.texts(tabs.getTabWidget())).append('\n');

		// Waits until the calendar's adapter has at least one row, so the print is never empty
		// because data had not arrived yet.
		AppHost.settle(() -> calendar.getAdapter().getCount() > 0);
		print(out, "calendar", calendar);
		tabs.setCurrentTab(1);
		AppHost.settle(() -> standings.getAdapter().getCount() > 0);
		print(out, "standings", standings);
		System.out.println(out);
	}

	private static void print(StringBuilder out, String name, ListView list) {
		out.append("-- ").append(name).append(" --\n");
		for (String row : AppHost.rows(list)) {
			// Newlines inside a row become spaces so each row prints on one line.
			out.append(row.replace('\n', ' ')).append('\n');
		}
	}
}
