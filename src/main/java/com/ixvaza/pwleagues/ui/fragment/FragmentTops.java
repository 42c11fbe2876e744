/*
 * Shows the competition's top-player rankings from the local tops table and opens a player page
 * when one is tapped. onActivityCreated starts a cursor loader whose results go to the list's
 * updateListWithCursor, after which loading ends. onRefresh requests a tops download, and post
 * only moves the loading flag on start and failure.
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
import com.ixvaza.pwleagues.widget.PWLTopsListView;

public class FragmentTops extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, PWLTopsListView.PlayerSelectedListener {

    private PWLTopsListView mTops;

    @Override
    public String getAnalyticsUrl() {
        return "Tops";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tops, container, false);

        mTops = (PWLTopsListView) v.findViewById(R.id.tops_info);
        mTops.setOnPlayerSelectedListener(this);
        return v;
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        return PWLLoaderHelper.loadTops(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {

        // A missing status yields -1 and no case runs; on status 2 the service message is logged.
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
        // Null arguments since onCreateLoader uses only the competition; id 0 is local to this
        // fragment's LoaderManager.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        PWLUriHelper mUriHelper = new PWLUriHelper();

        // Rows sort by _id first; tops_quantity only orders rows that share an _id.
        return new CursorLoader(getActivity(), mUriHelper.buildTopsUri(), null,
                "competition=?",
                new String[]{getCompetition()}, "_id ASC ,tops_quantity DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The list takes the cursor through updateListWithCursor rather than a swap, then loading
        // ends.
        mTops.updateListWithCursor(cursor);
        setIsLoading(false);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Event generated when a player has been selected in the TOPS list.
     */
    @Override
    public void onPlayerSelected(String playerId) {

        // Track UI event
        onTrackUIEvent("tops_selection", playerId, getCompetition(), isSubleagueFragment());
        // Opens the player page by player id alone, without passing the competition.
        getActivityHelper().goPlayer(playerId);

    }
}
