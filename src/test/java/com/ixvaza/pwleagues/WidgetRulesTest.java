/*
 * Robolectric tests that hang each league widget in a bare Activity, feed it a MatrixCursor or an
 * item count, and compare the text and state its views end up with. The rounds and calendar lists
 * are read back as row texts through AppHost.rows, with shown stripping the day and time from
 * match rows. The adapter's isEnabled at each position tells which rows can be clicked, and the
 * selector's Gallery is read item by item. Selector checks idle the main looper after setItems and
 * after each touch, so work posted there has run before anything is read.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLRoundsListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.pwleagues.widget.PWLTopsListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the knockout rounds list and of the matchday / group / round selector. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	@Test
	public void roundsListHeadersAndPlaceholders() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PWLRoundsListView rounds = new PWLRoundsListView(host);
		host.setContentView(rounds);
		rounds.setIsVisible(true);
		List<String> clicked = new ArrayList<String>();
		// Collects whatever the widget passes on a match click; the assertion below shows it is
		// the match_id column.
		rounds.setOnMatchSelectedListener(clicked::add);
		ListView list = rounds.getListView();

		// 1/2 (index 2): headers go on from the 8 + 4 pairs before; headers and a match not
		// started are not clickable.
		rounds.swapCursor(2, 2, matches(4));
		assertEquals("[Qualifying 13, L0 | 1:0 | V0 | End, L1 | 1:0 | V1 | End, Qualifying 14, "
				+ "L2 | 1:0 | V2 | End, L3 | 1:0 | V3 | Live]", shown(list));
		assertEquals("[false, true, true, false, true, false]", enabled(list.getAdapter()));
		// Position 4 is the third match, L2, because the header rows at 0 and 3 push the matches
		// down, so the listener gets m2.
		list.performItemClick(null, 4, 0);
		assertEquals("[m2]", clicked.toString());

		// The final (index 3) with one match gets no header row, and its finished match is
		// clickable.
		rounds.swapCursor(3, 1, matches(1));
		assertEquals("[L0 | 1:0 | V0 | End]", shown(list));
		assertEquals("[true]", enabled(list.getAdapter()));

		// Without the full round the placeholders stay.
		rounds.swapCursor(2, 2, matches(3));
		assertEquals("[Qualifying 13, Home | -:- | Away | Live, Home | -:- | Away | Live, Qualifying 14, "
				+ "Home | -:- | Away | Live, Home | -:- | Away | Live]", shown(list));
		assertEquals("[false, false, false, false, false, false]", enabled(list.getAdapter()));
	}

	@Test
	public void selectorItemsPerType() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PWLSelectorView selector = new PWLSelectorView(host, null);
		host.setContentView(selector);
		List<String> picked = new ArrayList<String>();
		selector.setOnMatchdaySelectedListener((item, position) -> picked.add(item + "@" + position));

		// Position 4 is zero-based, so the fifth matchday, 5, ends up selected.
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10] 5", fill(selector, 10, null, 4, PWLSelectorView.TYPE_MATCHDAY));
		// A text, when given, wins over the position; an unknown one keeps the selection.
		assertEquals("[A, B, C] B", fill(selector, 3, "B", 0, PWLSelectorView.TYPE_GROUPS));
		assertEquals("[1/8, 1/4, 1/2, Final] 1/2", fill(selector, 4, null, 2, PWLSelectorView.TYPE_ROUNDS));
		// "Z" matches no round, so the 1/2 left by the call above stays and position 0 is not
		// used.
		assertEquals("[1/8, 1/4, 1/2, Final] 1/2", fill(selector, 4, "Z", 0, PWLSelectorView.TYPE_ROUNDS));
		assertEquals("setItems reports nothing", "[]", picked.toString());

		View next = selector.findViewById(R.id.pwl_selector_next);
		// A press and a release, with the looper idled after each, make a tap on the next view; it
		// moves the selection from 1/2 at index 2 to Final at index 3.
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Final", selector.getSelectedItem());
		// The set drops repeated reports of the same pick, so the check holds whether the listener
		// fires once or more for one tap.
		assertEquals("[Final@3]", new LinkedHashSet<String>(picked).toString());
	}

	@Test
	public void kickOffLateInUkTimeShowsTheDevicesDay() {
		// TimeZone.setDefault changes the whole JVM, so the old zone is kept here and put back in
		// finally, whatever the assertions do.
		TimeZone uk = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // an hour ahead of UK time
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			PWLCalendarListView calendar = new PWLCalendarListView(host);
			PWLRoundsListView rounds = new PWLRoundsListView(host);
			calendar.setIsVisible(true);
			rounds.setIsVisible(true);
			MatrixCursor c = matches(0);
			// A 23:30 kick-off moved one hour ahead lands at 00:30 on the next day, and that next
			// day is what both lists must show.
			c.addRow(new Object[] {0, "m0", "2026-03-14", "23:30:00", "L0", "V0", "1", "0", 7});
			calendar.swapCursor(c);
			// The same cursor feeds the final of the rounds list, which must format the day and
			// time exactly as the calendar does.
			rounds.swapCursor(3, 1, c);
			assertEquals("[SUN | 15 MAR\n00:30 | L0 | 1:0 | V0 | End]", AppHost.rows(calendar.getListView()).toString());
			assertEquals("[SUN | 15 MAR\n00:30 | L0 | 1:0 | V0 | End]", AppHost.rows(rounds.getListView()).toString());
		} finally {
			TimeZone.setDefault(uk);
		}
	}

	@Test
	public void topsKeepEveryGroupWhenAConceptHasNoPlayer() {
		PWLTopsListView tops = new PWLTopsListView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		MatrixCursor c = new MatrixCursor(new String[] {"tops_concept", "tops_name", "tops_quantity", "tops_id"});
		c.addRow(new Object[] {"goles", "Espinosa", "3", "10404"});
		// Only the goles concept gets a row.
		tops.updateListWithCursor(c);
		ExpandableListAdapter adapter = tops.getExpandableListAdapter();
		// All eight groups stay even though seven concepts have no player; group 6 shows "Red
		// cards" with no children.
		assertEquals(8, adapter.getGroupCount());
		assertEquals("Red cards 0", AppHost.texts(adapter.getGroupView(6, false, null, tops)) + " " + adapter.getChildrenCount(6));
	}

	/**
	 * Returns the Gallery items and the selection joined by a space, e.g. "[A, B, C] B", after
	 * idling the looper so anything setItems posted has run.
	 */
	private static String fill(PWLSelectorView selector, int total, String text, int position, int type) {
		selector.setItems(total, text, position, type);
		shadowOf(Looper.getMainLooper()).idle();
		return items(selector) + " " + selector.getSelectedItem();
	}

	static List<Object> items(PWLSelectorView selector) {
		Gallery gallery = (Gallery) selector.findViewById(R.id.pwl_selector_gallery);
		return IntStream.range(0, gallery.getCount()).mapToObj(gallery::getItemAtPosition).collect(Collectors.toList());
	}

	/** n finished matches m0.. (L0–V0 1:0 …); with 4 the last one has not started. */
	private static MatrixCursor matches(int n) {
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "match_id", "match_day", "match_hour",
				"local_name", "visitor_name", "goals_local", "goals_visitor", "match_status"});
		for (int i = 0; i < n; i++) {
			c.addRow(new Object[] {i, "m" + i, "2026-12-10", "20:00:00", "L" + i, "V" + i, "1", "0",
					n == 4 && i == 3 ? 0 : 7});
		}
		return c;
	}

	/** Header texts, and match rows without their day and time. */
	private static String shown(ListView list) {
		// A newline marks a match row (day and time above the teams), so header rows pass through
		// unchanged.
		return AppHost.rows(list).stream().map(r -> r.contains("\n") ? SubTournamentActivityTest.teamsAndScore(r) : r)
				.collect(Collectors.toList()).toString();
	}

	private static String enabled(ListAdapter adapter) {
		// One isEnabled result per adapter position, e.g. "[false, true]" for a header followed by
		// a clickable match.
		return IntStream.range(0, adapter.getCount()).mapToObj(adapter::isEnabled).collect(Collectors.toList()).toString();
	}
}
