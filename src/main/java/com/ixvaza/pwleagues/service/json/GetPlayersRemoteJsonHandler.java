/*
 * Converts a JSON array of players into a ContentProvider batch that replaces one competition's
 * rows in the players table: a delete filtered on that competition comes first, then one insert
 * per array element. The batch goes back through the parse hook, and JsonHandler.parseAndApply
 * hands it to ContentResolver.applyBatch against the authority taken from the PWLUriHelper at
 * construction. Position names become integer codes through POSITION_MAP, which the static block
 * builds once and wraps as unmodifiable.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayersRemoteJsonHandler extends JsonHandler{

	/**
	 * Maps the position text of a row to the integer stored in player_position; the wrapped map
	 * rejects put with UnsupportedOperationException.
	 */
	public static Map<String, Integer> POSITION_MAP;
	
    private interface JsonKeys {
        String NAME = "Name";
        String POSITION = "Position";
        String KNOWN_NAME = "known_name";
        String PLAYER_ID = "uID";
        String TEAM_ID = "equipo_id";
        String TEAM_SHORTNAME = "equipo_pw_symid";
        String DORSAL = "jersey_num";
        String BIRTHDAY= "birth_date";
        String HEIGHT= "height";
        String WEIGHT= "weight";
    }


	private static final String TAG = GetPlayersRemoteJsonHandler.class.getCanonicalName();
	private final Context mContext;
	private String mCompetition;
	private final PWLUriHelper mUriHelper;

    static{
    	Map<String, Integer> positionMap = new HashMap<String, Integer>();
        positionMap.put("Goalkeeper", 0);
        positionMap.put("Defender", 1);
        positionMap.put("Midfielder", 2);
        positionMap.put("Forward", 3);
        positionMap.put("Substitute", 4);
        POSITION_MAP = Collections.unmodifiableMap(positionMap);
    }

	/**
	 * The helper's authority is passed to super so parseAndApply targets that provider;
	 * competition is written into every inserted row and used as the delete filter.
	 */
	public GetPlayersRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition){
		super(uriHelper.getAuthority());
		mContext = context;
		mCompetition = competition;
		mUriHelper = uriHelper;
		
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonString,
			ContentResolver resolver) throws JSONException, IOException {
		final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONArray jResult =new JSONArray(jsonString);
        
        Uri playersUri = mUriHelper.buildPlayersUri();
        // Only this competition's rows are deleted; players of other competitions stay. The inserts
        // that follow go in the same batch.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(playersUri);
        builder.withSelection("competition=?", new String[]{mCompetition});
        batch.add(builder.build());
        // An empty array leaves only the delete in the batch, so applying it clears the
        // competition's players.
        int nResult= jResult.length();
        for(int i=0;i<nResult;i++)
        {
        	builder = ContentProviderOperation.newInsert(playersUri);
        	// An element that is not an object fails the cast with ClassCastException, which is
        	// unchecked and so is not one of the exceptions parseAndApply wraps.
        	JSONObject row = (JSONObject) jResult.get(i);

        	builder.withValue("competition", mCompetition);
        	// getString throws JSONException when a required key is missing; nothing is applied
        	// until parse returns, so one bad row discards the whole batch, including the delete.
        	builder.withValue("player_id", row.getString(JsonKeys.PLAYER_ID));
        	// Falls back to Name when known_name is missing or null:
        	// {"Name":"A","known_name":null} stores "A" in both name columns.
        	builder.withValue("player_knownname", row.isNull(JsonKeys.KNOWN_NAME)?row.getString(JsonKeys.NAME):row.getString(JsonKeys.KNOWN_NAME));
        	builder.withValue("player_name", row.getString(JsonKeys.NAME));
        	builder.withValue("player_team", row.getString(JsonKeys.TEAM_SHORTNAME));
        	builder.withValue("player_team_id", row.getString(JsonKeys.TEAM_ID));
        	builder.withValue("player_dorsal", row.getString(JsonKeys.DORSAL));
        	// "Forward" stores 3; a position text not in the map gives get a null, so the column
        	// receives null.
        	builder.withValue("player_position", POSITION_MAP.get(row.getString(JsonKeys.POSITION)));
        	builder.withValue("player_birthdate", row.getString(JsonKeys.BIRTHDAY));
        	builder.withValue("player_height", row.getString(JsonKeys.HEIGHT));
            builder.withValue("player_weight", row.getString(JsonKeys.WEIGHT));
        	batch.add(builder.build());
        }
        return batch;
	}


}
