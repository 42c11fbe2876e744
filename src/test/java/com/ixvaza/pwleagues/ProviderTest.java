/*
 * Drives the league content provider only through the application's ContentResolver, building
 * match and team rows with small helpers and reading them back with SyncServiceTest.column. The
 * first test inserts matches, updates one by its match id, deletes by selection, runs a two-step
 * batch and checks both MIME types for every table. The second shows that a by-id URI narrows a
 * query to one row, that unknown paths and by-id deletes throw, and that a batch failing part-way
 * leaves the tables as they were and change notifications working.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: PWLProvider through the content resolver, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	/**
	 * Authority root for every URI here; it must match the authority given to applyBatch, and
	 * paths are built as BASE + table or BASE + table + "/" + id.
	 */
	private static final String BASE = "content://com.ixvaza.germanyleague/";
	/**
	 * Each name is checked below for both its directory and its single-item MIME type.
	 */
	private static final String[] TABLES = { "teams", "news", "players", "matchs", "livenow_goals", "tops" };

	/**
	 * The expectations that the first inserted row is ".../1" rely on the tables starting empty in
	 * each test.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/** The given columns, all set to value. */
	private static ContentValues filled(String value, String... columns) {
		// With no columns this returns empty values; callers put their own keys afterwards, which
		// overwrite any filled one.
		ContentValues v = new ContentValues();
		for (String column : columns) {
			v.put(column, value);
		}
		return v;
	}

	/**
	 * The remaining match columns all get "1" so an insert has a value for each of them; only the
	 * match id and status vary between rows.
	 */
	private static ContentValues match(String matchId, String status) {
		ContentValues v = filled("1", "competition", "matchday", "local_shortname", "visitor_shortname",
				"goals_local", "goals_visitor", "match_day", "match_hour");
		v.put("match_id", matchId);
		v.put("match_status", status);
		return v;
	}

	/**
	 * Counters are "0" and the name is derived from the short name, so "UVA" gives "UVA FC", which
	 * the batch check reads back.
	 */
	private static ContentValues team(String teamId, String shortname) {
		ContentValues v = filled("0", "competition", "team_position", "team_points", "team_p", "team_w", "team_d",
				"team_l", "team_gs", "team_ga", "team_gd");
		v.put("team_id", teamId);
		v.put("team_shortname", shortname);
		v.put("team_name", shortname + " FC");
		return v;
	}

	@Test
	public void queryInsertUpdateDeleteBatchAndTypes() throws Exception {
		Uri matchs = Uri.parse(BASE + "matchs");
		// The returned URI carries the new row's _id, so match 2301 comes back as matchs/1 rather
		// than matchs/2301.
		Uri first = cr.insert(matchs, match("2301", "0"));
		cr.insert(matchs, match("2302", "0"));
		assertEquals(BASE + "matchs/1", first.toString());
		assertEquals(Arrays.asList("2301", "2302"), SyncServiceTest.column(matchs, "match_id", "match_id", null));

		// matchs/<id> updates by match_id, not _id.
		ContentValues live = new ContentValues();
		live.put("match_status", "7");
		// For a matchs item URI the id is matched against match_id: 2302 hits one row, while 2
		// (the second row's _id) matches no match_id and updates nothing.
		assertEquals(1, cr.update(Uri.parse(BASE + "matchs/2302"), live, null, null));
		assertEquals(0, cr.update(Uri.parse(BASE + "matchs/2"), live, null, null));
		// Sorted by match_id, so 2301 keeps status "0" and only 2302 reads "7".
		assertEquals(Arrays.asList("0", "7"), SyncServiceTest.column(matchs, "match_status", "match_id", null));

		// Selection with bound arguments removes exactly the 2301 row, leaving one match.
		assertEquals(1, cr.delete(matchs, "match_id=?", new String[] { "2301" }));
		assertEquals(Arrays.asList("2302"), SyncServiceTest.column(matchs, "match_id", null, null));

		Uri teams = Uri.parse(BASE + "teams");
		// Operations run in list order: the unfiltered delete clears the matchs table, then the
		// team insert runs; results keep the same order.
		ContentProviderResult[] results = cr.applyBatch("com.ixvaza.germanyleague", new ArrayList<ContentProviderOperation>(
				Arrays.asList(ContentProviderOperation.newDelete(matchs).build(),
						ContentProviderOperation.newInsert(teams).withValues(team("104", "UVA")).build())));
		// The insert's result holds a URI, and teams was empty, so the new row is teams/1.
		assertEquals(BASE + "teams/1", results[1].uri.toString());
		// The delete's result holds a count; only match 2302 was left, so it is 1.
		assertEquals(1, results[0].count.intValue());
		assertEquals(Arrays.asList("UVA FC"), SyncServiceTest.column(teams, "team_name", null, null));

		for (String table : TABLES) {
			assertEquals("vnd.android.cursor.dir/com.ixvaza.germanyleague." + table,
					cr.getType(Uri.parse(BASE + table)));
			assertEquals("vnd.android.cursor.item/com.ixvaza.germanyleague." + table,
					cr.getType(Uri.parse(BASE + table + "/3")));
		}
	}

	@Test
	public void byIdNarrowsUnknownUriThrowsFailedBatchRollsBack() throws Exception {
		Uri teams = Uri.parse(BASE + "teams");
		cr.insert(teams, team("101", "ATN"));
		// Second row in an empty table, so this URI ends in /2.
		Uri second = cr.insert(teams, team("102", "RCO"));
		// Querying the item URI returns only that team, not ATN.
		assertEquals(Arrays.asList("RCO"), SyncServiceTest.column(second, "team_shortname", null, null));

		final Uri unknown = Uri.parse(BASE + "stadiums");
		// A path the provider does not know throws for query and insert alike.
		assertThrows(UnsupportedOperationException.class, () -> cr.query(unknown, null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> cr.insert(unknown, new ContentValues()));
		// Even a known table rejects delete on an item URI.
		assertThrows(UnsupportedOperationException.class, () -> cr.delete(second, null, null));

		// The second insert misses NOT NULL columns: the delete and first insert are undone too.
		final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(Arrays.asList(
				ContentProviderOperation.newDelete(teams).build(),
				ContentProviderOperation.newInsert(teams).withValues(team("103", "DSI")).build(),
				ContentProviderOperation.newInsert(teams).withValue("competition", "23").build()));
		// The SQLException from the third operation propagates out of applyBatch.
		assertThrows(SQLException.class, () -> cr.applyBatch("com.ixvaza.germanyleague", batch));
		// Neither the delete nor the DSI insert survived: the two original teams are still there.
		assertEquals(Arrays.asList("ATN", "RCO"), SyncServiceTest.column(teams, "team_shortname", null, null));
		// Change notifications are back on after the failed batch.
		shadowOf(cr).getNotifiedUris().clear();
		// Cleared just before, so the first notified URI comes from this insert and is the teams
		// directory URI.
		cr.insert(teams, team("104", "UVA"));
		assertEquals(teams, shadowOf(cr).getNotifiedUris().get(0).uri);
	}
}
