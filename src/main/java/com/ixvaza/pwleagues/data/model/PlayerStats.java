/*
 * Keeps every season stat as text with a "0" default, so a field missing from the response reads
 * as zero rather than null. As a ModelResult, a normally built instance reports success.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * A player's season stats. Stats a response may omit stay "0".
 */
public class PlayerStats extends ModelResult {

	public String goals = "0";
	public String assists = "0";
	public String passes = "0";
	public String incompletePasses = "0";
	public String fouls = "0";
	public String fouled = "0";
	public String ballRecoveries = "0";
	public String ballLost = "0";
	public String ap = "0";
	public String min = "0";
	public String s = "0";
	public String dribblings = "0";
	public String badDribblings = "0";
	public String rightFoot = "0";
	public String leftFoot = "0";
	public String head = "0";
	public String outsideBox = "0";
	public String insideBox = "0";
	public String redCard = "0";
	public String yellowCard = "0";
	public String penalty = "0";
	public String offsides = "0";
	public String goalkeeperGoals = "0";
	public String goalkeeperSaves = "0";
	public String shots = "0";
}
