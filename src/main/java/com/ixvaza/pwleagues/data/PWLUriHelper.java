/*
 * Builds content URIs for PWLProvider: for each table one method gives the table URI, and an
 * overload taking a long id appends that id as a path segment. Each path equals the table name
 * that PWLProvider's matcher expects, and the authority is a literal that must stay equal to
 * PWLProvider.getAuthority.
 */
package com.ixvaza.pwleagues.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

public class PWLUriHelper {

	private final String mAuthority;

	public PWLUriHelper() {
		mAuthority = "com.ixvaza.germanyleague";
	}

	public String getAuthority() {
		return mAuthority;
	}

	public Uri buildTeamsUri(long id) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/teams/" + id);
	}

	public Uri buildTeamsUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/teams");
	}
	
	public Uri buildNewsUri(long id) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/news/" + id);
	}

	public Uri buildNewsUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/news");
	}
	
	public Uri buildLivenowGoalsUri(long id) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/livenow_goals/" + id);
	}

	public Uri buildLivenowGoalsUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/livenow_goals");
	}
	
	/**
	 * A matchs URI with an id, given to update, selects the row by match_id, not _id, so pass the
	 * match's own id there.
	 */
	public Uri buildMatchsUri(long id) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/matchs/" + id);
	}

	public Uri buildMatchsUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/matchs");
	}
	
	public Uri buildPlayersUri(long id) {
		Log.i("URI HELPER", "BUILD PLAYERS URI");
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/players/" + id);
	}

	public Uri buildPlayersUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/players");
	}
	
	public Uri buildTopsUri(long id) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/tops/" + id);
	}

	public Uri buildTopsUri() {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getAuthority() + "/tops");
	}
	
}
