/*
 * Feeds hand-built JSON answers to the players, calendar, match stats and match info handlers,
 * then checks what they write to the content provider or return. The calendar answer is built by
 * match, whose missing status key makes a whole batch fail; players applies a one-player answer
 * for one competition. The handlers write through the test application's ContentResolver, and
 * stored columns are read back through SyncServiceTest.column.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchTeamStats;
import com.ixvaza.pwleagues.service.json.GetCalendarRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetMatchInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetMatchStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetPlayersRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor.PWLJsonException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON handlers' rules: malformed answers fail as PWLJsonException, status texts map to codes. */
@RunWith(RobolectricTestRunner.class)
public class JsonHandlersTest {
	/**
	 * Shared by every handler, so their writes and the reads below use the same provider.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final PWLUriHelper uris = new PWLUriHelper();

	/** A match of the calendar answer; a null status leaves out the key "estado". */
	private static String match(String id, String status) {
		// Only id and status vary: the scores are always 2 and 1, and the kick-off is fixed.
		return "{\"id\":\"" + id + "\",\"pw_symid_equipo_local\":\"ATN\",\"pw_symid_equipo_visitante\":\"SLL\","
				+ "\"marcador_local\":\"2\",\"marcador_visitante\":\"1\",\"pw_nombre_local\":\"N\","
				+ "\"pw_nombre_visitante\":\"L\",\"hora\":\"2026-01-01 17:00:00\""
				+ (status == null ? "" : ",\"estado\":\"" + status + "\"") + "}";
	}

	/** The players answer of one competition, with one player. */
	private void players(String competition, String id, String name) throws Exception {
		new GetPlayersRemoteJsonHandler(RuntimeEnvironment.getApplication(), uris, competition).parseAndApply("[{\"uID\":\""
				+ id + "\",\"Name\":\"" + name + "\",\"known_name\":null,\"equipo_id\":\"t\",\"equipo_pw_symid\":\"T\","
				+ "\"jersey_num\":\"1\",\"Position\":\"Defender\",\"birth_date\":\"1990-01-01 00:00:00\","
				+ "\"height\":\"180\",\"weight\":\"75\"}]", cr);
	}

	@Test
	public void playersAnswerReplacesOnlyItsCompetitionsPlayers() throws Exception {
		// Competition 24 is applied first and survives both competition-23 answers, while the
		// second 23 answer replaces 2301 with 2302.
		players("24", "2401", "Abad");
		players("23", "2301", "Bravo");
		players("23", "2302", "Cano");
		assertEquals(Arrays.asList("2401", "2302"), SyncServiceTest.column(uris.buildPlayersUri(), "player_id", null, null));
	}

	private GetCalendarRemoteJsonHandler calendar() {
		// A fresh handler per call, always for competition 23 and matchday 1.
		return new GetCalendarRemoteJsonHandler(RuntimeEnvironment.getApplication(), uris, "23", "1");
	}

	@Test
	public void malformedOrIncompleteAnswersThrowAndChangeNothing() throws Exception {
		// Stores 2301 first, so the failed batch can be seen to leave it in place.
		calendar().parseAndApply("[" + match("2301", "FullTime") + "]", cr);
		// The second match lacks its status: nothing of the batch is applied.
		assertThrows(PWLJsonException.class, () -> calendar().parseAndApply("[" + match("2302", "FullTime") + ","
				+ match("2303", null) + "]", cr));
		// 2302 came before the bad entry yet was not stored, and 2301 was not removed.
		assertEquals(Arrays.asList("2301"), SyncServiceTest.column(uris.buildMatchsUri(), "match_id", null, null));

		final String team = "{\"PlayerLineUp\":[],\"Stat\":{\"formation_used\":{\"total\":\"442\"}}}";
		// A TeamData array with a single team throws, so two entries are needed.
		assertThrows(PWLJsonException.class, () -> new GetMatchStatsRemoteJsonHandler()
				.parseAndGet("{\"MatchInfo\":{\"Matchtime\":\"90\"},\"TeamData\":[" + team + "]}"));
		// The same team twice parses.
		GetMatchStatsRemoteJsonHandler stats = new GetMatchStatsRemoteJsonHandler();
		stats.parseAndGet("{\"MatchInfo\":{\"Matchtime\":\"90\"},\"TeamData\":[" + team + "," + team + "]}");
		// The second TeamData entry fills the visitor side.
		assertEquals("442", ((Match) stats.getResult()).matchStatsVisitor.teamFormation);
	}

	@Test
	public void unknownStatusIsZeroInCalendarButTenInMatchInfo() throws Exception {
		calendar().parseAndApply("[" + match("2301", "FullTime") + "," + match("2302", "Suspended") + ","
				+ match("2303", "Second Half") + "]", cr);
		// 2301, 2302 and 2303 give 7, 0 and 3, from FullTime, the unknown Suspended and Second
		// Half.
		assertEquals(Arrays.asList("7", "0", "3"),
				SyncServiceTest.column(uris.buildMatchsUri(), "match_status", "match_id", null));

		// The handler fills the Match given by setMatch, so both team stats objects are created
		// before parsing.
		Match match = new Match();
		match.matchStatsLocal = new MatchTeamStats();
		match.matchStatsVisitor = new MatchTeamStats();
		GetMatchInfoRemoteJsonHandler info = new GetMatchInfoRemoteJsonHandler();
		info.setMatch(match);
		info.parseAndGet("{\"marcador_local\":\"2\",\"marcador_visitante\":\"1\",\"estado\":\"Suspended\","
				+ "\"goleadores_local\":[{\"name\":\"Espinosa\",\"Time\":\"6\"}],\"goleadores_visitante\":[],"
				+ "\"comentarios\":[]}");
		// The same unknown text Suspended gives 10 here, not 0.
		assertEquals(10, match.status);
		assertEquals("Espinosa", match.matchStatsLocal.goalEvents.get(0).name);
	}
}
