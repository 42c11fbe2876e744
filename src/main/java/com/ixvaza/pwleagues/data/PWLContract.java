/*
 * Names the columns of six SQLite tables as string constants: one interface of column names for
 * each table, paired with a class that adds BaseColumns so callers can write Teams._ID beside
 * Teams.TEAM_NAME. PWLDatabase builds its CREATE TABLE statements from these values, and
 * PWLProvider uses them in queries and joins, so changing a constant's value changes the schema.
 */
package com.ixvaza.pwleagues.data;

import android.provider.BaseColumns;

public abstract class PWLContract {

	/**
	 * Several tables repeat the same column names, such as competition in all six and
	 * team_shortname here and in the goals table, so any query that joins two tables must qualify
	 * them with the table name, as PWLProvider does when it joins players to teams.
	 */
	public interface TeamsColumns {
		String COMPETITION = "competition";
		String MATCHDAY = "matchday";
		String TEAM_ID = "team_id";
		String TEAM_NAME = "team_name";
		String TEAM_SHORTNAME = "team_shortname";
		String TEAM_POSITION = "team_position";
		String TEAM_POINTS = "team_points";
		String TEAM_P = "team_p"; //Played games
		String TEAM_W = "team_w"; //Won
		String TEAM_D = "team_d"; //Draw
		String TEAM_L = "team_l"; //Loss
		String TEAM_GS = "team_gs"; //Goals for
		String TEAM_GA = "team_ga"; //Goals against
		String TEAM_GD = "team_gd"; //Goal difference
	}
	
	public interface NewsColumns {
		String COMPETITION = "competition";
		String NEWS_TITLE = "new_title";
		String NEWS_DATE = "new_date";
		String NEWS_TEXT = "news_text";
		String NEWS_URL = "news_url";
		String NEWS_IMAGE = "new_image";
	}
	
	public interface PlayersColumns {
		String COMPETITION = "competition";
		String PLAYER_ID = "player_id";
		String PLAYER_KNOWNNAME = "player_knownname";
		String PLAYER_NAME = "player_name";
		String PLAYER_TEAM = "player_team";
		String PLAYER_TEAM_ID = "player_team_id";
		String PLAYER_DORSAL = "player_dorsal";
		String PLAYER_BIRTHDATE = "player_birthdate";
		String PLAYER_HEIGHT = "player_height";
		String PLAYER_WEIGHT = "player_weight";
		String PLAYER_POSITION = "player_position";
	}
	
	public interface MatchColumns {
		String COMPETITION = "competition";
		String MATCH_MATCHDAY = "matchday";
		String MATCH_ID = "match_id";
		String MATCH_LOCAL_SHORTNAME = "local_shortname";
		String MATCH_VISITOR_SHORTNAME = "visitor_shortname";
		String MATCH_LOCAL_NAME = "local_name";
		String MATCH_VISITOR_NAME = "visitor_name";
		String MATCH_GOALS_LOCAL = "goals_local";
		String MATCH_GOALS_VISITOR = "goals_visitor";
		String MATCH_STATUS = "match_status";
		String MATCH_TV = "match_tv";
		String MATCH_STADIUM = "match_stadium";
		String MATCH_DAY = "match_day";
		String MATCH_HOUR = "match_hour";
	}
	
	/**
	 * TEAM_SHORNAME maps to the same column name, team_shortname, that TeamsColumns uses.
	 */
	public interface LivenowGoalsColumns {
		String COMPETITION = "competition";
		String MATCH_ID = "match_id";
		String TEAM_SHORNAME = "team_shortname";
		String PLAYER_DORSAL = "player_dorsal";
		String PLAYER_ID = "player_id";
		String PLAYER_NAME = "player_name";
		String MATCH_MINUTE = "match_minute";
		String MATCH_HALF = "match_half";
	}
	
	public interface TopsColumns {
		String COMPETITION = "competition";
		String TOPS_CONCEPT = "tops_concept";
		String TOPS_NAME = "tops_name";
		String TOPS_QUANTITY = "tops_quantity";
		String TOPS_PLAYER_ID = "tops_id";
	}

	/**
	 * Implementing both interfaces puts the table's columns and BaseColumns._ID under one name,
	 * and the private constructor keeps the class a holder of constants only.
	 */
	public static class Teams implements TeamsColumns, BaseColumns {
		private Teams() {
		}
	}
	
	public static class News implements NewsColumns, BaseColumns {
		private News() {
		}
	}
	public static class Players implements PlayersColumns, BaseColumns {
		private Players() {
		}
	}
	public static class Matchs implements MatchColumns, BaseColumns {
		private Matchs() {
		}
	}
	public static class LivenowGoals implements LivenowGoalsColumns, BaseColumns {
		private LivenowGoals() {
		}
	}
	public static class Tops implements TopsColumns, BaseColumns {
		private Tops() {
		}
	}
}
