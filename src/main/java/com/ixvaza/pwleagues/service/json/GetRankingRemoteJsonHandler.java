/*
 * Turns a JSON array of ranking entries into a provider batch on the teams URI. The batch starts
 * with a delete scoped to the competition, or to the competition and group, then adds one insert
 * per entry. Each insert copies twelve string fields from the entry into team columns. parse only
 * builds and returns the batch.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the team rows of one competition, or of one of its groups, with the ranking in the
 * response. A group is stored in the matchday column, where FragmentGroups looks for it.
 */
public class GetRankingRemoteJsonHandler extends JsonHandler {

	/**
	 * Response keys, one per team column written below; every value is read as a string, numeric
	 * ones included.
	 */
	private interface JsonKeys {
		String TEAM_ID = "equipo_id";
		String NAME = "nombre";
		String SHORTNAME = "pw_symid";
		String POSITION = "posicion";
		String POINTS = "puntos";
		String PLAYED = "jugados";
		String WON = "ganados";
		String DRAWN = "empatados";
		String LOST = "perdidos";
		String GOALS_FOR = "goles_favor";
		String GOALS_AGAINST = "goles_contra";
		String GOAL_DIFFERENCE = "diferencia";
	}

	private final Context mContext;
	private final String mCompetition;
	/**
	 * Null selects whole-competition mode. Any non-null value both narrows the delete and is
	 * written into each inserted row.
	 */
	private final String mGroup;
	private final PWLUriHelper mUriHelper;

	/**
	 * @param group the group whose table this is, or null for the whole competition
	 */
	public GetRankingRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition,
			String group) {
		super(uriHelper.getAuthority());
		mContext = context;
		mCompetition = competition;
		mGroup = group;
		mUriHelper = uriHelper;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonString,
			ContentResolver resolver) throws JSONException, IOException {
		final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		final JSONArray jsonArray = new JSONArray(jsonString);

		final Uri uri = mUriHelper.buildTeamsUri();
		// Without a group every row of the competition goes; with one, only that group's rows.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		// Example: competition 23 with group 2 deletes only rows matching competition=23 AND
		// matchday=2, leaving other groups' tables in place. With no group, every team row of 23
		// is deleted, group rows included.
		if (mGroup == null) {
			builder.withSelection("competition=?", new String[] { mCompetition });
		} else {
			builder.withSelection("competition=? AND matchday=?", new String[] { mCompetition, mGroup });
		}
		batch.add(builder.build());

		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject row = jsonArray.getJSONObject(i);
			builder = ContentProviderOperation.newInsert(uri);
			builder.withValue("competition", mCompetition);
			// The group has to be written here too, or the next group-scoped delete would not
			// match these rows.
			if (mGroup != null) {
				builder.withValue("matchday", mGroup);
			}
			// A missing key throws JSONException and aborts the whole parse, so no batch is
			// returned for a malformed entry.
			builder.withValue("team_id", row.getString(JsonKeys.TEAM_ID));
			builder.withValue("team_name", row.getString(JsonKeys.NAME));
			builder.withValue("team_shortname", row.getString(JsonKeys.SHORTNAME));
			builder.withValue("team_position", row.getString(JsonKeys.POSITION));
			builder.withValue("team_points", row.getString(JsonKeys.POINTS));
			builder.withValue("team_p", row.getString(JsonKeys.PLAYED));
			builder.withValue("team_w", row.getString(JsonKeys.WON));
			builder.withValue("team_d", row.getString(JsonKeys.DRAWN));
			builder.withValue("team_l", row.getString(JsonKeys.LOST));
			builder.withValue("team_gs", row.getString(JsonKeys.GOALS_FOR));
			builder.withValue("team_ga", row.getString(JsonKeys.GOALS_AGAINST));
			builder.withValue("team_gd", row.getString(JsonKeys.GOAL_DIFFERENCE));
			batch.add(builder.build());
		}
		return batch;
	}
}
