package com.ixvaza.pwleagues.service.json;

import android.content.Context;

import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.LeagueInfo;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCalendarInfoRemoteJsonHandler extends JsonHandler {

    private interface JsonKeys {
        String COMPETITION_NAME = "nombre";
        String TOTAL_ROUNDS = "numero_cruces";
        String TOTAL_MATCHDAYS = "numero_jornadas";
        String CURRENT_MATCHDAY = "jornada_actual";
        String TEAM_VERSION = "version_equipos";
        String PLAYERS_VERSION = "version_jugadores";
        String HEADER = "cabecera_android_";
        String SPLASH = "splash_android_";
        String TOTAL_GROUPS = "numero_grupos";
    }

    private String mCompetition;
    private Context mContext;

    public GetCalendarInfoRemoteJsonHandler(Context context, String competition) {
        super();
        mContext = context;
        mCompetition = competition;

    }

    @Override
    protected ModelResult parseToObject(String json) throws JSONException, IOException {
        JSONObject json_object = new JSONObject(json);
        LeagueInfo leagueInfo = new LeagueInfo();

        int totalRounds = json_object.getInt(JsonKeys.TOTAL_ROUNDS);
        int totalMatchdays = json_object.getInt(JsonKeys.TOTAL_MATCHDAYS);
        // Matchdays played before the knockout rounds (each round takes two matchdays, the last one only one)
        int groupMatchdays = totalMatchdays - (totalRounds * 2 - 1);
        int currentJornadaActual = json_object.getInt(JsonKeys.CURRENT_MATCHDAY);

        int currentRound = 0;

        // The first knockout round is 2, as RestWorkerThread.doInitSubtournamentLoad (2 -> "8",
        // 3 -> "4", 4 -> "2", 5 -> "1") and FragmentRounds (index = round - 2) read it, and each
        // round spans two matchdays except the last. Example: 4 rounds and 13 matchdays give 6
        // group matchdays, so matchdays 7-8 give round 2, 9-10 round 3, 11-12 round 4 and 13
        // round 5. Up to matchday 6 the round stays 0.
        if (currentJornadaActual > groupMatchdays)
            currentRound = (int) Math.ceil((currentJornadaActual - groupMatchdays) / 2f) + 1;

        CompetitionInfo comp = new CompetitionInfo(mContext, mCompetition);
        comp.setCompetitionRealName(json_object.getString(JsonKeys.COMPETITION_NAME));
        comp.setCurrentMatchday(currentJornadaActual);
        comp.setCurrentRound(currentRound);
        comp.setTotalMatchdays(totalMatchdays);
        comp.setTotalRounds(totalRounds);
        // This stores the server's numero_grupos value, not the groupMatchdays matchday count
        // computed above.
        comp.setTotalGroups(json_object.getInt(JsonKeys.TOTAL_GROUPS));
        leagueInfo.playersVersion = json_object.getString(JsonKeys.PLAYERS_VERSION);

        return leagueInfo;

    }

}
