/*
 * Stores each stat as text with a "0" default, plus two int codes for where the player stands. min
 * can be set directly or through setMinPlayed.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * One player's stats in a match. Stats a response may omit stay "0", since MatchActivity parses
 * them as integers.
 */
public class MatchPlayerStats {

	public String playerId;
	public String name;
	/** Position code from GetMatchStatsRemoteJsonHandler (0 goalkeeper ... 4 substitute). */
	public int playerPosition;
	/**
	 * Has no default beyond Java's 0, unlike the text stats.
	 */
	public int formationPosition;
	public String min = "0";
	/**
	 * period has no default and stays null until it is set.
	 */
	public String period;

	public String yellowCard = "0";
	public String redCard = "0";
	public String goals = "0";
	public String goalsAgainst = "0";
	public String assists = "0";
	public String offsides = "0";
	public String saves = "0";
	public String shots = "0";
	public String passes = "0";
	public String badPasses = "0";
	public String ballRecoveries = "0";
	public String ballLost = "0";
	public String fouls = "0";
	public String fouled = "0";
	public String dribblings = "0";

	public void setMinPlayed(String minPlayed) {
		min = minPlayed;
	}
}
