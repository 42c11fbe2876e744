/*
 * Carries the players version string along with the inherited success or failure status.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * What the init load needs from the competition info besides what CompetitionInfo stores.
 */
public class LeagueInfo extends ModelResult {

	public String playersVersion;
}
