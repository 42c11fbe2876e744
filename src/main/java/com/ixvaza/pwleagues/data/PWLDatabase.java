/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper, which calls onCreate the
 * first time the file is opened and onUpgrade when VERSION is higher than the stored version. Each
 * private create method drops its own table, and its index where it has one, before recreating it,
 * so onCreate also works over an existing schema and onUpgrade leaves every table empty and
 * rebuilt. Column names come from PWLContract and table names from Tables, which PWLProvider
 * shares. modifyMatchStatus changes data through a database handle the caller passes in.
 */
package com.ixvaza.pwleagues.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLContract.LivenowGoalsColumns;
import com.ixvaza.pwleagues.data.PWLContract.MatchColumns;
import com.ixvaza.pwleagues.data.PWLContract.NewsColumns;
import com.ixvaza.pwleagues.data.PWLContract.PlayersColumns;
import com.ixvaza.pwleagues.data.PWLContract.TeamsColumns;
import com.ixvaza.pwleagues.data.PWLContract.TopsColumns;

public class PWLDatabase extends SQLiteOpenHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on the next open, which discards the
	 * stored rows of every table.
	 */
	private static final int VERSION = 15;

	public PWLDatabase(Context context, String dbfile) {
		super(context, dbfile, null, VERSION);
	}
	
	/**
	 * Table names shared with PWLProvider; the path strings in its URI matcher are equal to these
	 * values.
	 */
	public interface Tables {
		String TEAMS = "teams";
		String MATCHS = "matchs";
		String NEWS = "news";
		String PLAYERS = "players";
		String LIVENOW_GOALS = "livenow_goals";
		String TOPS = "tops";
	}

	/**
	 * The order of the create calls does not matter, because no table declares a foreign key.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//Make sure we create tables only if not in readOnly
		if (db.isReadOnly())
			db = getWritableDatabase();

		createTeams(db);
		createNews(db);
		createPlayers(db);
		createMatchs(db);
		createLivenowGoals(db);
		createTops(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (db.isReadOnly())
			db = getWritableDatabase();
		
		// Only matchs is dropped here, but onCreate then drops and recreates every table itself,
		// so all six are rebuilt.
		db.execSQL("DROP TABLE IF EXISTS matchs");
		onCreate(db);
	}
	
	private void createTeams(SQLiteDatabase db) {
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAMS);
		// Under SQLite's type-affinity rules the declared type string gets NUMERIC affinity, so a
		// text value that reads as a number, such as "07", is stored as the integer 7; this holds
		// for every string column in this class.
		db.execSQL("CREATE TABLE " + Tables.TEAMS + " ("

			+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
			+ TeamsColumns.COMPETITION + " string NOT NULL,"
			+ TeamsColumns.MATCHDAY + " string,"
			+ TeamsColumns.TEAM_ID + " string NOT NULL,"
			+ TeamsColumns.TEAM_NAME + " string NOT NULL,"
			+ TeamsColumns.TEAM_SHORTNAME + " string NOT NULL,"
			+ TeamsColumns.TEAM_POSITION + " string NOT NULL,"
			+ TeamsColumns.TEAM_POINTS + " string NOT NULL,"
			+ TeamsColumns.TEAM_P + " string NOT NULL,"
			+ TeamsColumns.TEAM_W + " string NOT NULL,"
			+ TeamsColumns.TEAM_D + " string NOT NULL,"
			+ TeamsColumns.TEAM_L + " string NOT NULL,"
			+ TeamsColumns.TEAM_GS + " string NOT NULL,"
			+ TeamsColumns.TEAM_GA + " string NOT NULL,"
			+ TeamsColumns.TEAM_GD + " string NOT NULL)");
		
		db.execSQL("DROP INDEX IF EXISTS teams_index");
		// Index on team_id, the column that PWLProvider joins players.player_team_id against when
		// it queries players.
		db.execSQL("CREATE INDEX IF NOT EXISTS teams_index ON " + Tables.TEAMS
			+ " ( " + TeamsColumns.TEAM_ID + ") ");

	}
	
	private void createNews(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS);
		db.execSQL("CREATE TABLE " + Tables.NEWS + " ("
				+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
				+ NewsColumns.COMPETITION + " string NOT NULL,"
				+ NewsColumns.NEWS_TITLE + " string NOT NULL,"
				+ NewsColumns.NEWS_DATE + " string NOT NULL, "
				+ NewsColumns.NEWS_TEXT + " string NOT NULL, "
				+ NewsColumns.NEWS_URL + " string NOT NULL, "
				+ NewsColumns.NEWS_IMAGE + " string NOT NULL)"				
				);
	}
	
	private void createPlayers(SQLiteDatabase db) {

		Log.i("SQLLLLLL", "CREATE PLAYERS SQL!!!!!!");
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
		// Unlike the other columns, player_position is declared integer; the columns without NOT
		// NULL, such as the name, dorsal and body data, may be left out of an insert.
		db.execSQL("CREATE TABLE " + Tables.PLAYERS + " ("
				+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
				+ PlayersColumns.COMPETITION + " string NOT NULL,"
				+ PlayersColumns.PLAYER_ID + " string NOT NULL,"
				+ PlayersColumns.PLAYER_KNOWNNAME + " string,"
				+ PlayersColumns.PLAYER_NAME + " string, " //El nombre puede ser nulo
				+ PlayersColumns.PLAYER_TEAM + " string NOT NULL, "
				+ PlayersColumns.PLAYER_TEAM_ID + " string NOT NULL, "
				+ PlayersColumns.PLAYER_DORSAL + " string, "
				+ PlayersColumns.PLAYER_BIRTHDATE + " string, "
				+ PlayersColumns.PLAYER_HEIGHT + " string, "
				+ PlayersColumns.PLAYER_WEIGHT + " string, "
				+ PlayersColumns.PLAYER_POSITION + " integer NOT NULL)"
			);
		
		db.execSQL("DROP INDEX IF EXISTS players_index");
		db.execSQL("CREATE INDEX IF NOT EXISTS players_index ON " + Tables.PLAYERS
			+ " ( " + PlayersColumns.PLAYER_ID + ") ");

		
	}
	
	private void createMatchs(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.MATCHS);
		db.execSQL("CREATE TABLE " + Tables.MATCHS + " ("
				+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
				+ MatchColumns.COMPETITION + " string NOT NULL, "
				+ MatchColumns.MATCH_MATCHDAY + " string NOT NULL, "
				+ MatchColumns.MATCH_ID + " string NOT NULL, "
				+ MatchColumns.MATCH_LOCAL_SHORTNAME + " string NOT NULL,"
				+ MatchColumns.MATCH_VISITOR_SHORTNAME + " string NOT NULL, "
				+ MatchColumns.MATCH_LOCAL_NAME + " string NULL, "
				+ MatchColumns.MATCH_VISITOR_NAME + " string NULL, "
				+ MatchColumns.MATCH_GOALS_LOCAL + " string NOT NULL, "
				+ MatchColumns.MATCH_GOALS_VISITOR + " string NOT NULL, "
				+ MatchColumns.MATCH_STATUS + " string NOT NULL, "
				+ MatchColumns.MATCH_TV + " string, "
				+ MatchColumns.MATCH_STADIUM + " string, "
				+ MatchColumns.MATCH_DAY + " string NOT NULL, "
				+ MatchColumns.MATCH_HOUR + " string NOT NULL)");
		
		db.execSQL("DROP INDEX IF EXISTS matchs_index");
		// Index on match_id, the column that PWLProvider's update and modifyMatchStatus use to
		// pick a row.
		db.execSQL("CREATE INDEX IF NOT EXISTS matchs_index ON " + Tables.MATCHS
			+ " ( " + MatchColumns.MATCH_ID + ") ");
		
	}
	
	private void createLivenowGoals(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.LIVENOW_GOALS);
		db.execSQL("CREATE TABLE " + Tables.LIVENOW_GOALS + " ("
				+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
				+ LivenowGoalsColumns.COMPETITION + " string NOT NULL, "
				+ LivenowGoalsColumns.MATCH_ID + " string NOT NULL, "
				+ LivenowGoalsColumns.TEAM_SHORNAME + " string NOT NULL, "
				+ LivenowGoalsColumns.PLAYER_DORSAL + " string, "
				+ LivenowGoalsColumns.PLAYER_ID + " string NOT NULL, "
				+ LivenowGoalsColumns.PLAYER_NAME + " string NOT NULL, "
				+ LivenowGoalsColumns.MATCH_MINUTE + " string NOT NULL, "
				+ LivenowGoalsColumns.MATCH_HALF + " string NOT NULL)");

	}
	
	private void createTops(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.TOPS);
		db.execSQL("CREATE TABLE " + Tables.TOPS + " ("
				+ BaseColumns._ID + " integer PRIMARY KEY AUTOINCREMENT,"
				+ TopsColumns.COMPETITION + " string NOT NULL, "
				+ TopsColumns.TOPS_CONCEPT + " string NOT NULL, "
				+ TopsColumns.TOPS_NAME + " string NOT NULL, "
				+ TopsColumns.TOPS_QUANTITY + " string NOT NULL, "
				+ TopsColumns.TOPS_PLAYER_ID + " string NOT NULL)");

	}
	
	/**
	 * Sets match_status to 2 for rows whose match_id equals matchId and whose competition column
	 * equals 23. matchId is bound as an argument rather than pasted into the SQL, and execSQL
	 * returns no count of the rows changed.
	 */
	public void modifyMatchStatus(SQLiteDatabase db, String matchId) {
		String query = "UPDATE " + Tables.MATCHS + 
				" SET " + MatchColumns.MATCH_STATUS + "=2" +
				" WHERE " + 
				MatchColumns.COMPETITION + " = " + 23 +
				" AND " + MatchColumns.MATCH_ID + "=?";
		
		db.execSQL(query, new Object[] { matchId });
	}
	
}
