/*
 * Builds a new Match from one match-statistics JSON object: the match time from MatchInfo, then
 * one MatchTeamStats for each of the two TeamData entries, local first and visitor second. Each
 * team holds one MatchPlayerStats per PlayerLineUp entry plus team totals from its Stat object,
 * where every total is an object whose value sits under "total", while player stats are plain
 * values on the player object. Most stats are optional, and a missing or null key leaves that
 * field as the model class sets it; the match time, formation, player ref and player name are
 * required and throw JSONException when absent. No state is kept between calls.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.pwleagues.data.model.MatchTeamStats;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchStatsRemoteJsonHandler extends JsonHandler {

	/**
	 * Position names map to codes 0 to 4; Striker and Forward share 3, and a name not listed gives
	 * null from get.
	 */
	private static Map<String, Integer> POSITION_MAP;
	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("Goalkeeper", 0);
		aMap.put("Defender", 1);
		aMap.put("Midfielder", 2);
		aMap.put("Striker", 3);
        aMap.put("Forward", 3);
		aMap.put("Substitute", 4);

		POSITION_MAP = Collections.unmodifiableMap(aMap);
	}

    /**
     * Player keys and team-total keys often share a wire name, such as goals, but some differ, for
     * instance yellow_card for a player against total_yel_card for a team.
     */
    private interface JsonKeys {

        String MATCH_INFO = "MatchInfo";
        String TOTAL_TIME = "Matchtime";
        String STATUS = "Status";
        String TEAM_DATA = "TeamData";
        String PLAYER_LINEUP = "PlayerLineUp";
        String PLAYER_ID = "PlayerRef";
        String PLAYER_NAME = "Known";
        String PERIOD = "period";
        String MIN = "mins_played";
        String POSITION = "Demarcacion";
        String FORMATION_PLACE = "formation_place";
        String YELLOW_CARD = "yellow_card";
        String RED_CARD = "red_card";
        String GOALS = "goals";
        String GOALS_CONCEDED = "goals_conceded";
        String ASSISTS = "goal_assist";
        String OFFSIDES = "total_offside";
        String SAVES = "saves";
        String SHOTS_TARGET = "total_scoring_att";
        String PASSES = "accurate_pass";
        String UNSUCCESFULL_PASSES = "";
        String BALL_RECOVERY = "ball_recovery";
        String BALL_LOST = "turnover";
        String FOULS = "fouls";
        String FOULED = "was_fouled";
        String DRIBBLINGS = "total_contest";

        String STAT = "Stat";

        String TOTAL_GOALS = "goals";
        String TOTAL_GOALS_CONCEDED = "goals_conceded";
        String TOTAL_ASSIST = "goal_assist";
        String TOTAL_SHOTS_TARGET = "total_scoring_att";
        String TOTAL_PASSES = "accurate_pass";
        String TOTAL_UNSUCCESFULL_PASSES = "";
        String TOTAL_BALL_RECOVERY = "ball_recovery";
        String TOTAL_BALL_LOST = "turnover";
        String TOTAL_DRIBBLINGS = "total_contest";
        String FORMATION_USED = "formation_used";
        String TOTAL_YELLOW_CARD = "total_yel_card";
        String TOTAL_RED_CARD = "total_red_card";
        String TOTAL_OFFSIDES = "total_offside";
        String TOTAL_POSESSION = "possession_percentage";
        String TOTAL_FOULS = "fk_foul_lost";
        String TOTAL_FOULED = "fk_foul_won";
        String TOTAL_SAVES = "pw_saves";
        String TOTAL_CORNERS = "corner_taken";
        String TOTAL_ATTACK_GAMES = "total_final_third_passes";
        String STAT_TOTAL = "total";

    }

    @Override
    public ModelResult parseToObject(String jsonString) throws JSONException, IOException {
        // A fresh Match is made on every call, so results never share state with earlier parses.
        Match match = new Match();

        JSONObject jsonResponse = new JSONObject(jsonString);

        // Both MatchInfo and its Matchtime are required; the time is kept as a string.
        match.matchTime = jsonResponse.getJSONObject(JsonKeys.MATCH_INFO).getString(JsonKeys.TOTAL_TIME);
        JSONArray teamDataArray = jsonResponse.getJSONArray(JsonKeys.TEAM_DATA);
        // Exactly two entries are accepted, because index 0 is read as the local team and index 1
        // as the visitor.
        if (teamDataArray.length() != 2)
            throw new JSONException("Malformed Json Data: TeamData array lenght != 2 ");
        // parseTeamStats runs on each side with the same rules, so both teams get the same set of
        // fields.
        match.matchStatsLocal = parseTeamStats(teamDataArray.getJSONObject(0));
        match.matchStatsVisitor = parseTeamStats(teamDataArray.getJSONObject(1));
        // The returned Match holds only matchTime and the two team stats; other Match fields stay
        // as the constructor leaves them.
        return match;
    }

    private MatchTeamStats parseTeamStats(JSONObject teamDataJson) throws JSONException {
        MatchTeamStats teamStats = new MatchTeamStats();
        // PlayerLineUp is required; a team without it throws JSONException.
        JSONArray playerJsonArray = teamDataJson.getJSONArray(JsonKeys.PLAYER_LINEUP);
        teamStats.players = new ArrayList<MatchPlayerStats>();
        // Players keep their array order; one malformed player throws and aborts the whole parse.
        for (int i = 0; i < playerJsonArray.length(); i++)
            teamStats.players.add(parsePlayerStats(playerJsonArray.getJSONObject(i)));

        JSONObject teamStatsJson = teamDataJson.getJSONObject(JsonKeys.STAT);
        // formation_used has no isNull guard, so a Stat object without it throws JSONException.
        teamStats.teamFormation = teamStatsJson.getJSONObject(JsonKeys.FORMATION_USED).getString(JsonKeys.STAT_TOTAL);
        // Each total follows the same rule: skip when the key is absent or null, otherwise read
        // the object's total, so {"goals": {"total": "2"}} gives goals "2", while a bare value
        // such as "goals": 2 makes getJSONObject throw.
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_GOALS))
        teamStats.goals = teamStatsJson.getJSONObject(JsonKeys.TOTAL_GOALS).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_GOALS_CONCEDED))
        teamStats.goalsAgainst = teamStatsJson.getJSONObject(JsonKeys.TOTAL_GOALS_CONCEDED).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_POSESSION))
        teamStats.posession = teamStatsJson.getJSONObject(JsonKeys.TOTAL_POSESSION).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_CORNERS))
        teamStats.corners = teamStatsJson.getJSONObject(JsonKeys.TOTAL_CORNERS).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_OFFSIDES))
        teamStats.offsides = teamStatsJson.getJSONObject(JsonKeys.TOTAL_OFFSIDES).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_YELLOW_CARD))
        teamStats.yellowCard = teamStatsJson.getJSONObject(JsonKeys.TOTAL_YELLOW_CARD).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_RED_CARD))
        teamStats.redCard = teamStatsJson.getJSONObject(JsonKeys.TOTAL_RED_CARD).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_ATTACK_GAMES))
        teamStats.attackGames = teamStatsJson.getJSONObject(JsonKeys.TOTAL_ATTACK_GAMES).getString(JsonKeys.STAT_TOTAL);
        // Team saves come from pw_saves, not the saves key the players use.
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_SAVES))
        teamStats.saves = teamStatsJson.getJSONObject(JsonKeys.TOTAL_SAVES).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_SHOTS_TARGET))
        teamStats.shots = teamStatsJson.getJSONObject(JsonKeys.TOTAL_SHOTS_TARGET).getString(JsonKeys.STAT_TOTAL);
        // Team fouls and fouled come from fk_foul_lost and fk_foul_won, while players use fouls
        // and was_fouled.
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_FOULS))
        teamStats.fouls = teamStatsJson.getJSONObject(JsonKeys.TOTAL_FOULS).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_FOULED))
        teamStats.fouled = teamStatsJson.getJSONObject(JsonKeys.TOTAL_FOULED).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_ASSIST))
        teamStats.assists = teamStatsJson.getJSONObject(JsonKeys.TOTAL_ASSIST).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_PASSES))
        teamStats.passes = teamStatsJson.getJSONObject(JsonKeys.TOTAL_PASSES).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_UNSUCCESFULL_PASSES))
        teamStats.badPasses = teamStatsJson.getJSONObject(JsonKeys.TOTAL_UNSUCCESFULL_PASSES).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_BALL_RECOVERY))
        teamStats.ballRecoveries = teamStatsJson.getJSONObject(JsonKeys.TOTAL_BALL_RECOVERY).getString(JsonKeys.STAT_TOTAL);
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_BALL_LOST))
        teamStats.ballLost = teamStatsJson.getJSONObject(JsonKeys.TOTAL_BALL_LOST).getString(JsonKeys.STAT_TOTAL);
        // dribblings comes from total_contest for both the team and the players.
        if(!teamStatsJson.isNull(JsonKeys.TOTAL_DRIBBLINGS))
        teamStats.dribblings = teamStatsJson.getJSONObject(JsonKeys.TOTAL_DRIBBLINGS).getString(JsonKeys.STAT_TOTAL);

        return teamStats;
    }


    /**
     * Reads one lineup entry; PlayerRef and Known are required, and every other key is optional.
     */
    private MatchPlayerStats parsePlayerStats(JSONObject playerStatsJson) throws JSONException {
        MatchPlayerStats playerStats = new MatchPlayerStats();
        playerStats.playerId = playerStatsJson.getString(JsonKeys.PLAYER_ID);
        playerStats.name = playerStatsJson.getString(JsonKeys.PLAYER_NAME);

        // Demarcacion is translated through POSITION_MAP, so the stored value is a code, not the
        // text.
        if(!playerStatsJson.isNull(JsonKeys.POSITION))
        playerStats.playerPosition = POSITION_MAP.get(playerStatsJson.getString(JsonKeys.POSITION));

        // getInt accepts a number or a numeric string such as "7" and throws JSONException for
        // anything else.
        if(!playerStatsJson.isNull(JsonKeys.FORMATION_PLACE))
        playerStats.formationPosition = playerStatsJson.getInt(JsonKeys.FORMATION_PLACE);

        // Minutes are handed to setMinPlayed as the raw string rather than stored in a field
        // directly.
        if(!playerStatsJson.isNull(JsonKeys.MIN))
        playerStats.setMinPlayed(playerStatsJson.getString(JsonKeys.MIN));
        // Per-player stats are stored as the received strings; getString does not turn them into
        // numbers.
        if(!playerStatsJson.isNull(JsonKeys.YELLOW_CARD))
        playerStats.yellowCard = playerStatsJson.getString(JsonKeys.YELLOW_CARD);
        if(!playerStatsJson.isNull(JsonKeys.RED_CARD))
        playerStats.redCard = playerStatsJson.getString(JsonKeys.RED_CARD);
        // The player goals and goals_conceded keys match the team-total names but are plain values
        // here, not objects with a total.
        if(!playerStatsJson.isNull(JsonKeys.GOALS))
        playerStats.goals = playerStatsJson.getString(JsonKeys.GOALS);
        if(!playerStatsJson.isNull(JsonKeys.GOALS_CONCEDED))
        playerStats.goalsAgainst = playerStatsJson.getString(JsonKeys.GOALS_CONCEDED);
        if(!playerStatsJson.isNull(JsonKeys.ASSISTS))
        playerStats.assists = playerStatsJson.getString(JsonKeys.ASSISTS);
        if(!playerStatsJson.isNull(JsonKeys.OFFSIDES))
        playerStats.offsides = playerStatsJson.getString(JsonKeys.OFFSIDES);
        if(!playerStatsJson.isNull(JsonKeys.SAVES))
        playerStats.saves = playerStatsJson.getString(JsonKeys.SAVES);
        if(!playerStatsJson.isNull(JsonKeys.SHOTS_TARGET))
        playerStats.shots = playerStatsJson.getString(JsonKeys.SHOTS_TARGET);
        if(!playerStatsJson.isNull(JsonKeys.PASSES))
        playerStats.passes = playerStatsJson.getString(JsonKeys.PASSES);
        if(!playerStatsJson.isNull(JsonKeys.UNSUCCESFULL_PASSES))
        playerStats.badPasses = playerStatsJson.getString(JsonKeys.UNSUCCESFULL_PASSES);
        if(!playerStatsJson.isNull(JsonKeys.BALL_RECOVERY))
        playerStats.ballRecoveries = playerStatsJson.getString(JsonKeys.BALL_RECOVERY);
        if(!playerStatsJson.isNull(JsonKeys.BALL_LOST))
        playerStats.ballLost = playerStatsJson.getString(JsonKeys.BALL_LOST);
        if(!playerStatsJson.isNull(JsonKeys.FOULS))
        playerStats.fouls = playerStatsJson.getString(JsonKeys.FOULS);
        if(!playerStatsJson.isNull(JsonKeys.FOULED))
        playerStats.fouled = playerStatsJson.getString(JsonKeys.FOULED);
        if(!playerStatsJson.isNull(JsonKeys.DRIBBLINGS))
        playerStats.dribblings = playerStatsJson.getString(JsonKeys.DRIBBLINGS);

        // period is read last and, like the stats, only when it is present and non-null.
        if(!playerStatsJson.isNull(JsonKeys.PERIOD))
        playerStats.period = playerStatsJson.getString(JsonKeys.PERIOD);

        return playerStats;
    }

}
