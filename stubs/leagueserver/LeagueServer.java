// Stand-in for the league data server the app calls (PWLUrlHelper's URLs under /pwl/); the real
// server cannot be had. It answers every URL from a league data file (league.json next to this
// file) and does the work a data server does: picks the matches of a matchday, group or round,
// computes tables, match stat lines, tops, player season stats and the competition info.
package leagueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data file holds teams with their players, matches (matchday, group or knockout round and
 * leg, kick-off relative to today in UK time, status text, goal and card events, a few narration
 * lines, sparse per-player numbers) and news. Everything else is computed per request, so the
 * answers always agree with each other and "today" stays today.
 */
public class LeagueServer {

	/**
	 * Serves league data as JSON over HTTP on the loopback interface. start reads the data file
	 * once and builds the model: Competition objects holding their Team, Player and Match objects.
	 * It then serves /pwl/ from a pool of four daemon threads. Each request goes through handle
	 * and answer, which pick a Competition or Match method; that method computes the reply from
	 * the model, which is only read after the constructor. Per-player Line objects from
	 * Match.lines are summed by Competition.season for tops and player stats. A bad path gives
	 * 404, a method other than GET or HEAD gives 405, and a JSON or runtime failure gives 500,
	 * each with an {"error": ...} body.
	 */
	private static final String TAG = "LeagueServer";
	private static final ZoneId UK = ZoneId.of("Europe/London");
	/**
	 * The only status counted as finished. Tables, season totals, the current matchday and the
	 * "Match ends" narration line consider only matches with this exact status.
	 */
	private static final String FINISHED = "FullTime";
	/**
	 * A status in this list, including a single space, means not started: the score shows "-" and
	 * every player line stays at zero. Any other status, even an unknown one, counts as started.
	 */
	private static final List<String> NOT_STARTED = Arrays.asList("PreMatch", "Postponed", " ");
	/** Statuses at which the first half is over. */
	private static final List<String> AFTER_FIRST_HALF = Arrays.asList("HalfTime", "SecondHalf",
			"ExtraFirstHalf", "ExtraSecondHalf", "ShootOut", FINISHED);
	/**
	 * Written word for word as keys of the player season answer, spaces and parentheses included.
	 */
	private static final String PASSES_KEY = "Total Successful Passes ( Excl Crosses and Corners )";
	private static final String BAD_PASSES_KEY = "Total Unsuccessful Passes ( Excl Crosses and Corners )";
	/** The tops concepts and the Line field each adds up. */
	private static final String[] TOPS = { "goles", "asistencias", "pases", "recuperaciones",
			"amarillas", "rojas", "paradas", "faltas" };
	/**
	 * Each tops concept lists at most this many players.
	 */
	private static final int TOPS_SIZE = 10;

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Map<String, Competition> mCompetitions;
	/**
	 * One value shared by every competition's info, because the roster text it is hashed from
	 * covers the players of all competitions.
	 */
	private final String mPlayersVersion;
	private final String mPublishNetwork;

	/**
	 * The model is fully built here and only read afterwards, so the pool threads share it without
	 * locking.
	 */
	private LeagueServer(HttpServer server, ExecutorService executor, JSONObject data) throws JSONException {
		mServer = server;
		mExecutor = executor;
		mCompetitions = new LinkedHashMap<String, Competition>();
		JSONObject comps = data.getJSONObject("competitions");
		JSONArray ids = comps.names();
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getString(i);
			mCompetitions.put(id, new Competition(id, comps.getJSONObject(id)));
		}
		// Appends id, name, team id and number of every player. Changing any of these in the data
		// file usually changes the hash and so the version.
		StringBuilder rosters = new StringBuilder();
		for (Competition c : mCompetitions.values())
			for (Team t : c.teams.values())
				for (Player p : t.players)
					rosters.append(p.id).append(p.name).append(p.team.id).append(p.number).append(';');
		// A "version_jugadores" value in the data file takes precedence over the computed hash.
		mPlayersVersion = data.optString("version_jugadores", Integer.toHexString(rosters.toString().hashCode()));
		// Missing "publishNetwork" gives an empty string in the banner answer.
		mPublishNetwork = data.optString("publishNetwork", "");
	}

	/**
	 * Reads the data file and serves it on localhost:port (0 picks a free port) under /pwl/.
	 */
	public static LeagueServer start(int port, File dataFile) throws IOException {
		JSONObject data;
		try {
			// The whole file is read and parsed before any socket is opened.
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			// Parse errors are rethrown as IOException, so a caller of start handles a single
			// exception type for unreadable and malformed files.
			throw new IOException("Bad league data file " + dataFile + ": " + e.getMessage(), e);
		}
		// Binds to the loopback address only. A backlog of 0 lets the system choose the queue
		// length, and port 0 picks a free port, which getPort reports.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The worker threads are daemons, so they never keep the JVM alive by themselves; main
		// waits on a latch instead.
		ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
		final LeagueServer leagueServer;
		try {
			leagueServer = new LeagueServer(server, executor, data);
		} catch (JSONException | IllegalArgumentException e) {
			executor.shutdownNow();
			throw new IOException("Bad league data file " + dataFile + ": " + e.getMessage(), e);
		}
		// The context is registered before start, so no request can reach the server without a
		// handler. The "/pwl/" prefix lets handle strip the first five characters of every path.
		server.createContext("/pwl/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				leagueServer.handle(exchange);
			}
		});
		server.setExecutor(executor);
		server.start();
		return leagueServer;
	}

	public int getPort() {
		// After start with port 0, this is the port actually bound.
		return mServer.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 closes the listener without waiting for exchanges in progress; shutdownNow
		// then interrupts any worker still running.
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** Args: data file (default stubs/leagueserver/league.json), port (default 8642). */
	public static void main(String[] args) throws Exception {
		File dataFile = new File(args.length > 0 ? args[0] : "stubs/leagueserver/league.json");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		final LeagueServer server = start(port, dataFile);
		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
				stopped.countDown();
			}
		});
		System.out.println(TAG + ": serving " + dataFile + " on http://localhost:" + server.getPort() + "/pwl/");
		stopped.await();
	}

	// ---------------------------------------------------------------- HTTP

	private static class NotFound extends Exception {
		private static final long serialVersionUID = 1L;

		NotFound(String message) {
			super(message);
		}
	}

	/**
	 * The body is computed for HEAD as well, so HEAD returns the same status code a GET of that
	 * path would.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			String method = exchange.getRequestMethod();
			if (!"GET".equals(method) && !"HEAD".equals(method)) {
				code = 405;
				body = error("method not allowed");
			} else {
				// split with limit -1 keeps trailing empty segments, so "/pwl/info/liga/" gives
				// three segments, "info", "liga" and "", matches no route and answers 404 rather
				// than the info.
				String path = exchange.getRequestURI().getPath().substring("/pwl/".length());
				body = answer(path.split("/", -1));
			}
		} catch (NotFound e) {
			code = 404;
			body = error(e.getMessage());
		} catch (JSONException | RuntimeException e) {
			code = 500;
			body = error(String.valueOf(e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		// A length of -1 tells HttpServer that no body follows, which is what a HEAD response
		// needs.
		exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		if (!head)
			out.write(bytes);
		// Closing the body stream completes the exchange even when nothing was written.
		out.close();
	}

	/**
	 * JSONObject.put declares a checked JSONException, so the catch falls back to an empty object
	 * rather than throwing from an error path.
	 */
	private static String error(String message) {
		try {
			return new JSONObject().put("error", message).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** Routes the path segments after /pwl/ to the answer (the URLs that PWLUrlHelper builds). */
	private String answer(String[] p) throws NotFound, JSONException {
		int n = p.length;
		if (n == 1 && p[0].equals("banner"))
			return new JSONObject().put("publishNetwork", mPublishNetwork).toString();
		// lastleague/... asks the same questions of the (sub-)league
		if (n >= 1 && p[0].equals("lastleague")) {
			// Only three shapes are forwarded: lastleague/info/X, lastleague/ranking/X and
			// lastleague/matchs/X/N. Dropping the first segment turns them into the ordinary
			// routes for the same competition.
			if (n == 3 && (p[1].equals("info") || p[1].equals("ranking")) || n == 4 && p[1].equals("matchs"))
				return answer(Arrays.copyOfRange(p, 1, n));
			throw new NotFound("unknown path");
		}
		// Every remaining route names the competition in the second segment.
		if (n < 2)
			throw new NotFound("unknown path");
		Competition c = mCompetitions.get(p[1]);
		if (c == null)
			throw new NotFound("unknown competition " + p[1]);
		String what = p[0];
		if (n == 2 && what.equals("info"))
			return c.info().toString();
		if (n == 3 && what.equals("matchs"))
			return c.matchList(c.matchesOfMatchday(p[2])).toString();
		if (n == 4 && what.equals("group") && p[3].equals("matchs"))
			return c.matchList(c.matchesOfGroup(p[2])).toString();
		if (n == 4 && what.equals("group") && p[3].equals("ranking"))
			return c.table(c.groupTeams(p[2]), p[2]).toString();
		if (n == 3 && what.equals("round"))
			return c.matchList(c.matchesOfRound(p[2])).toString();
		if (n == 2 && what.equals("ranking"))
			return c.table(new ArrayList<Team>(c.teams.values()), null).toString();
		if (n == 2 && what.equals("players"))
			return c.players().toString();
		if (n == 2 && what.equals("news"))
			return c.news().toString();
		if (n == 2 && what.equals("tops"))
			return c.tops().toString();
		if (n == 3 && what.equals("match"))
			return c.match(p[2]).info().toString();
		if (n == 4 && what.equals("match") && p[3].equals("stats"))
			return c.match(p[2]).stats().toString();
		if (n == 4 && what.equals("player") && p[3].equals("stats"))
			return c.playerSeason(c.player(p[2])).toString();
		throw new NotFound("unknown path");
	}

	/** "yyyy-MM-dd HH:mm:ss" in UK time, day days after today's UK date. */
	private static String ukDate(int day, String time) {
		return LocalDate.now(UK).plusDays(day).toString() + " " + time;
	}

	// ---------------------------------------------------------------- model

	private static class Team {
		String id, name, shortName;
		List<Player> players = new ArrayList<Player>();
	}

	/**
	 * team is set while the roster is read, so every Player points back to the Team whose list
	 * holds it.
	 */
	private static class Player {
		String id, name, known, position, born;
		int number, height, weight;
		Team team;
	}

	/** A goal, card (or other) event of a match. */
	private static class Event {
		String type, how;
		int minute, second;
		Player player, assist;
		boolean outside, penalty;
	}

	/** One row of a table. */
	private static class Row {
		Team team;
		int played, won, drawn, lost, goalsFor, goalsAgainst;

		/**
		 * Three per win and one per draw: 2 wins, 1 draw and 1 loss give 7.
		 */
		int points() {
			return 3 * won + drawn;
		}
	}

	/** One player's numbers in one match (or, added up, over a season). */
	private static class Line {
		Player player;
		int matches, mins, yellow, red, goals, conceded, assists, offsides, saves, shots, passes,
				badPasses, recoveries, turnovers, fouls, fouled, contests, badContests;
		int rightFoot, leftFoot, head, outside, inside, penalty;

		void add(Line o) {
			// Counts an appearance only when minutes are above zero. Lines of a match that has not
			// started have 0 minutes, so the match is not counted; in a started match every roster
			// player has minutes and counts.
			matches += o.mins > 0 ? 1 : 0;
			mins += o.mins; yellow += o.yellow; red += o.red; goals += o.goals; conceded += o.conceded;
			assists += o.assists; offsides += o.offsides; saves += o.saves; shots += o.shots;
			passes += o.passes; badPasses += o.badPasses; recoveries += o.recoveries;
			turnovers += o.turnovers; fouls += o.fouls; fouled += o.fouled; contests += o.contests;
			badContests += o.badContests; rightFoot += o.rightFoot; leftFoot += o.leftFoot;
			head += o.head; outside += o.outside; inside += o.inside; penalty += o.penalty;
		}

		/** The quantity of a tops concept. */
		int top(String concept) {
			switch (concept) {
			case "goles": return goals;
			case "asistencias": return assists;
			case "pases": return passes;
			case "recuperaciones": return recoveries;
			case "amarillas": return yellow;
			case "rojas": return red;
			case "paradas": return saves;
			default: return fouls;
			}
		}
	}

	/**
	 * An inner class so that info can read the server's shared mPlayersVersion.
	 */
	private class Competition {
		final String id, name, teamsVersion;
		final Map<String, Team> teams = new LinkedHashMap<String, Team>();
		final Map<String, Player> players = new LinkedHashMap<String, Player>();
		final List<Match> matches = new ArrayList<Match>();
		final Map<String, List<Team>> groups = new LinkedHashMap<String, List<Team>>();
		final List<String> rounds = new ArrayList<String>();
		final int groupMatchdays;
		final JSONArray newsData;

		/**
		 * Order matters here. Teams and players must exist before groups and matches look them up,
		 * and rounds must be read before matches, because Match derives a knockout matchday from
		 * the round's index.
		 */
		Competition(String id, JSONObject c) throws JSONException {
			this.id = id;
			name = c.getString("nombre");
			StringBuilder teamsText = new StringBuilder();
			JSONArray ts = c.getJSONArray("teams");
			for (int i = 0; i < ts.length(); i++) {
				JSONObject t = ts.getJSONObject(i);
				Team team = new Team();
				team.id = t.getString("id");
				team.name = t.getString("name");
				team.shortName = t.getString("short");
				teamsText.append(team.id).append(team.name).append(team.shortName).append(';');
				JSONArray ps = t.getJSONArray("players");
				for (int j = 0; j < ps.length(); j++) {
					JSONObject pj = ps.getJSONObject(j);
					Player p = new Player();
					p.id = pj.getString("id");
					p.name = pj.getString("name");
					p.known = pj.optString("known", p.name);
					p.position = pj.getString("pos");
					p.number = pj.getInt("num");
					p.born = pj.getString("born");
					p.height = pj.getInt("height");
					p.weight = pj.getInt("weight");
					p.team = team;
					team.players.add(p);
					// Player ids must be unique within a competition, since events, stats and the
					// player route all look players up by id alone.
					if (players.put(p.id, p) != null)
						throw new IllegalArgumentException("player " + p.id + " twice in " + id);
				}
				teams.put(team.id, team);
			}
			// Same scheme as the players version: an explicit "version_equipos" wins, otherwise a
			// hash of each team's id, name and short name.
			teamsVersion = c.optString("version_equipos", Integer.toHexString(teamsText.toString().hashCode()));
			groupMatchdays = c.optInt("group_matchdays", 0);
			JSONObject gs = c.optJSONObject("groups");
			if (gs != null) {
				JSONArray names = gs.names();
				List<String> sorted = new ArrayList<String>();
				for (int i = 0; i < names.length(); i++)
					sorted.add(names.getString(i));
				// Groups are kept in name order, so matches and tables of group "A" come before
				// those of "B" whatever order the file lists them in.
				Collections.sort(sorted);
				for (String g : sorted) {
					List<Team> groupTeams = new ArrayList<Team>();
					JSONArray gt = gs.getJSONArray(g);
					for (int i = 0; i < gt.length(); i++)
						groupTeams.add(team(gt.getString(i)));
					groups.put(g, groupTeams);
				}
			}
			JSONArray rs = c.optJSONArray("rounds");
			for (int i = 0; rs != null && i < rs.length(); i++)
				rounds.add(rs.getString(i));
			JSONArray ms = c.getJSONArray("matches");
			for (int i = 0; i < ms.length(); i++)
				matches.add(new Match(this, ms.getJSONObject(i)));
			JSONArray nw = c.optJSONArray("news");
			newsData = nw == null ? new JSONArray() : nw;
		}

		Team team(String teamId) {
			Team t = teams.get(teamId);
			if (t == null)
				throw new IllegalArgumentException("unknown team " + teamId + " in " + id);
			return t;
		}

		/** Group matchdays + 2 per knockout round, the last round one; else the last matchday. */
		int totalMatchdays() {
			int total = rounds.isEmpty() ? 0 : groupMatchdays + 2 * rounds.size() - 1;
			for (Match m : matches)
				total = Math.max(total, m.matchday);
			return total;
		}

		/** The first matchday that still has an unfinished match, else the last one. */
		int currentMatchday() {
			int total = totalMatchdays();
			for (int md = 1; md <= total; md++)
				for (Match m : matches)
					if (m.matchday == md && !m.isFinished())
						return md;
			return total;
		}

		JSONObject info() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("nombre", name);
			o.put("numero_cruces", rounds.size());
			o.put("numero_jornadas", totalMatchdays());
			o.put("jornada_actual", currentMatchday());
			o.put("version_equipos", teamsVersion);
			o.put("version_jugadores", mPlayersVersion);
			o.put("numero_grupos", groups.size());
			return o;
		}

		/**
		 * A matchday that is not a number, or that lies outside 1 to totalMatchdays, answers 404.
		 * A matchday in range without matches answers an empty list.
		 */
		List<Match> matchesOfMatchday(String md) throws NotFound {
			int matchday;
			try {
				matchday = Integer.parseInt(md);
			} catch (NumberFormatException e) {
				throw new NotFound("unknown matchday " + md);
			}
			if (matchday < 1 || matchday > totalMatchdays())
				throw new NotFound("unknown matchday " + md);
			List<Match> list = new ArrayList<Match>();
			for (Match m : matches)
				if (m.matchday == matchday)
					list.add(m);
			return list;
		}

		List<Team> groupTeams(String group) throws NotFound {
			List<Team> list = groups.get(group);
			if (list == null)
				throw new NotFound("unknown group " + group);
			return list;
		}

		List<Match> matchesOfGroup(String group) throws NotFound {
			// Called only to reject unknown groups with NotFound; matches are then picked by their
			// own group label, not by the teams in the group.
			groupTeams(group);
			List<Match> list = new ArrayList<Match>();
			for (Match m : matches)
				if (group.equals(m.group))
					list.add(m);
			return list;
		}

		/** The round's matches tie by tie, first leg first. */
		List<Match> matchesOfRound(String round) throws NotFound {
			if (!rounds.contains(round))
				throw new NotFound("unknown round " + round);
			List<Match> list = new ArrayList<Match>();
			for (Match m : matches)
				if (round.equals(m.round))
					list.add(m);
			// Collections.sort is stable, so matches with the same tie and leg keep data file
			// order.
			Collections.sort(list, new Comparator<Match>() {
				@Override
				public int compare(Match a, Match b) {
					return a.tie != b.tie ? a.tie - b.tie : a.leg - b.leg;
				}
			});
			return list;
		}

		JSONArray matchList(List<Match> list) throws JSONException {
			JSONArray a = new JSONArray();
			for (Match m : list)
				a.put(m.listItem());
			return a;
		}

		/**
		 * The table of the teams over the finished matches between them: of the group when
		 * group is given, else of the competition outside the knockout rounds.
		 */
		JSONArray table(List<Team> tableTeams, String group) throws JSONException {
			Map<String, Row> rows = new LinkedHashMap<String, Row>();
			for (Team t : tableTeams) {
				Row r = new Row();
				r.team = t;
				rows.put(t.id, r);
			}
			for (Match m : matches) {
				if (!m.isFinished() || m.round != null || group != null && !group.equals(m.group))
					continue;
				Row h = rows.get(m.home.id), a = rows.get(m.away.id);
				if (h == null || a == null)
					continue;
				int gh = m.goals(m.home), ga = m.goals(m.away);
				h.played++; a.played++;
				h.goalsFor += gh; h.goalsAgainst += ga;
				a.goalsFor += ga; a.goalsAgainst += gh;
				if (gh > ga) {
					h.won++; a.lost++;
				} else if (gh < ga) {
					a.won++; h.lost++;
				} else {
					h.drawn++; a.drawn++;
				}
			}
			List<Row> sorted = new ArrayList<Row>(rows.values());
			Collections.sort(sorted, new Comparator<Row>() {
				@Override
				public int compare(Row a, Row b) {
					if (a.points() != b.points())
						return b.points() - a.points();
					int da = a.goalsFor - a.goalsAgainst, db = b.goalsFor - b.goalsAgainst;
					if (da != db)
						return db - da;
					if (a.goalsFor != b.goalsFor)
						return b.goalsFor - a.goalsFor;
					return a.team.name.compareTo(b.team.name);
				}
			});
			JSONArray a = new JSONArray();
			for (int i = 0; i < sorted.size(); i++) {
				Row r = sorted.get(i);
				JSONObject o = new JSONObject();
				o.put("equipo_id", r.team.id);
				o.put("nombre", r.team.name);
				o.put("pw_symid", r.team.shortName);
				o.put("posicion", i + 1);
				o.put("puntos", r.points());
				o.put("jugados", r.played);
				o.put("ganados", r.won);
				o.put("empatados", r.drawn);
				o.put("perdidos", r.lost);
				o.put("goles_favor", r.goalsFor);
				o.put("goles_contra", r.goalsAgainst);
				o.put("diferencia", r.goalsFor - r.goalsAgainst);
				a.put(o);
			}
			return a;
		}

		JSONArray players() throws JSONException {
			JSONArray a = new JSONArray();
			// Roster order: teams as listed in the file, each team's players in file order.
			for (Player p : players.values()) {
				JSONObject o = new JSONObject();
				o.put("uID", p.id);
				o.put("Name", p.name);
				o.put("known_name", p.known);
				o.put("Position", p.position);
				o.put("equipo_id", p.team.id);
				o.put("equipo_pw_symid", p.team.shortName);
				o.put("jersey_num", p.number);
				o.put("birth_date", p.born + " 00:00:00");
				o.put("height", p.height);
				o.put("weight", p.weight);
				a.put(o);
			}
			return a;
		}

		JSONArray news() throws JSONException {
			JSONArray a = new JSONArray();
			for (int i = 0; i < newsData.length(); i++) {
				JSONObject n = newsData.getJSONObject(i);
				JSONObject o = new JSONObject();
				o.put("titulo", n.getString("title"));
				// "day" is an offset from today's UK date, 0 if missing, and "time" defaults to
				// midnight. A missing title throws JSONException, which answers 500.
				o.put("fecha", ukDate(n.optInt("day", 0), n.optString("time", "00:00:00")));
				o.put("texto", n.optString("text", ""));
				o.put("url", n.optString("url", ""));
				o.put("imagen", n.optString("image", ""));
				a.put(o);
			}
			return a;
		}

		Match match(String matchId) throws NotFound {
			// Linear search; if two matches share an id, the first listed one is returned.
			for (Match m : matches)
				if (m.id.equals(matchId))
					return m;
			throw new NotFound("unknown match " + matchId);
		}

		Player player(String playerId) throws NotFound {
			Player p = players.get(playerId);
			if (p == null)
				throw new NotFound("unknown player " + playerId);
			return p;
		}

		/** Every player's numbers added up over the finished matches, in roster order. */
		Map<Player, Line> season() {
			Map<Player, Line> totals = new LinkedHashMap<Player, Line>();
			for (Player p : players.values()) {
				Line l = new Line();
				l.player = p;
				totals.put(p, l);
			}
			for (Match m : matches) {
				if (!m.isFinished())
					continue;
				for (Line l : m.lines(m.home))
					totals.get(l.player).add(l);
				for (Line l : m.lines(m.away))
					totals.get(l.player).add(l);
			}
			return totals;
		}

		/**
		 * For each concept the first TOPS_SIZE players of the whole roster by that quantity, most
		 * first (players with 0 fill the list when fewer have more), so no concept comes back empty.
		 */
		JSONObject tops() throws JSONException {
			List<Line> lines = new ArrayList<Line>(season().values());
			JSONObject o = new JSONObject();
			for (final String concept : TOPS) {
				List<Line> sorted = new ArrayList<Line>(lines);
				Collections.sort(sorted, new Comparator<Line>() {
					@Override
					public int compare(Line a, Line b) {
						if (a.top(concept) != b.top(concept))
							return b.top(concept) - a.top(concept);
						return a.player.name.compareTo(b.player.name);
					}
				});
				JSONArray a = new JSONArray();
				for (int i = 0; i < sorted.size() && i < TOPS_SIZE; i++) {
					Line l = sorted.get(i);
					a.put(new JSONObject().put("nombre", l.player.name).put("id", l.player.id)
							.put(concept, l.top(concept)));
				}
				o.put(concept, a);
			}
			return o;
		}

		JSONObject playerSeason(Player p) throws JSONException {
			// p comes from player, so it is always one of the keys of season.
			Line l = season().get(p);
			JSONObject o = new JSONObject();
			o.put("goles", l.goals);
			o.put("Asistencias", l.assists);
			o.put(PASSES_KEY, l.passes);
			o.put(BAD_PASSES_KEY, l.badPasses);
			o.put("faltasCometidas", l.fouls);
			o.put("faltasRecibidas", l.fouled);
			o.put("balonesRecuperados", l.recoveries);
			o.put("balonesPerdidos", l.turnovers);
			o.put("partidosJugados", l.matches);
			o.put("minutosJugados", l.mins);
			// Always 0: appearances are not told apart as starts or substitute entries.
			o.put("partidosSuplente", 0);
			o.put("regatesBuenos", l.contests);
			o.put("regatesMalos", l.badContests);
			o.put("golesPieDerecho", l.rightFoot);
			o.put("golesPieIzquierdo", l.leftFoot);
			o.put("golesCabeza", l.head);
			o.put("golesFueraArea", l.outside);
			o.put("golesDentroArea", l.inside);
			o.put("tarjetasRojas", l.red);
			o.put("tarjetasAmarillas", l.yellow);
			o.put("golesPenalty", l.penalty);
			o.put("Offsides", l.offsides);
			o.put("golesRecibidos", l.conceded);
			o.put("paradas", l.saves);
			o.put("remates", l.shots);
			return o;
		}
	}

	/**
	 * Static, so the competition it belongs to is passed in and kept as comp.
	 */
	private static class Match {
		final Competition comp;
		final String id, group, round, time, status;
		final int matchday, tie, leg, day;
		final Team home, away;
		final List<Event> events = new ArrayList<Event>();
		final JSONArray narrationData;
		final JSONObject stats, teamStats;

		Match(Competition comp, JSONObject m) throws JSONException {
			this.comp = comp;
			id = m.getString("id");
			group = m.has("group") ? m.getString("group") : null;
			round = m.has("round") ? m.getString("round") : null;
			// Matches without a tie or leg count as tie 1, leg 1.
			tie = m.optInt("tie", 1);
			leg = m.optInt("leg", 1);
			// Example: with 6 group matchdays and rounds [QF, SF, F], the second leg of SF (index
			// 1) lands on matchday 6 + 2 + 2 = 10.
			if (round != null) {
				int index = comp.rounds.indexOf(round);
				if (index < 0)
					throw new IllegalArgumentException("match " + id + ": unknown round " + round);
				// round r spans matchdays G + 2r + 1 and G + 2r + 2 (the last round only the first)
				matchday = comp.groupMatchdays + 2 * index + leg;
			} else {
				// Matches outside knockout rounds must state their matchday in "md".
				matchday = m.getInt("md");
			}
			home = comp.team(m.getString("home"));
			away = comp.team(m.getString("away"));
			day = m.getInt("day");
			time = m.getString("time");
			status = m.getString("status");
			JSONArray ev = m.optJSONArray("events");
			for (int i = 0; ev != null && i < ev.length(); i++) {
				JSONObject e = ev.getJSONObject(i);
				Event event = new Event();
				event.type = e.getString("type");
				event.minute = e.getInt("min");
				event.second = e.optInt("sec", 0);
				// Scorers, carded players and assisters must play for one of the two teams;
				// otherwise start fails with IOException.
				event.player = playerOfMatch(e.getString("player"));
				event.assist = e.has("assist") ? playerOfMatch(e.getString("assist")) : null;
				event.how = e.optString("how", "right");
				event.outside = e.optBoolean("outside", false);
				event.penalty = e.optBoolean("penalty", false);
				events.add(event);
			}
			// Events are put in time order by minute, then second, so the scorer lists and the
			// running score in the narration follow the match. Events at the same time keep file
			// order because the sort is stable.
			Collections.sort(events, new Comparator<Event>() {
				@Override
				public int compare(Event a, Event b) {
					return a.minute != b.minute ? a.minute - b.minute : a.second - b.second;
				}
			});
			JSONArray na = m.optJSONArray("narration");
			narrationData = na == null ? new JSONArray() : na;
			// Missing stats blocks become empty objects, so player and team lookups simply find
			// nothing and the defaults apply.
			JSONObject st = m.optJSONObject("stats");
			stats = st == null ? new JSONObject() : st;
			JSONObject ts = m.optJSONObject("team_stats");
			teamStats = ts == null ? new JSONObject() : ts;
		}

		private Player playerOfMatch(String playerId) {
			Player p = comp.players.get(playerId);
			if (p == null || p.team != home && p.team != away)
				throw new IllegalArgumentException("match " + id + ": player " + playerId + " not in it");
			return p;
		}

		boolean isFinished() {
			return FINISHED.equals(status);
		}

		boolean isStarted() {
			return !NOT_STARTED.contains(status);
		}

		/**
		 * A goal counts for the scoring player's team.
		 */
		int goals(Team team) {
			int n = 0;
			for (Event e : events)
				if (e.type.equals("goal") && e.player.team == team)
					n++;
			return n;
		}

		String score(Team team) {
			// "-" before kick-off distinguishes a match that has not started from a 0-0.
			return isStarted() ? String.valueOf(goals(team)) : "-";
		}

		/** The minute the match has reached. */
		int matchTime() {
			if (!isStarted())
				return 0;
			if (isFinished())
				return 90;
			if (status.equals("HalfTime"))
				return 45;
			int minute = 1;
			for (Event e : events)
				minute = Math.max(minute, e.minute);
			for (int i = 0; i < narrationData.length(); i++)
				minute = Math.max(minute, narrationData.optJSONObject(i).optInt("min", 0));
			return minute;
		}

		JSONObject listItem() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("pw_symid_equipo_local", home.shortName);
			o.put("pw_symid_equipo_visitante", away.shortName);
			o.put("marcador_local", score(home));
			o.put("marcador_visitante", score(away));
			o.put("pw_nombre_local", home.name);
			o.put("pw_nombre_visitante", away.name);
			o.put("estado", status);
			o.put("hora", ukDate(day, time));
			return o;
		}

		JSONObject info() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("marcador_local", score(home));
			o.put("marcador_visitante", score(away));
			o.put("estado", status);
			o.put("goleadores_local", scorers(home));
			o.put("goleadores_visitante", scorers(away));
			o.put("comentarios", narration());
			return o;
		}

		private JSONArray scorers(Team team) throws JSONException {
			JSONArray a = new JSONArray();
			for (Event e : events)
				if (e.type.equals("goal") && e.player.team == team)
					a.put(new JSONObject().put("name", e.player.known).put("Time", String.valueOf(e.minute)));
			return a;
		}

		/**
		 * Start and end of the halves, the events with the running score and the data file's
		 * lines, in match order (newest last).
		 */
		private JSONArray narration() throws JSONException {
			List<Object[]> entries = new ArrayList<Object[]>(); // {period, rank, minute, second, JSONObject}
			if (isStarted())
				addLine(entries, 0, "start", 0, 0, "First Half begins.");
			// gh and ga hold the running score, so each goal line shows the score just after that
			// goal.
			int gh = 0, ga = 0;
			for (Event e : events) {
				String who = e.player.name + " (" + e.player.team.name + ")";
				String text;
				if (e.type.equals("goal")) {
					if (e.player.team == home)
						gh++;
					else
						ga++;
					text = "Goal! " + home.name + " " + gh + ", " + away.name + " " + ga + ". " + who
							+ (e.penalty ? " converts the penalty" : e.how.equals("head") ? " header"
									: e.how.equals("left") ? " left footed shot" : " right footed shot")
							+ (e.assist != null ? ". Assisted by " + e.assist.name + "." : ".");
				} else if (e.type.equals("yellow card")) {
					text = who + " is shown the yellow card.";
				} else if (e.type.equals("red card")) {
					text = who + " is shown the red card.";
				} else {
					text = who + ".";
				}
				addLine(entries, 1, e.type, e.minute, e.second, text);
			}
			for (int i = 0; i < narrationData.length(); i++) {
				JSONObject l = narrationData.getJSONObject(i);
				// Lines from the data file need a type, minute and text; a missing one throws
				// JSONException, which answers 500.
				addLine(entries, 1, l.getString("type"), l.getInt("min"), l.optInt("sec", 0), l.getString("text"));
			}
			// The half-time score counts goals up to minute 45 inclusive, so a goal at 45:30 is
			// still counted in it.
			if (AFTER_FIRST_HALF.contains(status))
				addLine(entries, 2, "end 1", 45, 0, "First Half ends, " + home.name + " " + goalsUntil(home, 45)
						+ ", " + away.name + " " + goalsUntil(away, 45) + ".");
			if (isFinished())
				addLine(entries, 2, "end 2", 90, 0, "Match ends, " + home.name + " " + goals(home) + ", "
						+ away.name + " " + goals(away) + ".");
			// The first four entry slots are small Integers, so subtracting them cannot overflow.
			// The sort is stable: equal keys keep the order of the start line, then events, then
			// data file lines.
			Collections.sort(entries, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					for (int i = 0; i < 4; i++) {
						int d = (Integer) a[i] - (Integer) b[i];
						if (d != 0)
							return d;
					}
					return 0;
				}
			});
			JSONArray a = new JSONArray();
			for (Object[] entry : entries)
				a.put(entry[4]);
			return a;
		}

		/** rank 0 opens a half, 1 is play, 2 closes it (end lines at 45:00 come after 45:30). */
		private static void addLine(List<Object[]> entries, int rank, String type, int minute, int second,
				String comment) throws JSONException {
			// Closing lines take their period from their type. Every other line takes it from the
			// minute: up to 45 is period 1, later is period 2.
			int period = rank == 2 ? (type.equals("end 1") ? 1 : 2) : minute <= 45 ? 1 : 2;
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("minute", minute);
			o.put("second", second);
			o.put("comment", comment);
			o.put("period", period);
			entries.add(new Object[] { period, rank, minute, second, o });
		}

		private int goalsUntil(Team team, int minute) {
			int n = 0;
			// The bound is inclusive and ignores seconds.
			for (Event e : events)
				if (e.type.equals("goal") && e.player.team == team && e.minute <= minute)
					n++;
			return n;
		}

		/**
		 * The team's line-up (its roster) with each player's numbers: goals, cards and assists
		 * from the events, goals conceded on the goalkeeper, the rest from the sparse numbers.
		 */
		List<Line> lines(Team team) {
			List<Line> lines = new ArrayList<Line>();
			boolean started = isStarted();
			Team other = team == home ? away : home;
			int played = matchTime();
			for (Player p : team.players) {
				Line l = new Line();
				l.player = p;
				lines.add(l);
				if (!started)
					continue;
				l.mins = played;
				for (Event e : events) {
					if (e.player == p) {
						if (e.type.equals("goal")) {
							l.goals++;
							if (e.penalty)
								l.penalty++;
							if (e.how.equals("head"))
								l.head++;
							else if (e.how.equals("left"))
								l.leftFoot++;
							else
								l.rightFoot++;
							if (e.outside)
								l.outside++;
							else
								l.inside++;
						} else if (e.type.equals("yellow card")) {
							l.yellow++;
						} else if (e.type.equals("red card")) {
							l.red++;
							l.mins = Math.min(l.mins, e.minute);
						}
					}
					// Checked separately from the scorer branch, because the assisting player is a
					// different player from the scorer of the same event.
					if (e.assist == p && e.type.equals("goal"))
						l.assists++;
				}
				if (p.position.equals("Goalkeeper"))
					l.conceded = goals(other);
				// The sparse numbers are keyed by player id. A player without an entry keeps 0 for
				// everything except goals, cards, assists and goals conceded.
				JSONObject s = stats.optJSONObject(p.id);
				if (s != null) {
					l.offsides = s.optInt("total_offside", 0);
					l.saves = s.optInt("saves", 0);
					l.shots = s.optInt("total_scoring_att", 0);
					l.passes = s.optInt("accurate_pass", 0);
					l.badPasses = s.optInt("bad_pass", 0);
					l.recoveries = s.optInt("ball_recovery", 0);
					l.turnovers = s.optInt("turnover", 0);
					l.fouls = s.optInt("fouls", 0);
					l.fouled = s.optInt("was_fouled", 0);
					l.contests = s.optInt("total_contest", 0);
					l.badContests = s.optInt("bad_contest", 0);
				}
			}
			return lines;
		}

		JSONObject stats() throws JSONException {
			JSONObject o = new JSONObject();
			// Matchtime is sent as a string.
			o.put("MatchInfo", new JSONObject().put("Matchtime", String.valueOf(matchTime())).put("Status", status));
			o.put("TeamData", new JSONArray().put(teamData(home)).put(teamData(away)));
			return o;
		}

		private JSONObject teamData(Team team) throws JSONException {
			List<Line> lines = lines(team);
			Line total = new Line();
			JSONArray lineUp = new JSONArray();
			// Only the three named positions are counted, so goalkeepers and any other position
			// are left out of the formation.
			int defenders = 0, midfielders = 0, forwards = 0;
			for (int i = 0; i < lines.size(); i++) {
				Line l = lines.get(i);
				total.add(l);
				Player p = l.player;
				if (p.position.equals("Defender"))
					defenders++;
				else if (p.position.equals("Midfielder"))
					midfielders++;
				else if (p.position.equals("Forward"))
					forwards++;
				JSONObject pl = new JSONObject();
				pl.put("PlayerRef", p.id);
				pl.put("Known", p.known);
				pl.put("Demarcacion", p.position);
				// formation_place follows roster order, starting at 1.
				pl.put("formation_place", i + 1);
				pl.put("mins_played", l.mins);
				// "period" repeats the match status for every player.
				pl.put("period", status);
				pl.put("yellow_card", l.yellow);
				pl.put("red_card", l.red);
				pl.put("goals", l.goals);
				pl.put("goals_conceded", l.conceded);
				pl.put("goal_assist", l.assists);
				pl.put("total_offside", l.offsides);
				pl.put("saves", l.saves);
				pl.put("total_scoring_att", l.shots);
				pl.put("accurate_pass", l.passes);
				pl.put("", l.badPasses); // the handler's key for unsuccessful passes
				pl.put("ball_recovery", l.recoveries);
				pl.put("turnover", l.turnovers);
				pl.put("fouls", l.fouls);
				pl.put("was_fouled", l.fouled);
				pl.put("total_contest", l.contests);
				lineUp.put(pl);
			}
			JSONObject ts = teamStats.optJSONObject(team.id);
			if (ts == null)
				ts = new JSONObject();
			JSONObject stat = new JSONObject();
			// The counts are joined as text: 4 defenders, 4 midfielders and 2 forwards give "442",
			// while 10 defenders, 4 midfielders and 2 forwards give "1042".
			stat.put("formation_used", total("" + defenders + midfielders + forwards));
			stat.put("goals", total(total.goals));
			stat.put("goals_conceded", total(total.conceded));
			// Without a "possession" value both teams show 50 once the match has started, and 0
			// before.
			stat.put("possession_percentage", total(ts.optInt("possession", isStarted() ? 50 : 0)));
			stat.put("corner_taken", total(ts.optInt("corners", 0)));
			stat.put("total_offside", total(total.offsides));
			stat.put("total_yel_card", total(total.yellow));
			stat.put("total_red_card", total(total.red));
			stat.put("total_final_third_passes", total(ts.optInt("final_third_passes", 0)));
			stat.put("pw_saves", total(total.saves));
			stat.put("total_scoring_att", total(total.shots));
			stat.put("fk_foul_lost", total(total.fouls));
			stat.put("fk_foul_won", total(total.fouled));
			stat.put("goal_assist", total(total.assists));
			stat.put("accurate_pass", total(total.passes));
			// Same empty key as in the player entries, carrying the team's unsuccessful passes.
			stat.put("", total(total.badPasses));
			stat.put("ball_recovery", total(total.recoveries));
			stat.put("turnover", total(total.turnovers));
			stat.put("total_contest", total(total.contests));
			return new JSONObject().put("PlayerLineUp", lineUp).put("Stat", stat);
		}

		/**
		 * Every team stat is wrapped as {"total": value}, whether the value is a number or, for
		 * the formation, a string.
		 */
		private static JSONObject total(Object value) throws JSONException {
			return new JSONObject().put("total", value);
		}
	}
}
