/*
 * Turns a JSON object of leaderboards into a batch that replaces one competition's rows in the
 * tops table. parse queues a delete filtered on the competition, then calls parseTops once per
 * group key in a fixed order, and for each array entry parseTopsPlayer builds an insert holding
 * the concept, the player's name, quantity and id. parse assigns mUri before the first parseTops
 * call and parseTopsPlayer reads it, so parseTopsPlayer only works after parse has set the URI.
 * The order of the parseTops calls sets the order of the inserts in the batch.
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

public class GetTopsRemoteJsonHandler extends JsonHandler{

	private Context mContext;
	private String mCompetition;
	private PWLUriHelper mUriHelper;
	private Uri mUri;

	/**
	 * Each group key is used twice: as the name of an array in the response and as the name of the
	 * quantity field inside that array's entries.
	 */
	interface JsonKeys{
		String GROUP_GOALS = "goles";
		String GROUP_ASSISTS = "asistencias";
		String GROUP_PASSES = "pases";
		String GROUP_RECOVERIES = "recuperaciones";
		String GROUP_FOULS = "faltas";
		String GROUP_YELLOW = "amarillas";
		String GROUP_RED = "rojas";
		String GROUP_SAVES = "paradas";
		String PLAYER_NAME = "nombre";
		String PLAYER_ID = "id";
	}

	public GetTopsRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition) {
		super(uriHelper.getAuthority());
		setContext(context);
		mCompetition = competition;
		mUriHelper = uriHelper;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonString,
			ContentResolver resolver) throws JSONException, IOException {
		final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		JSONObject jsonResponse = new JSONObject(jsonString);

		// Kept in a field rather than a local so parseTopsPlayer can build its inserts against the
		// same URI.
		mUri = mUriHelper.buildTopsUri();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mUri);
		builder.withSelection("competition=?", new String[]{mCompetition});
		batch.add(builder.build());

		parseTops(jsonResponse, JsonKeys.GROUP_GOALS, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_ASSISTS, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_PASSES, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_RECOVERIES, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_YELLOW, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_RED, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_SAVES, batch);
		parseTops(jsonResponse, JsonKeys.GROUP_FOULS, batch);
		return batch;
	}

	private void parseTops(JSONObject jsonResponse, String concept, ArrayList<ContentProviderOperation> batch) throws JSONException{
		// getJSONArray throws when a group is missing or not an array, so one absent leaderboard
		// fails the whole parse and the already queued delete is never applied.
		JSONArray jsonArrayTops = jsonResponse.getJSONArray(concept);
		for(int i=0; i<jsonArrayTops.length(); i++){
			batch.add(parseTopsPlayer(jsonArrayTops.getJSONObject(i), concept));
		}
	}

	private ContentProviderOperation parseTopsPlayer(JSONObject jsonTops, String concept) throws JSONException{

		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mUri);
		builder.withValue("competition", mCompetition);
		builder.withValue("tops_concept", concept);
		builder.withValue("tops_name", jsonTops.getString(JsonKeys.PLAYER_NAME));
		// The quantity is read under the group's own key: an entry in the "goles" array with
		// "goles": 5 stores tops_concept "goles" and tops_quantity "5".
		builder.withValue("tops_quantity", jsonTops.getString(concept));
		builder.withValue("tops_id", jsonTops.getString(JsonKeys.PLAYER_ID));
		return builder.build();
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

}
