/*
 * Lists the competition's teams from the local teams table and opens a team page on tap. The
 * loader started in onActivityCreated queries four columns filtered by competition, and each
 * delivery replaces the list's cursor and clears the loading flag. onRefresh requests the same
 * ranking download as the standings screen, and post only tracks its start and failure.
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
import com.ixvaza.pwleagues.widget.PWLTeamListView;

public class FragmentTeamList extends BaseFragment
        implements PWLTeamListView.OnTeamSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only these columns reach the list; the query still filters on competition, since a WHERE
     * clause may use columns not in the projection.
     */
    private static final String[] TEAM_LIST_PROJECTION = {"_id", "team_id",
            "team_name", "team_shortname"};

    private PWLTeamListView teamsList;

    @Override
    public String getAnalyticsUrl() {
        return "Teams";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_list, container, false);
        teamsList = (PWLTeamListView) v.findViewById(R.id.teamsList);
        teamsList.setOnTeamSelected(this);
        teamsList.setCompetition(getCompetition());

        return v;
    }

    @Override
    public void onTeamSelected(String teamId) {

        // Track UI event
        onTrackUIEvent("team_selection", teamId, getCompetition(), isSubleagueFragment());
        getActivityHelper().goTeam(teamId);
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        return PWLLoaderHelper.loadRanking(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {

        // A missing status gives -1 and matches no case; status 1 needs no action because the
        // loader delivers the rows.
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
        // Loader id 0 is local to this fragment's LoaderManager; arguments are null because the
        // query depends only on the competition.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        PWLUriHelper mUriHelper = new PWLUriHelper();

        // No sort order is given, so rows come in the provider's default order.
        return new CursorLoader(getActivity(), mUriHelper.buildTeamsUri(), TEAM_LIST_PROJECTION,
                "competition=?",
                new String[]{getCompetition()}, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        teamsList.swapCursor(cursor);
        setIsLoading(false);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Releases the list's cursor when the loader resets.
        teamsList.swapCursor(null);

    }
}
