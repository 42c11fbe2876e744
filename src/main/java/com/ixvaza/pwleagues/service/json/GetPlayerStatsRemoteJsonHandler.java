/*
 * Turns one JSON object of a player's statistics into a PlayerStats instance returned through the
 * parseToObject hook, which JsonHandler.parseAndGet calls and keeps for getResult. Each statistic
 * is read as a string under a fixed key from JsonKeys and copied into its PlayerStats field only
 * when that key is present and not JSON null, so absent values leave the field as PlayerStats
 * constructs it. With no constructor declared, the no-argument JsonHandler constructor runs and no
 * ContentProvider authority is attached, so this handler suits parseAndGet rather than
 * parseAndApply.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerStatsRemoteJsonHandler extends JsonHandler {

	/**
	 * Keys must match the response exactly, including case, spaces and parentheses; a key that
	 * does not match is treated as missing by isNull, so the field silently stays unset instead of
	 * raising an error.
	 */
	private interface JsonKeys{
		String GOALS = "goles";
		String ASSISTS = "Asistencias";
		String PASSES = "Total Successful Passes ( Excl Crosses and Corners )";
		String INCOMPLETE_PASSES = "Total Unsuccessful Passes ( Excl Crosses and Corners )";
		String FOULS = "faltasCometidas";
		String FOULED = "faltasRecibidas";
		String BALL_RECOVERIES = "balonesRecuperados";
		String BALL_LOST = "balonesPerdidos";
		String GAMES_PLAYED = "partidosJugados";
		String TIME_PLAYED = "minutosJugados";
		String SUBTITUTE = "partidosSuplente";
		String DRIBBLINGS = "regatesBuenos";
		String BAD_DRIBBLINGS = "regatesMalos";
		String RIGHT_FOOT = "golesPieDerecho";
		String LEFT_FOOT = "golesPieIzquierdo";
		String HEAD = "golesCabeza";
		String OUTSIDE_BOX = "golesFueraArea";
		String INSIDE_BOX = "golesDentroArea";
		String RED_CARDS = "tarjetasRojas";
		String YELLOW_CARDS = "tarjetasAmarillas";
		String PENALTY = "golesPenalty";
		String OFFSIDES = "Offsides";
		String GOALKEEPER_GOALS = "golesRecibidos";
		String GOALKEEPER_SAVES = "paradas";
		String SHOTS = "remates";
	}
		
	
	/**
	 * new JSONObject throws JSONException when the text is malformed or is not an object (for
	 * example a top-level array), and parseAndGet wraps that in PWLJsonException; Android's
	 * getString turns numeric values into text, so {"goles": 3} sets goals to "3".
	 */
	@Override
	public ModelResult parseToObject(String jsonString) throws JSONException, IOException {

		PlayerStats playerStats = new PlayerStats();
		JSONObject jsonResponse = new JSONObject(jsonString);

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the assignment; without the guard a missing key would make getString throw and
		// abort the whole parse.
		if(!jsonResponse.isNull(JsonKeys.GOALS)){
			playerStats.goals = jsonResponse.getString(JsonKeys.GOALS);
		}

		if(!jsonResponse.isNull(JsonKeys.ASSISTS)){
			playerStats.assists = jsonResponse.getString(JsonKeys.ASSISTS);
		}

		if(!jsonResponse.isNull(JsonKeys.PASSES)){
			playerStats.passes = jsonResponse.getString(JsonKeys.PASSES);
		}

		if(!jsonResponse.isNull(JsonKeys.INCOMPLETE_PASSES)){
			playerStats.incompletePasses = jsonResponse.getString(JsonKeys.INCOMPLETE_PASSES);
		}

		if(!jsonResponse.isNull(JsonKeys.FOULS)){
			playerStats.fouls = jsonResponse.getString(JsonKeys.FOULS);
		}

		if(!jsonResponse.isNull(JsonKeys.FOULED)){
			playerStats.fouled = jsonResponse.getString(JsonKeys.FOULED);
		}

		if(!jsonResponse.isNull(JsonKeys.BALL_RECOVERIES)){
			playerStats.ballRecoveries = jsonResponse.getString(JsonKeys.BALL_RECOVERIES);
		}

		if(!jsonResponse.isNull(JsonKeys.BALL_LOST)){
			playerStats.ballLost = jsonResponse.getString(JsonKeys.BALL_LOST);
		}

		// The GAMES_PLAYED, TIME_PLAYED and SUBTITUTE values go into the short-named fields ap,
		// min and s.
		if(!jsonResponse.isNull(JsonKeys.GAMES_PLAYED)){
			playerStats.ap = jsonResponse.getString(JsonKeys.GAMES_PLAYED);
		}

		if(!jsonResponse.isNull(JsonKeys.TIME_PLAYED)){
			playerStats.min = jsonResponse.getString(JsonKeys.TIME_PLAYED);
		}

		if(!jsonResponse.isNull(JsonKeys.SUBTITUTE)){
			playerStats.s = jsonResponse.getString(JsonKeys.SUBTITUTE);
		}

		if(!jsonResponse.isNull(JsonKeys.DRIBBLINGS)){
			playerStats.dribblings = jsonResponse.getString(JsonKeys.DRIBBLINGS);
		}

		if(!jsonResponse.isNull(JsonKeys.BAD_DRIBBLINGS)){
			playerStats.badDribblings = jsonResponse.getString(JsonKeys.BAD_DRIBBLINGS);
		}

		if(!jsonResponse.isNull(JsonKeys.RIGHT_FOOT)){
			playerStats.rightFoot = jsonResponse.getString(JsonKeys.RIGHT_FOOT);
		}

		if(!jsonResponse.isNull(JsonKeys.LEFT_FOOT)){
			playerStats.leftFoot = jsonResponse.getString(JsonKeys.LEFT_FOOT);
		}

		if(!jsonResponse.isNull(JsonKeys.HEAD)){
			playerStats.head = jsonResponse.getString(JsonKeys.HEAD);
		}

		if(!jsonResponse.isNull(JsonKeys.OUTSIDE_BOX)){
			playerStats.outsideBox = jsonResponse.getString(JsonKeys.OUTSIDE_BOX);
		}

		if(!jsonResponse.isNull(JsonKeys.INSIDE_BOX)){
			playerStats.insideBox = jsonResponse.getString(JsonKeys.INSIDE_BOX);
		}

		if(!jsonResponse.isNull(JsonKeys.RED_CARDS)){
			playerStats.redCard = jsonResponse.getString(JsonKeys.RED_CARDS);
		}

		if(!jsonResponse.isNull(JsonKeys.YELLOW_CARDS)){
			playerStats.yellowCard = jsonResponse.getString(JsonKeys.YELLOW_CARDS);
		}

		if(!jsonResponse.isNull(JsonKeys.PENALTY)){
			playerStats.penalty = jsonResponse.getString(JsonKeys.PENALTY);
		}

		if(!jsonResponse.isNull(JsonKeys.OFFSIDES)){
			playerStats.offsides = jsonResponse.getString(JsonKeys.OFFSIDES);
		}

		// The goalkeeper keys are looked up for every player; when a response lacks them the two
		// goalkeeper fields are simply left unset.
		if(!jsonResponse.isNull(JsonKeys.GOALKEEPER_GOALS)){
			playerStats.goalkeeperGoals = jsonResponse.getString(JsonKeys.GOALKEEPER_GOALS);
		}

		if(!jsonResponse.isNull(JsonKeys.GOALKEEPER_SAVES)){
			playerStats.goalkeeperSaves = jsonResponse.getString(JsonKeys.GOALKEEPER_SAVES);
		}

		if(!jsonResponse.isNull(JsonKeys.SHOTS)){
			playerStats.shots = jsonResponse.getString(JsonKeys.SHOTS);
		}

		
		// Never returns null: a response with none of the keys still yields an empty PlayerStats.
		return playerStats;
	}

}
