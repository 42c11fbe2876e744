/*
 * Fills a Match given through setMatch with the live score, status, each side's scorers and the
 * narration read from one match JSON object, and returns that same Match. setMatch must run before
 * parseToObject, since otherwise mMatch is null and the first assignment throws
 * NullPointerException; the Match's matchStatsLocal and matchStatsVisitor must also be set. A bad
 * narration entry is skipped, while a bad goal entry aborts the whole parse with JSONException.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.Context;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.Goal;
import com.ixvaza.pwleagues.data.model.Live;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchInfoRemoteJsonHandler extends JsonHandler {

    private PWLUriHelper mUriHelper;
    private String mCompetition, mMatchid;
    private Match mMatch;
    private Context mContext;

    private interface JsonKeys {
        String GOALS_NUMBER_LOCAL = "marcador_local";
        String GOALS_NUMBER_VISITOR = "marcador_visitante";
        String NARRATION = "comentarios";
        String NARRATION_TYPE = "type";
        String NARRATION_MINUTE = "minute";
        String NARRATION_SECOND = "second";
        String NARRATION_COMMENT = "comment";
        String NARRATION_PERIOD = "period";
        String STATUS = "estado";
        String GOALS_LOCAL = "goleadores_local";
        String GOALS_VISITOR = "goleadores_visitante";
        String GOALS_NAME = "name";
        String GOALS_TIME = "Time";
    }

    /**
     * Leaves every field null; parseToObject only reads mMatch, so calling setMatch is enough for
     * this form.
     */
    public GetMatchInfoRemoteJsonHandler (){}

    public GetMatchInfoRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition, String matchid) {
        super(uriHelper.getAuthority());
        mContext = context;
        mUriHelper = uriHelper;
        mCompetition = competition;
        mMatchid = matchid;

    }

    @Override
    public ModelResult parseToObject(String jsonString) throws JSONException, IOException {
        JSONObject jsonResponse = new JSONObject(jsonString);
        mMatch.goalsLocal = jsonResponse.getString(JsonKeys.GOALS_NUMBER_LOCAL);
        mMatch.goalsVisitor = jsonResponse.getString(JsonKeys.GOALS_NUMBER_VISITOR);
        Integer status = GetCalendarRemoteJsonHandler.MATCH_STATUS.get(jsonResponse.getString(JsonKeys.STATUS));
        // An unknown status becomes 10 here, whereas GetCalendarRemoteJsonHandler stores 0 for the
        // same case.
        mMatch.status = status == null ? 10 : status;
        JSONArray goalsJsonArray = jsonResponse.getJSONArray(JsonKeys.GOALS_LOCAL);
        // Both lists are replaced before filling, so parsing again into the same Match drops the
        // earlier scorers instead of appending to them.
        mMatch.matchStatsLocal.goalEvents = new ArrayList<>();
        mMatch.matchStatsVisitor.goalEvents = new ArrayList<>();
        if (goalsJsonArray.length() > 0) {
            for (int i = 0; i < goalsJsonArray.length(); i++) {
                mMatch.matchStatsLocal.goalEvents.add(parseGoal(goalsJsonArray.getJSONObject(i)));
            }
        }
        goalsJsonArray = jsonResponse.getJSONArray(JsonKeys.GOALS_VISITOR);
        if (goalsJsonArray.length() > 0) {
            for (int i = 0; i < goalsJsonArray.length(); i++) {
                mMatch.matchStatsVisitor.goalEvents.add(parseGoal(goalsJsonArray.getJSONObject(i)));
            }
        }


        mMatch.narration = parseNarration(jsonResponse.getJSONArray(JsonKeys.NARRATION));

        return mMatch;
    }

    /**
     * Entries are kept in array order; any entry for which parseLive throws JSONException, such as
     * one without a minute, is left out, so the list may be empty.
     */
    private ArrayList<Live> parseNarration(JSONArray jsonArrayNarration) throws JSONException {
        ArrayList<Live> narration = new ArrayList<Live>();
        for (int i = 0; i < jsonArrayNarration.length(); i++)
            try {
                narration.add(parseLive(jsonArrayNarration.getJSONObject(i)));
            } catch (JSONException e) {
            }
        return narration;

    }

    private Live parseLive(JSONObject jsonLive) throws JSONException {
        // isNull is true for a missing key or a JSON null; the exception only signals
        // parseNarration to skip this entry.
        if (jsonLive.isNull(JsonKeys.NARRATION_MINUTE))
            throw new JSONException("");
        // Minute 45 and second 30 give the time text "45' 30''".
        return new Live(jsonLive.getString(JsonKeys.NARRATION_MINUTE) + "' "
                + jsonLive.getString(JsonKeys.NARRATION_SECOND) + "''",
                jsonLive.getString(JsonKeys.NARRATION_COMMENT),
                jsonLive.getString(JsonKeys.NARRATION_TYPE));
    }

    private Goal parseGoal(JSONObject jsonGoals) throws JSONException {
        return new Goal(jsonGoals.getString(JsonKeys.GOALS_NAME), jsonGoals.getString(JsonKeys.GOALS_TIME));
    }

    /**
     * Stores the caller's Match itself, so parseToObject changes that object in place.
     */
    public void setMatch(Match match) {
        mMatch = match;
    }
}
