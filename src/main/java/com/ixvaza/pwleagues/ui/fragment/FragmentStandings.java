/*
 * Shows the competition's teams ordered by points, read from the local teams table through a
 * cursor loader. onActivityCreated starts the loader and at once requests a ranking download; a
 * subleague fragment uses the last-league ranking request instead and ignores team taps. post only
 * moves the loading flag on start and failure, while the list changes only through loader
 * deliveries.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

public class FragmentStandings extends BaseFragment implements PWLStandingsListView.OnTeamSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int RANKING_LOADER_ID = 77;
    private static final String ANALYTICS_TAG = "Standings";

    private PWLStandingsListView mStandings;

    @Override
    public String getAnalyticsUrl() {
        // Competition X as a subleague reports "Standings_X"; otherwise the name is just
        // "Standings".
        return isSubleagueFragment() ? ANALYTICS_TAG + "_" + getCompetition() : ANALYTICS_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_standings, container, false);

        mStandings = ((PWLStandingsListView) v.findViewById(R.id.standings_listView));
        mStandings.setOnTeamSelected(this);
        mStandings.setIsVisible(isVisible);
        return v;
    }

    @Override
    protected boolean onRefresh() {

        setIsLoading(true);

        // The result is whatever the chosen PWLLoaderHelper call returns; the subleague test
        // matches the one in getAnalyticsUrl and onTeamSelected.
        return isSubleagueFragment() ?
                PWLLoaderHelper.loadRankingLastLeague(getActivity(), getServiceQueue(), getCompetition()) :
                PWLLoaderHelper.loadRanking(getActivity(), getServiceQueue(), getCompetition());
    }


    @Override
    public void post(Type type, Bundle bundle) {

        // A missing status gives -1 and matches no case; status 1 needs no action because the
        // loader supplies the rows.
        int status = bundle.getInt("status", -1);

        switch (status) {
            case 0:
                setIsLoading(true);
                break;
            case 2:
                setIsLoading(false);
                Log.e(TAG, "post, Error loading Tops. Error message: " + bundle.getString("message"));
                break;

            case 1:

                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"onActivityCreated");
        Log.d(TAG,"onActivityCreated");
        // Null loader arguments, since onCreateLoader builds its query from the competition alone.
        getLoaderManager().initLoader(RANKING_LOADER_ID, null, this);

        // Starts the ranking download right after the loader; the boolean result is not used here.
        onRefresh();
    }

    @Override
    public void onTeamSelected(String teamId) {

        // Subleague standings neither track the tap nor open a team page.
        if (!isSubleagueFragment()) {

            // Track UI event
            onTrackUIEvent("standings_selection", teamId, getCompetition(), isSubleagueFragment());

            getActivityHelper().goTeam(teamId);

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        PWLUriHelper mUriHelper = new PWLUriHelper();

        // Sorted by team_points descending, with no second sort key for teams on equal points.
        return new CursorLoader(getActivity(), mUriHelper.buildTeamsUri(), null,
                "competition=?", new String[]{getCompetition()}, "team_points DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands the new cursor to the list and ends the loading state begun by onRefresh or post.
        mStandings.swapCursor(cursor);
        setIsLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mStandings.swapCursor(null);
    }

    @Override
    public void onCustomResume() {
        super.onCustomResume();

        // mStandings stays null until onCreateView has run.
        if (mStandings != null) {
            mStandings.setIsVisible(true);
        }

    }

    @Override
    public void onCustomPause() {
        super.onCustomPause();

        if (mStandings != null) {
            mStandings.setIsVisible(false);
        }

    }
}
