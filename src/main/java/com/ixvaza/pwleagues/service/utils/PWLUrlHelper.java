/*
 * Builds every request URL by appending slash-separated, URI-encoded segments to the server base
 * URL, read once from resources. Each public method fixes the segment order for one endpoint. No
 * slash is inserted before the first segment, so the base string has to supply it.
 */
package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.net.Uri;

import com.ixvaza.germanyleague.R;

/**
 * URLs of the league data server, all under the base URL set in res/values/config.xml.
 */
public class PWLUrlHelper {

	private final String mBaseUrl;

	public PWLUrlHelper(Context context) {
		mBaseUrl = context.getString(R.string.server_base_url);
	}

	public String buildLigueInfo(String competition) {
		return build("info", competition);
	}

	public String buildLastLigueInfo(String competition) {
		return build("lastleague", "info", competition);
	}

	public String buildMatchs(String competition, String matchday) {
		return build("matchs", competition, matchday);
	}

	public String buildLastLeagueMatchs(String competition, String matchday) {
		return build("lastleague", "matchs", competition, matchday);
	}

	/**
	 * Group endpoints put the group before a trailing resource name, unlike the matchday and round
	 * forms.
	 */
	public String buildGroupMatchs(String competition, String group) {
		return build("group", competition, group, "matchs");
	}

	public String buildRoundMatchs(String competition, String round) {
		return build("round", competition, round);
	}

	public String buildRanking(String competition) {
		return build("ranking", competition);
	}

	public String buildLastLeagueRanking(String competition) {
		return build("lastleague", "ranking", competition);
	}

	public String buildGroupRanking(String competition, String group) {
		return build("group", competition, group, "ranking");
	}

	public String buildPlayers(String competition) {
		return build("players", competition);
	}

	public String buildNews(String competition) {
		return build("news", competition);
	}

	public String buildTops(String competition) {
		return build("tops", competition);
	}

	public String buildMatchInfo(String competition, String matchId) {
		return build("match", competition, matchId);
	}

	public String buildMatchStats(String competition, String matchId) {
		return build("match", competition, matchId, "stats");
	}

	public String buildPlayerStats(String competition, String playerId) {
		return build("player", competition, playerId, "stats");
	}

	public String buildBannerInfo() {
		return build("banner");
	}

	/**
	 * Joins the path segments, each encoded, after the base URL.
	 */
	private String build(String... segments) {
		// Example: with base B, build("match", "23", "9", "stats") returns B followed by
		// match/23/9/stats.
		final StringBuilder url = new StringBuilder(mBaseUrl);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				url.append('/');
			}
			// Uri.encode escapes reserved characters, so an id containing a slash becomes %2F and
			// stays one segment instead of adding a path level.
			url.append(Uri.encode(segments[i]));
		}
		return url.toString();
	}
}
