/*
 * Turns a JSON array of matches for one competition and matchday into a batch of content-provider
 * operations: one delete of the rows stored for that pair, then one insert per array element, all
 * on the same matches URI. The delete sits first so that, when the batch is applied in order, the
 * new rows replace the old ones instead of adding to them. The batch is only built and returned
 * here, not applied. Status strings become integer codes through MATCH_STATUS, which
 * GetMatchInfoRemoteJsonHandler also reads.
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

public class GetCalendarRemoteJsonHandler extends JsonHandler {

    public interface Keys {
        String MATCH_ID = "id";
        String SHORTNAME_LOCAL = "pw_symid_equipo_local";
        String SHORTNAME_VISITOR = "pw_symid_equipo_visitante";
        String GOALS_LOCAL = "marcador_local";
        String GOALS_VISITOR = "marcador_visitante";
        String NAME_LOCAL = "pw_nombre_local";
        String NAME_VISITOR = "pw_nombre_visitante";
        String STATUS = "estado";
        String TIME = "hora";
    }

	/**
	 * Maps status strings, in spaced and unspaced spellings, to codes 0 to 10; keys that are put
	 * twice just get the same value again.
	 */
	public static Map<String, Integer> MATCH_STATUS;
	static{
		Map<String, Integer> aMap = new HashMap<>();
        aMap.put("PreMatch", 0);
		aMap.put("FirstHalf", 1);
        aMap.put("First Half", 1);
		aMap.put("HalfTime", 2);
		aMap.put("Half Time", 2);
		aMap.put("SecondHalf", 3);
        aMap.put("Second Half", 3);
        aMap.put("ExtraFirstHalf", 4);
        aMap.put("Extra First Half", 4);
        aMap.put("ExtraSecondHalf", 5);
        aMap.put("Extra Second Half", 5);
        aMap.put("ShootOut", 6);
        aMap.put("FullTime", 7);
        aMap.put("Postponed", 8);
        aMap.put("Abandoned", 9);
        aMap.put("Pre Match", 0);
        aMap.put("First Hall", 1);
        aMap.put("Half Time", 2);
        aMap.put("Second Half", 3);
        aMap.put("Extra First Half", 4);
        aMap.put("Extra Second Half", 5);
        aMap.put("Shoot Out", 6);
        aMap.put("Full Time", 7);
        aMap.put("Postponed", 8);
        aMap.put("Abandoned", 9);
        aMap.put(" ", 10);

		MATCH_STATUS = Collections.unmodifiableMap(aMap);
	}
    private String mCompetition, mMatchday;
    private PWLUriHelper mUriHelper;
    private Context mContext;

    /**
     * competition and matchday go both into the delete's selection and into every inserted row, so
     * the rows written here are the ones the next call for the same pair deletes.
     */
    public GetCalendarRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition, String matchday) {
        super(uriHelper.getAuthority());
        mContext = context;
        mUriHelper = uriHelper;
        mCompetition = competition;
        mMatchday = matchday;

    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json, ContentResolver contentResolver) throws JSONException, IOException {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONArray json_array = new JSONArray(json);
        ContentProviderOperation.Builder builder;

		// Delete current data
		Uri uri = mUriHelper.buildMatchsUri();
        builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection("competition=? AND matchday=?", new String[] { mCompetition, mMatchday });
        batch.add(builder.build());
		
		//Insert new data
        int nResult = json_array.length();
        // An empty array leaves a batch holding only the delete, which clears the stored matchday.
        for (int i = 0; i < nResult; i++) {
            builder = ContentProviderOperation.newInsert(uri);
            JSONObject row = (JSONObject) json_array.get(i);
            builder.withValue("competition", mCompetition);
            builder.withValue("matchday", mMatchday);
            builder.withValue("match_id", row.getString(Keys.MATCH_ID));
            builder.withValue("local_shortname", row.getString(Keys.SHORTNAME_LOCAL));
            builder.withValue("visitor_shortname", row.getString(Keys.SHORTNAME_VISITOR));
            builder.withValue("goals_local", row.getString(Keys.GOALS_LOCAL));
            builder.withValue("goals_visitor", row.getString(Keys.GOALS_VISITOR));
            builder.withValue("local_name", row.getString(Keys.NAME_LOCAL));
            builder.withValue("visitor_name", row.getString(Keys.NAME_VISITOR));
            // A status missing from MATCH_STATUS is stored as 0, the same code as PreMatch.
            Integer status = MATCH_STATUS.get(row.getString(Keys.STATUS));
            builder.withValue("match_status", status == null ? 0 : status);
            // hora is split on single spaces: a value like "<day> <hour>" gives match_day "<day>"
            // and match_hour "<hour>", anything after a second space is dropped, and a value with
            // no space throws ArrayIndexOutOfBoundsException at timeArray[1].
            String[] timeArray = row.getString(Keys.TIME).split(" ");
            builder.withValue("match_day", timeArray[0]);
            builder.withValue("match_hour", timeArray[1]);

            batch.add(builder.build());

        }

        return batch;

    }


}
