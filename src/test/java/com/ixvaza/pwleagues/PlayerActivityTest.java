/*
 * Opens the player screen for player 10404 under Robolectric after two kinds of sync. After the
 * home screen's full init sync, the stored player row and team name show first, then the season
 * stats load. After a PLAYERS-only sync, no team row exists. Each test reads completion of its
 * sync from the PWL_CACHE flags.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.PlayerActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.util.PWLDateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a player's stored row and remote season stats. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by both tests to poll the per-competition sync flags.
	 */
	private final Cache cache = new Cache(app, "PWL_CACHE");

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void showsStoredRowAndSeasonStats() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup(); // its init sync stores players and teams
		AppHost.settle(() -> cache.getValue("23_INIT_DATA", 0L) == 1L);

		PlayerActivity player = open();
		String shown = AppHost.texts((View) player.getWindow().getDecorView().findViewById(R.id.player_name).getParent());
		// The birth date is formatted by PWLDateUtils itself, so the check does not depend on its
		// format.
		assertTrue(shown, shown.startsWith("Mario Dueñas | Team: Unión Valle | Number: 29 | Birth date: "
				+ PWLDateUtils.formatBirthdate("1992-01-11 00:00:00") + " | Height: 183 cm | Weight: 79 kg | Position: Forward"));

		final ViewGroup stats = (ViewGroup) player.getWindow().getDecorView().findViewById(R.id.player_stats);
		// Stats come from a remote load after the stored row, so the test waits for rows to
		// appear.
		AppHost.settle(() -> stats.getChildCount() > 0);
		String texts = AppHost.texts(stats);
		assertTrue(texts, texts.startsWith("Games played: 4 | Minutes played: 323 | Games as substitute: 0 | Goals: 6 | Assists: 1 |"));
		assertTrue(texts, texts.contains("| Red cards: 1 |"));
	}

	@Test
	public void withoutItsTeamRowThePlayerShowsTheTeamShortName() {
		// Only players are synced, so player 10404 has no team row to take the name from.
		Bundle data = new Bundle(); // players only, no ranking
		data.putString("competition_extra", "23");
		new ServiceQueue(app).send(Message.obtain(null, Type.PLAYERS.ordinal(), data));
		AppHost.settle(() -> cache.getValue("23_PLAYERS", 0L) == 1L);

		// The team falls back to its short name, UVA.
		assertEquals("Team: UVA", AppHost.texts(open().getWindow().getDecorView().findViewById(R.id.player_team)));
	}

	private PlayerActivity open() {
		return Robolectric.buildActivity(PlayerActivity.class,
				new Intent(app, PlayerActivity.class).putExtra("player_extra_id", "10404")).setup().get();
	}
}
