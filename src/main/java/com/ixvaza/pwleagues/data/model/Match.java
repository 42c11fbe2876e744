/*
 * Collects the score, status, match time, per-side stats and narration entries. The narration list
 * starts empty and non-null, so handlers can append to it without creating it.
 */
package com.ixvaza.pwleagues.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A match as built by GetMatchStatsRemoteJsonHandler and completed by GetMatchInfoRemoteJsonHandler.
 */
public class Match extends ModelResult {

	public String goalsLocal;
	public String goalsVisitor;
	/** Status code from GetCalendarRemoteJsonHandler.MATCH_STATUS. */
	public int status;
	public String matchTime;
	public MatchTeamStats matchStatsLocal;
	public MatchTeamStats matchStatsVisitor;
	public List<Live> narration = new ArrayList<Live>();
}
