/*
 * Exposes the six tables of PWLDatabase to other components as a ContentProvider under one
 * authority. Each call matches its URI against a UriMatcher to choose a table: insert and delete
 * accept only table-level paths, query accepts both table and by-id paths, and update accepts only
 * a match by id. Inserts and deletes notify observers of the URI, except inside applyBatch, which
 * runs all operations in one transaction with per-write notification turned off for its thread and
 * then notifies each touched URI once. The database file is named after the authority.
 */
package com.ixvaza.pwleagues.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLContract.MatchColumns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PWLProvider extends ContentProvider {

	/**
	 * Created in onCreate; every data method gets its database handle from it.
	 */
	private PWLDatabase mOpenHelper;
	private UriMatcher mUriMatcher = null;
	private PWLUriHelper mPWLUriHelper = null;

	/**
	 * Cleared during applyBatch, on the batch's thread only, so that each insert or delete in the
	 * batch does not notify observers on its own; one notification a URI is sent after the commit
	 * instead. Other threads' changes still notify.
	 */
	private final ThreadLocal<Boolean> isNotificationEnabled = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return true;
		}
	};

	/**
	 * Returns a literal that PWLUriHelper repeats on its own, so both must change together for the
	 * URIs built there to match here.
	 */
	public String getAuthority() {
		return "com.ixvaza.germanyleague";
	}

	/**
	 * Codes returned by the matcher; each table has a list code and a by-id code one higher.
	 */
	public interface UriTypes {
		int TYPE_TEAMS = 3;
		int TYPE_TEAMS_BY_ID = 4;
		int TYPE_NEWS = 5;
		int TYPE_NEWS_BY_ID = 6;
		int TYPE_PLAYERS = 7;
		int TYPE_PLAYERS_BY_ID = 8;
		int TYPE_MATCHS = 10;
		int TYPE_MATCHS_BY_ID = 11;
		int TYPE_GOALS = 12;
		int TYPE_GOALS_BY_ID = 13;
		int TYPE_TOPS = 14;
		int TYPE_TOPS_BY_ID = 15;
		
	}

	/**
	 * The matcher is built here rather than in onCreate, which works because getAuthority returns
	 * a constant and needs no Context.
	 */
	public PWLProvider() {
		mUriMatcher = buildUriMatcher();
		mPWLUriHelper = new PWLUriHelper();
	}

	private UriMatcher buildUriMatcher() {

		final String authority = getAuthority();
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(authority, "teams", UriTypes.TYPE_TEAMS);
		// The * matches any single path segment, so "teams/abc" also matches, and query then
		// compares _id with that text.
		matcher.addURI(authority, "teams/*", UriTypes.TYPE_TEAMS_BY_ID);		
		matcher.addURI(authority, "news", UriTypes.TYPE_NEWS);
		matcher.addURI(authority, "news/*", UriTypes.TYPE_NEWS_BY_ID);
		matcher.addURI(authority, "matchs", UriTypes.TYPE_MATCHS);
		matcher.addURI(authority, "matchs/*", UriTypes.TYPE_MATCHS_BY_ID);
		matcher.addURI(authority, "livenow_goals", UriTypes.TYPE_GOALS);
		matcher.addURI(authority, "livenow_goals/*", UriTypes.TYPE_GOALS_BY_ID);
		matcher.addURI(authority, "players", UriTypes.TYPE_PLAYERS);
		matcher.addURI(authority, "players/*", UriTypes.TYPE_PLAYERS_BY_ID);
		matcher.addURI(authority, "tops", UriTypes.TYPE_TOPS);
		matcher.addURI(authority, "tops/*", UriTypes.TYPE_TOPS_BY_ID);

		return matcher;
	}

	@Override
	public boolean onCreate() {

		final Context context = getContext();
		mOpenHelper = new PWLDatabase(context, getAuthority()); // NOTE: This
																// returns
																// immediately
																// so is quick,
																// no need for
																// anymore
																// thread

		return true;
	}

	@Override
	public String getType(Uri uri) {

		String contentType = "";
		// For example, a teams/7 URI gives vnd.android.cursor.item/com.ixvaza.germanyleague.teams;
		// an unmatched URI throws rather than returning null.
		final int match = mUriMatcher.match(uri);
		switch (match) {
		case UriTypes.TYPE_TEAMS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.TEAMS);
			break;
		case UriTypes.TYPE_TEAMS:
			contentType = buildContentType(PWLDatabase.Tables.TEAMS);
			break;
			
		case UriTypes.TYPE_NEWS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.NEWS);
			break;
		case UriTypes.TYPE_NEWS:
			contentType = buildContentType(PWLDatabase.Tables.NEWS);
			break;
			
		case UriTypes.TYPE_MATCHS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.MATCHS);
			break;
		case UriTypes.TYPE_MATCHS:
			contentType = buildContentType(PWLDatabase.Tables.MATCHS);
			break;
			
		case UriTypes.TYPE_GOALS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.LIVENOW_GOALS);
			break;
		case UriTypes.TYPE_GOALS:
			contentType = buildContentType(PWLDatabase.Tables.LIVENOW_GOALS);
			break;
			
		case UriTypes.TYPE_PLAYERS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.PLAYERS);
			break;
		case UriTypes.TYPE_PLAYERS:
			contentType = buildContentType(PWLDatabase.Tables.PLAYERS);
			break;
		case UriTypes.TYPE_TOPS_BY_ID:
			contentType = buildItemContentType(PWLDatabase.Tables.TOPS);
			break;
		case UriTypes.TYPE_TOPS:
			contentType = buildContentType(PWLDatabase.Tables.TOPS);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return contentType;
	}

	/**
	 * For example, "teams" gives "vnd.android.cursor.dir/com.ixvaza.germanyleague.teams".
	 */
	public String buildContentType(String tableName) {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + getAuthority()
				+ "." + tableName;
	}
	
	public String buildItemContentType(String tableName) {
		return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + getAuthority()
				+ "." + tableName;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// Only table-level URIs are accepted, so rows are chosen by selection alone, and a null
		// selection deletes every row of the table.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rowsDeleted;
		final int match = mUriMatcher.match(uri);
		switch (match) {
		
		case UriTypes.TYPE_TEAMS:
			rowsDeleted = db.delete(PWLDatabase.Tables.TEAMS, selection,
					selectionArgs);
			break;
			
		case UriTypes.TYPE_NEWS:
			rowsDeleted = db.delete(PWLDatabase.Tables.NEWS, selection,
					selectionArgs);
			break;
			
		case UriTypes.TYPE_MATCHS:
			rowsDeleted = db.delete(PWLDatabase.Tables.MATCHS, selection,
					selectionArgs);
			break;
			
		case UriTypes.TYPE_GOALS:
			rowsDeleted = db.delete(PWLDatabase.Tables.LIVENOW_GOALS, selection,
					selectionArgs);
			break;
			
		case UriTypes.TYPE_PLAYERS:
			rowsDeleted = db.delete(PWLDatabase.Tables.PLAYERS, selection,
					selectionArgs);
			break;
			
		case UriTypes.TYPE_TOPS:
			rowsDeleted = db.delete(PWLDatabase.Tables.TOPS, selection,
					selectionArgs);
			break;
			
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Notifies registered observers that rows were deleted.
		if (isNotificationEnabled.get() && rowsDeleted > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsDeleted;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long insertId;

		switch (mUriMatcher.match(uri)) {
		
		case UriTypes.TYPE_TEAMS:
			// insertOrThrow raises an SQLException when the insert fails, for example when values
			// lacks a NOT NULL column, so insertId is a new row id whenever this method goes on.
			insertId = db.insertOrThrow(PWLDatabase.Tables.TEAMS, null, values);
			break;
			
		case UriTypes.TYPE_NEWS:
			insertId = db.insertOrThrow(PWLDatabase.Tables.NEWS, null, values);
			break;
			
		case UriTypes.TYPE_MATCHS:
			insertId = db.insertOrThrow(PWLDatabase.Tables.MATCHS, null, values);
			break;
			
		case UriTypes.TYPE_GOALS:
			insertId = db.insertOrThrow(PWLDatabase.Tables.LIVENOW_GOALS, null, values);
			break;
			
		case UriTypes.TYPE_PLAYERS:
			insertId = db.insertOrThrow(PWLDatabase.Tables.PLAYERS, null, values);
			break;
			
		case UriTypes.TYPE_TOPS:
			insertId = db.insertOrThrow(PWLDatabase.Tables.TOPS, null, values);
			break;
			
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Notifies observers registered against this provider that the data
		// changed.
		if (isNotificationEnabled.get() && insertId > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		// The returned URI appends the new row id: an insert into the teams URI that gets id 12
		// returns that URI with "/12" added, which query accepts as a by-id URI.
		return Uri.parse(uri.toString() + "/" + insertId);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Read access is enough here; the builder starts empty and each case below fills in its
        // table, its default sort and, for by-id paths, a WHERE clause.
        final SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		final int match = mUriMatcher.match(uri);
		switch (match) {
		

		// Each by-id case adds its WHERE clause and then falls through, with no break, to its
		// table case, which sets the table and the default sort. appendWhereEscapeString quotes
		// the path segment, so "teams/5" filters on _id = '5'.
		case UriTypes.TYPE_TEAMS_BY_ID:
			sqlBuilder.appendWhere(BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_TEAMS:
			sqlBuilder.setTables(PWLDatabase.Tables.TEAMS);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = PWLContract.TeamsColumns.TEAM_SHORTNAME;
			}
			break;
			

		case UriTypes.TYPE_NEWS_BY_ID:
			sqlBuilder.appendWhere(BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_NEWS:
			sqlBuilder.setTables(PWLDatabase.Tables.NEWS);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = BaseColumns._ID;
			}
			break;
			
		case UriTypes.TYPE_MATCHS_BY_ID:
			sqlBuilder.appendWhere(BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_MATCHS:
			sqlBuilder.setTables(PWLDatabase.Tables.MATCHS);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = MatchColumns.MATCH_DAY + "," + MatchColumns.MATCH_HOUR;
			}
			break;
			
		case UriTypes.TYPE_GOALS_BY_ID:
			sqlBuilder.appendWhere(BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_GOALS:
			sqlBuilder.setTables(PWLDatabase.Tables.LIVENOW_GOALS);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = BaseColumns._ID;
			}
			break;
			
		case UriTypes.TYPE_PLAYERS_BY_ID:
			// The id is qualified with the table name because the join below also brings in
			// teams._id, and an unqualified _id would be ambiguous.
			sqlBuilder.appendWhere(PWLDatabase.Tables.PLAYERS + "." + BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_PLAYERS:
			// The default projection qualifies every column for the same reason and adds team_name
			// from the joined team; a caller passing its own projection must qualify shared names
			// such as _id and competition.
			if (projection == null) {                                 
			projection = new String[] {
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players._ID,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_DORSAL,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_ID,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_KNOWNNAME,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_NAME,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_POSITION,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_TEAM,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_BIRTHDATE,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_HEIGHT,
					PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_WEIGHT,
					PWLDatabase.Tables.TEAMS + "." + PWLContract.TeamsColumns.TEAM_NAME
			};
			}
			// A left outer join keeps players whose player_team_id has no matching team, and for
			// those rows team_name is null.
			sqlBuilder.setTables(PWLDatabase.Tables.PLAYERS + " LEFT OUTER JOIN " +
			PWLDatabase.Tables.TEAMS + " ON (" + 
			PWLDatabase.Tables.PLAYERS + "." + PWLContract.PlayersColumns.PLAYER_TEAM_ID + "=" +
			PWLDatabase.Tables.TEAMS + "." + PWLContract.TeamsColumns.TEAM_ID + ")"
					);
			
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = PWLContract.PlayersColumns.PLAYER_NAME;
			}
			break;
			
		case UriTypes.TYPE_TOPS_BY_ID:
			sqlBuilder.appendWhere(BaseColumns._ID + " = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case UriTypes.TYPE_TOPS:
			sqlBuilder.setTables(PWLDatabase.Tables.TOPS);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = BaseColumns._ID;
			}
			break;
			
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// SQLiteQueryBuilder combines the caller's selection with any by-id WHERE added above
		// using AND; no GROUP BY or HAVING is used.
		final Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		
		// The Cursor is a content observer for this particular uri
		// (watches for changes at this particular uri content)
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		int rowsAffected = 0;
		final int match = mUriMatcher.match(uri);
		switch (match) {
		
		// Only a single match addressed by its path segment is updated, with whatever values the
		// caller passes, and the row is matched on match_id, not on _id as in query's by-id path.
		// Any other URI is logged and 0 is returned, and no change notification is sent.
		case UriTypes.TYPE_MATCHS_BY_ID:
			
		    String query = "UPDATE " + PWLDatabase.Tables.MATCHS + " SET " + PWLContract.MatchColumns.MATCH_STATUS + "= 1 WHERE " +
		    		PWLContract.MatchColumns.MATCH_ID + " = " + uri.getPathSegments().get(1);
		    Log.d("PW", "PARAMETRO DE SQL: " + query);
			rowsAffected=db.update(PWLDatabase.Tables.MATCHS, values, PWLContract.MatchColumns.MATCH_ID + " = ?",
					new String[] { uri.getPathSegments().get(1) });
		    

			break;
			
		default:
			Log.d("PW", "UPDATE URI NO SOPORTADA");
		}
		return rowsAffected;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> ops)
			throws OperationApplicationException {

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentProviderResult[] results = null;
		int operationNumber = ops.size();

		// An empty list returns null without opening a transaction.
		if (operationNumber > 0) // Only do transactions when we have something
									// to really do
		{
			// Turned off before the transaction so that the insert and delete calls made by the
			// operations skip their own notifyChange.
			isNotificationEnabled.set(false);

			db.beginTransaction();
			try {

				results = new ContentProviderResult[operationNumber];
				for (int i = 0; i < operationNumber; i++) {
					// Passing results and i lets an operation use back-references to the results
					// of earlier operations, such as an id just inserted.
					results[i] = ops.get(i).apply(this, results, i);
				}

				// If any operation throws, this line is never reached, so endTransaction in the
				// finally block rolls everything back and the exception propagates with nothing
				// notified.
				db.setTransactionSuccessful();
				// Each URI touched in the batch is notified once.
				Set<Uri> uris = new LinkedHashSet<Uri>();
				// The LinkedHashSet drops repeated URIs and keeps first-seen order; for example,
				// 50 inserts into teams and 1 delete from news give two notifications.
				for (ContentProviderOperation op : ops) uris.add(op.getUri());
				for (Uri changed : uris) getContext().getContentResolver().notifyChange(changed, null); // Notify at the end

			}

			finally {
				db.endTransaction();
				// Restored in finally so that a failed batch does not leave this thread's later
				// writes without notification.
				isNotificationEnabled.set(true);
			}

		}
		return results;
	}

	public PWLUriHelper getPWLUriHelper() {
		return mPWLUriHelper;
	}
	
	/**
	 * matchId is the match that is marked. This always returns 0, whatever the number of rows
	 * changed, and sends no change notification.
	 */
	public int modifyCalendarMatchToLiveStatus(Uri uri, String matchId) {
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		mOpenHelper.modifyMatchStatus(db, matchId);

		return 0;
	}

}
