/*
 * Shows the matches of one selected round of a competition, with a round selector above a list
 * filled from the local matches table. CompetitionInfo, built in onActivityCreated, supplies the
 * current and total round counts, and a selector index maps to the stored matchday value
 * 2^(total-index-1), which travels in a loader bundle into the query. Picking a round asks the
 * service to fetch it and restarts the loader, while service callbacks in post rebuild the
 * selector or restart the loader when data arrives. Before display, matches of today whose hour
 * has come and that are still in status 0 are marked started in the provider and the round is
 * queried again.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.PWLDateUtils;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLRoundsListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;

import java.text.ParseException;
import java.util.Date;

public class FragmentRounds extends BaseFragment
        implements PWLSelectorView.OnMatchdaySelectedListener, PWLCalendarListView.OnMatchSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Loader id shared by initLoader and restartLoader, so a newly picked round replaces the
     * previous match query instead of adding a second loader.
     */
    private static final int MATCHS_LOADER = 61;
    /**
     * Bundle key for the selector position across recreation; written in onSaveInstanceState and
     * read back in onActivityCreated.
     */
    private static final String SAVE_INSTANCE_SELECTOR_SELECTED_ROUND = "saved_round";
    private PWLRoundsListView mCalendar;
    private PWLSelectorView mMatchdaySelector;
    /**
     * Selector position, not a matchday value: getRoundFromIndex turns it into the matchday stored
     * in the matches table, and swapCursor receives both.
     */
    private int currentRoundIndex = 0;
    /**
     * Matchday string of the last query built in onCreateLoader; onLoadFinished reuses it so its
     * requery selects the same round the loader did.
     */
    private String JORNADA;
    protected Activity mActivity;

    /**
     * Set in onActivityCreated; onMatchdaySelected, post and the loader callbacks all read its
     * round counts and depend on it being set there.
     */
    private CompetitionInfo competitionInfo;

    @Override
    public String getAnalyticsUrl() {
        return "Phases_"+getCompetition();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rounds, container, false);

        mCalendar = (PWLRoundsListView) v.findViewById(R.id.calendar_calendar);
        mCalendar.setOnMatchSelectedListener(this);
        mCalendar.setCompetition(getCompetition());
        // Starts the list with the base fragment's visibility flag; onCustomResume and
        // onCustomPause toggle it afterwards.
        mCalendar.setIsVisible(isVisible);

        mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.calendar_matchdays);
        mMatchdaySelector.setOnMatchdaySelectedListener(this);
        mMatchdaySelector.addStatesFromChildren();
        return v;
    }


    @Override
    public void onMatchdaySelected(String matchdaySelected, int index) {

        // Stored first so that both the loader path and the error path fill the list slot for this
        // index.
        currentRoundIndex = index;
        Log.d(TAG, "onMatchdaySelected : " + matchdaySelected);

        // Track UI event
        onTrackUIEvent("phase_selection", matchdaySelected, getCompetition(), isSubleagueFragment());

        // Converts the index to the matchday value, e.g. with 4 total rounds index 1 gives
        // 2^(4-1-1) = 4, passed on as the string "4".
        String round = ""+getRoundFromIndex(competitionInfo.getTotalRounds(), index );

        // On success the local query is restarted at once, and the later ROUND callback in post
        // restarts it again once the fetched data has landed.
        if (PWLLoaderHelper.loadRound(getActivity(), getServiceQueue(), getCompetition(), round)) {

            // restartLoader drops any existing loader with this id, so the new matchday argument
            // takes effect.
            getLoaderManager().restartLoader(MATCHS_LOADER, getMatchdayBundle(round), this);

        } else {
            // When loadRound returns false, the error is shown and the list for the selected
            // index is emptied.
            showError();
            mCalendar.swapCursor(currentRoundIndex, getRoundFromIndex(competitionInfo.getTotalRounds() ,currentRoundIndex), null);
        }


    }

    @Override
    protected boolean onRefresh() {
        // The returned flag is whatever loadCalendarInfo reports; its CALENDAR_INFO callback in
        // post is what rebuilds the selector.
        setIsLoading(true);
        return PWLLoaderHelper.loadCalendarInfo(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {

        // Status 0 is handled as started, 1 as finished and 2 as failed; a bundle without the key
        // gives -1, matches no case and is ignored.
        int status = bundle.getInt("status", -1);

        switch (status) {
            case 2:
                setIsLoading(false);
                Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                setIsLoading(true);
                break;
            case 1:

                if (type == Type.CALENDAR_INFO) {

                    // Rebuilds the selector from the total rounds once calendar info has arrived,
                    // keeping the current index. With no index yet (no stored info when
                    // onActivityCreated ran) it takes the current round, as onActivityCreated does.
                    if (currentRoundIndex < 0) currentRoundIndex = competitionInfo.getCurrentRound() - 2;
                    // Passing the current index back keeps the user's selection when the selector
                    // is rebuilt.
                    mMatchdaySelector.setItems(competitionInfo.getTotalRounds(), null, currentRoundIndex, PWLSelectorView.TYPE_ROUNDS);

                } else if (type == Type.ROUND) {

                    Log.d(TAG, "post RestStatus.FINISH_LOADING  ROUND");
                    // The service bundle itself becomes the loader arguments, so it must carry
                    // "extra_matchday" for onCreateLoader to know which round to query.
                    getLoaderManager().restartLoader(MATCHS_LOADER, bundle, this);
                }

                break;
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Integer savedRoundIndex;

        // Load the competition info
        competitionInfo = new CompetitionInfo(getActivity(), getCompetition());

        // Setting current round by default
        currentRoundIndex = competitionInfo.getCurrentRound() - 2;

        // Use data saved if available
        if (savedInstanceState != null) {

            // Bundle.getInt returns 0 when the key is absent, so a saved state without a position
            // selects index 0 instead of the current round.
            savedRoundIndex = savedInstanceState.getInt(SAVE_INSTANCE_SELECTOR_SELECTED_ROUND);
            if (savedRoundIndex != null) {
                currentRoundIndex = savedRoundIndex;
            }
        }

        // Selector and first query are set up here only for index 2 or more, e.g. current round 5
        // gives index 3; for lower indexes the selector is built later in post on CALENDAR_INFO.
        if (currentRoundIndex > 1){

            mMatchdaySelector.setItems(competitionInfo.getTotalRounds(), null, currentRoundIndex, PWLSelectorView.TYPE_ROUNDS);
            // initLoader reuses an existing loader with this id, for example after recreation, and
            // builds a new one only when none exists.
            getLoaderManager().initLoader(MATCHS_LOADER, getMatchdayBundle("" + getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex)) , this);

        }

    }


    @Override
    public void onMatchSelected(String matchId) {

        // Track UI event
        onTrackUIEvent("match_selection", matchId, getCompetition(), isSubleagueFragment());

        getActivityHelper().goMatch(matchId, getCompetition());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMatchdaySelector != null) {
            // Saves the selector's own position, which onActivityCreated restores in place of the
            // current-round default.
            outState.putInt(SAVE_INSTANCE_SELECTOR_SELECTED_ROUND, mMatchdaySelector.getSelectedPosition());
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

        Loader<Cursor> cursorLoader = null;

        PWLUriHelper mUriHelper = new PWLUriHelper();


        switch (loaderId) {
            case MATCHS_LOADER:
                // Comes from getMatchdayBundle or from the service bundle passed on by post.
                String round = bundle.getString("extra_matchday");

                JORNADA = round;
                Log.d(TAG,"onCreateLoader MATCHS_LOADER round"+round);
                // Selects every match of this competition with the requested matchday, both values
                // bound as strings to the two placeholders.
                cursorLoader = new CursorLoader(getActivity(),
                        mUriHelper.buildMatchsUri(),
                        null,
                        "competition=? AND matchday=?",
                        new String[] {getCompetition(), round},
                        null);
                break;
        }

        // Null for any loader id other than MATCHS_LOADER.
        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        PWLUriHelper mUriHelper = new PWLUriHelper();

        switch (loader.getId()) {

            case MATCHS_LOADER:
                // A null cursor skips the status pass and reaches swapCursor below as null,
                // emptying the slot.
                if(cursor!=null){
                    Log.d("PW", "MATCHS DOWNLOADED === " + cursor.getCount());

                    // A match still in status 0 that falls on today's day and month, and whose
                    // hour has been reached, is rewritten to status 1 with "-" for both goal
                    // counts.
                    int matchs = cursor.getCount();
                    // Set when any row was rewritten; decides whether the delivered cursor must be
                    // replaced after the loop.
                    boolean needsRequery = false;
                    // Columns are looked up by name, so the matches table must provide match_id,
                    // match_day, match_hour and match_status.
                    for(int i=0; i<matchs; i++){
                        cursor.moveToPosition(i);
                        int matchId = cursor.getInt(cursor.getColumnIndex("match_id"));
                        Log.d("PW","MATCH ID  === " + matchId);
                        String dayMonth = cursor.getString(cursor.getColumnIndex("match_day"));
                        String time = cursor.getString(cursor.getColumnIndex("match_hour"));
                        Integer state = cursor.getInt(cursor.getColumnIndex("match_status"));
                        Log.d("PW","MATCH STATE  === " + state);
                        try {
                            // Day-month text and hour text are joined and parsed; a row that fails
                            // to parse goes to the catch below and keeps its status.
                            Date matchDate = PWLDateUtils.parseUkDate(dayMonth + " " + time);
                            Date nowDate = new Date();
                            Log.d("PW", "NOW == " + PWLDateUtils.getDayAndMonth(nowDate));
                            // Only hours are compared, so a match at 14:30 counts as reached from
                            // 14:00, e.g. now 14:05 gives 14 >= 14.
                            int horaPartido = matchDate.getHours();
                            boolean yoPartidoyAhora;
                            // mirar si HOY + misma hora
                            yoPartidoyAhora = PWLDateUtils.getDayAndMonth(nowDate).equals(PWLDateUtils.getDayAndMonth(matchDate)) & nowDate.getHours() >= horaPartido;

                            // Both checks must hold; any status other than 0, or a match on
                            // another day, leaves the row untouched.
                            if((state==0) & (yoPartidoyAhora)){
                                //MIRAR SI EXISTE UN PARTIDO HOY QUE HAYA COMENZADO
                                needsRequery = true;

                                // cojo el Activity
                                mActivity = getActivity();
                                // mActivity is assigned only here, in the same branch that sets
                                // needsRequery, so the requery below always has it.
                                ContentResolver cr = mActivity.getContentResolver();
                                // Status 1 with "-" for both goals marks the match as begun with
                                // no score yet.
                                ContentValues cv = new ContentValues();
                                cv.put("match_status", 1);
                                cv.put("goals_local", "-");
                                cv.put("goals_visitor", "-");
                                // Updates the single row addressed by its match_id; the returned
                                // row count is only logged.
                                int cuantos = cr.update(mUriHelper.buildMatchsUri(cursor.getInt(cursor.getColumnIndex("match_id"))), cv, null, null);
                                // LOG DE DEBUG:
                                Log.d("PW", "RESULTADO UPDATE = " + cuantos);
                                Log.d("PW", "HORA = " + nowDate.getHours());

                            }
                        } catch (ParseException e) {
                            // A parse failure is only printed, and the loop carries on with the
                            // next row.
                            e.printStackTrace();
                        }

                    } // Fin del bucle For
                    //mirar si tengo que volver a cargar el cursor
                    if(needsRequery){
                        //si tengo que cargar el cursor
                        ContentResolver cr = mActivity.getContentResolver();
                        Log.d("PW", "COMPETITION = " + getCompetition() + " Y JORNADA = " + JORNADA);
                        // Synchronous query with the same selection and JORNADA as onCreateLoader;
                        // its cursor replaces the loader's so the list shows the rewritten rows.
                        cursor = cr.query(mUriHelper.buildMatchsUri(),
                                null,
                                "competition=? AND matchday=?",
                                new String[]{getCompetition(), JORNADA},
                                null);
                        Log.d("PW", "MATCHS RECARGADOS === " + cursor.getCount());

                    }
                }
                // Fills the slot for the current index, recomputing its matchday value so slot and
                // value agree.
                mCalendar.swapCursor(currentRoundIndex, getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex), cursor);
                // Ends the loading state set by onRefresh or by a status-0 post.
                setIsLoading(false);
                break;
        }

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {
            case MATCHS_LOADER:
                // Empties the current slot so the list no longer holds the loader's released
                // cursor.
                mCalendar.swapCursor(currentRoundIndex, getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex), null);
        }
    }

    private Bundle getMatchdayBundle(String matchday) {

        Bundle bundle = new Bundle();
        // The key onCreateLoader reads back as the matchday.
        bundle.putString("extra_matchday", matchday);
        return bundle;
    }

    private int getRoundFromIndex(int total, int currentMatchdayIndex) {
        // The last index maps to 1 and each earlier index doubles it, e.g. total 3 gives 4, 2, 1
        // for indexes 0, 1, 2; an index of total or more yields a fraction the cast turns into 0.
        return (int) Math.pow(2, total - currentMatchdayIndex - 1);
    }

    @Override
    public void onCustomResume() {
        super.onCustomResume();

        // mCalendar stays null until onCreateView has run, so a resume or pause before that has
        // nothing to update.
        if (mCalendar != null) {
            mCalendar.setIsVisible(true);
        }

    }

    @Override
    public void onCustomPause() {
        super.onCustomPause();

        if (mCalendar != null) {
            mCalendar.setIsVisible(false);
        }

    }
}
