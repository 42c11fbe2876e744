/*
 * Each setter writes one key with commit(), which blocks until the value is on disk. Each getter
 * reads straight from the preferences and falls back to a default when the key is missing.
 */
package com.ixvaza.pwleagues.data.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A competition's calendar facts, kept in SharedPreferences per competition. Every getter reads
 * the stored value, so an instance held by a screen sees what the sync service writes through
 * another instance.
 */
public class CompetitionInfo {

	private final SharedPreferences mPrefs;

	/**
	 * Instances built with the same competition share the file competition_info_<competition>, so
	 * competition 23 uses competition_info_23.
	 */
	public CompetitionInfo(Context context, String competition) {
		mPrefs = context.getSharedPreferences("competition_info_" + competition, Context.MODE_PRIVATE);
	}

	public int getCurrentMatchday() {
		// Zero is the default for every int key here, so a fresh install reads 0 matchdays, rounds
		// and groups.
		return mPrefs.getInt("current_matchday", 0);
	}

	public void setCurrentMatchday(int currentMatchday) {
		mPrefs.edit().putInt("current_matchday", currentMatchday).commit();
	}

	public int getCurrentRound() {
		return mPrefs.getInt("current_round", 0);
	}

	public void setCurrentRound(int currentRound) {
		mPrefs.edit().putInt("current_round", currentRound).commit();
	}

	public int getTotalMatchdays() {
		return mPrefs.getInt("total_matchdays", 0);
	}

	public void setTotalMatchdays(int totalMatchdays) {
		mPrefs.edit().putInt("total_matchdays", totalMatchdays).commit();
	}

	public int getTotalRounds() {
		return mPrefs.getInt("total_rounds", 0);
	}

	public void setTotalRounds(int totalRounds) {
		mPrefs.edit().putInt("total_rounds", totalRounds).commit();
	}

	public int getTotalGroups() {
		return mPrefs.getInt("total_groups", 0);
	}

	public void setTotalGroups(int totalGroups) {
		mPrefs.edit().putInt("total_groups", totalGroups).commit();
	}

	public String getCompetitionRealName() {
		// Unlike the int keys, the name defaults to null until it is first stored.
		return mPrefs.getString("competition_real_name", null);
	}

	public void setCompetitionRealName(String competitionRealName) {
		mPrefs.edit().putString("competition_real_name", competitionRealName).commit();
	}
}
