/*
 * Shows one group of a competition, with its matches and its standings on two tabs of a
 * ViewFlipper switched by radio buttons. The group selector reuses the matchday selector, and the
 * group name is stored in the "matchday" column for both tables. Picking a group queues a download
 * through PWLLoaderHelper.loadGroup. post then restarts two CursorLoaders with the same group, one
 * over matches and one over teams. The selected group and the visible tab are saved in the
 * instance state and restored on recreation.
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
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;

public class FragmentGroups extends BaseFragment implements PWLSelectorView.OnMatchdaySelectedListener,
PWLCalendarListView.OnMatchSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	private PWLCalendarListView mCalendar;
	private PWLStandingsListView mStandings;
	private PWLSelectorView mMatchdaySelector;
	private static final String SAVE_INSTANCE_SELECTOR_SELECTED_GROUP = "selectedGroup";
	/**
	 * Default group until a saved selection or a user choice replaces it; onRefresh reloads
	 * whatever this holds.
	 */
	private String currentGroup = "A";
	private static final int MATCHS_LOADER = 31;
	private static final int RANKING_LOADER = 32;
	private CompetitionInfo competitionInfo;
	private ViewFlipper viewFlipper;
	private RadioButton radioMatches;
	private RadioButton radioStandings;
	private static final String VIEWFLIPPER_TAB_TAG = "tab_tag";
	/**
	 * Child indexes in the ViewFlipper: 0 is the matches list and 1 the standings list.
	 */
	private static final int GROUP_TAB_0 = 0;
	private static final int GROUP_TAB_1 = 1;

	public FragmentGroups() {
		super();
	}

	@Override
	public String getAnalyticsUrl() {
		return "Groups_" + getCompetition();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_groups, container, false);
		mCalendar = (PWLCalendarListView) v.findViewById(R.id.calendar_calendar);
		mCalendar.setOnMatchSelectedListener(this);
		mCalendar.setCompetition(getCompetition());
		mCalendar.setIsVisible(isVisible);
		mStandings = (PWLStandingsListView) v.findViewById(R.id.standings_listView);
		mStandings.setIsVisible(isVisible);
		mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.calendar_matchdays);
		mMatchdaySelector.setOnMatchdaySelectedListener(this);
		mMatchdaySelector.addStatesFromChildren();
		// Initialize saved state
		initializeViewFlipper(v, savedInstanceState);
		return v;
	}

	/**
	 * Initialize the viewflipper for groups tabs
	 * @param v, root view
	 * @param savedInstanceState, saved instance state bundle
	 */
	private void initializeViewFlipper(View v, Bundle savedInstanceState) {
		//Add the behavior for the radio buttons to change between views
		radioMatches = (RadioButton) v.findViewById(R.id.radio0);
		radioStandings = (RadioButton) v.findViewById(R.id.radio2);
		viewFlipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper01);

		// One listener serves both buttons and switches by view ID.
		radioMatches.setOnClickListener(radioButtonListener);
		radioStandings.setOnClickListener(radioButtonListener);
		// Check on saved instance
		if (savedInstanceState != null &&
				savedInstanceState.containsKey(VIEWFLIPPER_TAB_TAG)) {
			// Without a saved tab, the flipper keeps its initial child.
			showTab(savedInstanceState.getInt(VIEWFLIPPER_TAB_TAG));
		}
	}

	/**
	 * Set the given group tab as current
	 * @param tab, tab to show
	 */
	private void showTab(int tab) {
		viewFlipper.setDisplayedChild(tab);
	}
	
	/**
	 * Built by the field initializer, so it already exists when initializeViewFlipper assigns it
	 * to the buttons.
	 */
	private View.OnClickListener radioButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.radio0) {
				showTab(GROUP_TAB_0);
			}
			else if (id == R.id.radio2) {
				showTab(GROUP_TAB_1);
			}
		}
	};

	@Override
	public void onMatchdaySelected(String groupSelected, int index) {
		Log.d(TAG, "onGroupSelection : " + groupSelected);
		onTrackUIEvent("groups_selection", groupSelected, getCompetition(), isSubleagueFragment());
		// Stored before the request so onRefresh and later saves use the new group even when the
		// request fails.
		currentGroup = groupSelected;
		if (PWLLoaderHelper.loadGroup(getActivity(), getServiceQueue(),
				getCompetition(), groupSelected)) {
			// Once the request is queued, both loaders restart with the same group. Otherwise the
			// error is shown and both lists are emptied.
			getLoaderManager().restartLoader(MATCHS_LOADER, getMatchdayBundle(groupSelected), this);
			getLoaderManager().restartLoader(RANKING_LOADER, getMatchdayBundle(groupSelected), this);
		}
		else {
			showError();
			mCalendar.swapCursor(null);
			mStandings.swapCursor(null);
		}
	}

	@Override
	protected boolean onRefresh() {
		// Request a reload of the selected group
		setIsLoading(true);
		// Reloads currentGroup and returns whether the request was queued.
		return PWLLoaderHelper.loadGroup(getActivity(), getServiceQueue(), getCompetition(), currentGroup);
	}

	@Override
	public void post(Type type, Bundle bundle) {
		int state = bundle.getInt("status", -1);
		switch (state) {
		case 0:
			setIsLoading(true);
			break;
		case 1:
			if (type == Type.CALENDAR_INFO) {
				// The selected group comes from the bundle's "extra_matchday"; the loaders are not
				// restarted in this case.
				mMatchdaySelector.setItems(competitionInfo.getTotalGroups(), bundle.getString("extra_matchday"), -1, PWLSelectorView.TYPE_GROUPS);
			}
			else if (type == Type.GROUP) {
				// Both loaders get the same bundle, so they show matches and standings of one
				// group.
				getLoaderManager().restartLoader(MATCHS_LOADER, bundle, this);
				getLoaderManager().restartLoader(RANKING_LOADER, bundle, this);
			}
			break;
		case 2:
			// Unlike the calendar, a network error only clears the indicator and shows a toast;
			// both lists keep their current rows.
			setIsLoading(false);
			Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
			break;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Get CompetitionInfo
		competitionInfo = new CompetitionInfo(getActivity(), getCompetition());
		if (savedInstanceState != null) {
			String selectedGroup = savedInstanceState.getString(SAVE_INSTANCE_SELECTOR_SELECTED_GROUP);
			if (selectedGroup != null) currentGroup = selectedGroup;
		}

		// currentGroup is still "A" here unless a saved selection exists. initLoader reuses loaders
		// that already exist after rotation and ignores the new bundle.
		mMatchdaySelector.setItems(competitionInfo.getTotalGroups(), currentGroup, -1, PWLSelectorView.TYPE_GROUPS);
		getLoaderManager().initLoader(MATCHS_LOADER, getMatchdayBundle(currentGroup), this);
		getLoaderManager().initLoader(RANKING_LOADER, getMatchdayBundle(currentGroup), this);
	}

	@Override
	public void onMatchSelected(String matchId) {
		onTrackUIEvent("match_selection", matchId, getCompetition(), isSubleagueFragment());
		getActivityHelper().goMatch(matchId, getCompetition());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMatchdaySelector != null) {
			// The tab index is saved alongside the group so initializeViewFlipper can restore it.
			outState.putString(SAVE_INSTANCE_SELECTOR_SELECTED_GROUP, mMatchdaySelector.getSelectedItem());
		}
		if (viewFlipper != null) {
			outState.putInt(VIEWFLIPPER_TAB_TAG, viewFlipper.getDisplayedChild());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// Read before the switch, so any loader ID needs a non-null bundle holding
		// "extra_matchday".
		String group = bundle.getString("extra_matchday");
		CursorLoader loader = null;
		PWLUriHelper mUriHelper = new PWLUriHelper();
		switch (loaderId) {
		case MATCHS_LOADER:
			loader = new CursorLoader(getActivity(),
					mUriHelper.buildMatchsUri(), null, "competition=? AND matchday=?", new String[] {getCompetition(), group}, null);
			break;
		case RANKING_LOADER:
			loader = new CursorLoader(getActivity(),
					mUriHelper.buildTeamsUri(), null, "competition=? AND matchday=?", new String[] {getCompetition(), group}, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case MATCHS_LOADER:
			mCalendar.swapCursor(cursor);
			break;
		case RANKING_LOADER:
			mStandings.swapCursor(cursor);
			break;
		}
		// Runs after whichever loader finishes first, so the indicator may clear while the other
		// list is still loading.
		setIsLoading(false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties only the list that belongs to the loader being reset.
		switch (loader.getId()) {
		case MATCHS_LOADER:
			mCalendar.swapCursor(null);
			break;
		case RANKING_LOADER:
			mStandings.swapCursor(null);
			break;
		}
	}

	/**
	 * Its key is the one onCreateLoader reads for both loaders.
	 */
	private Bundle getMatchdayBundle(String matchday) {
		Bundle b = new Bundle();
		b.putString("extra_matchday", matchday);
		return b;
	}
	
	@Override
	public void onCustomResume() {
		super.onCustomResume();
		// Both lists are checked separately because either may be null before onCreateView.
		if (mCalendar != null) mCalendar.setIsVisible(true);
		if (mStandings != null) mStandings.setIsVisible(true);
	}
	
	@Override
	public void onCustomPause() {
		super.onCustomPause();
		if (mCalendar != null) mCalendar.setIsVisible(false);
		if (mStandings != null) mStandings.setIsVisible(false);
	}
}
