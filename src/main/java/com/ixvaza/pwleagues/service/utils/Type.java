/*
 * Requests are identified by ordinal, so inserting or reordering constants changes which request a
 * given what number means.
 */
package com.ixvaza.pwleagues.service.utils;

/**
 * Kinds of request. A request travels as Message.what = ordinal(); getType is the inverse.
 */
public enum Type {
	INIT_DATA,
	INIT_SUBTOURNAMENT_DATA,
	INIT_SUBLEAGUE_DATA,
	INIT_STATS,
	CALENDAR_INFO,
	CALENDAR,
	NEWS,
	RANKING,
	TOPS,
	PLAYERS,
	MATCH,
	GROUP,
	ROUND,
	CALENDAR_LASTLEAGUE,
	RANKING_LASTLEAGUE,
	BANNER_INFO,
	PLAYER_STATS;

	public static Type getType(int what) {
		// A number outside 0 to 16 throws ArrayIndexOutOfBoundsException.
		return values()[what];
	}
}
