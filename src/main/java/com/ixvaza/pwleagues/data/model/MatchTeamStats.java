/*
 * Groups one side's players, formation, goal events and team totals. Both lists start empty and
 * non-null, so a side with no players or goals can still be iterated without a null check.
 * teamFormation has no default and stays null until set.
 */
package com.ixvaza.pwleagues.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One side's match stats. Stats a response may omit stay "0", since MatchActivity parses them as
 * integers.
 */
public class MatchTeamStats {

	public List<MatchPlayerStats> players = new ArrayList<MatchPlayerStats>();
	public String teamFormation;
	public List<Goal> goalEvents = new ArrayList<Goal>();

	public String goals = "0";
	public String goalsAgainst = "0";
	public String posession = "0";
	public String corners = "0";
	public String offsides = "0";
	public String yellowCard = "0";
	public String redCard = "0";
	public String attackGames = "0";
	public String saves = "0";
	public String shots = "0";
	public String fouls = "0";
	public String fouled = "0";
	public String assists = "0";
	public String passes = "0";
	public String badPasses = "0";
	public String ballRecoveries = "0";
	public String ballLost = "0";
	public String dribblings = "0";
}
