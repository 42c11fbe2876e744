/*
 * Shows the matches of one matchday of a competition and lets the user pick the matchday. A
 * selection asks PWLLoaderHelper to queue a download on the service queue. The service reports
 * progress through post, with status 0 meaning loading, 1 done and 2 network error, and the
 * fragment then restarts a CursorLoader that reads matches by competition and matchday. When rows
 * arrive, any match still in status 0 whose start hour has passed today is rewritten to status 1
 * with "-" scores, and the rows are queried again before display. Subleague fragments skip the
 * calendar-info request and load their rows through loadCalendarLastLeague.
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
import com.ixvaza.pwleagues.widget.PWLSelectorView;

import java.text.ParseException;
import java.util.Date;

public class FragmentCalendar extends BaseFragment implements PWLSelectorView.OnMatchdaySelectedListener,
PWLCalendarListView.OnMatchSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final String ANALYTICS_TAG = "Results";
	private PWLCalendarListView mCalendar;
	private PWLSelectorView mMatchdaySelector;
	private static final String SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY = "selectedMatchday";
	private static final int CALENDAR_LOADER = 51;
	/**
	 * Stays "-1" only until onActivityCreated replaces it with the competition's current matchday
	 * or the saved one.
	 */
	private String currentMatchdaySelected = "-1";
	private CompetitionInfo competitionInfo;
	/**
	 * Assigned only inside the row-update branch of onLoadFinished, which is also the only path
	 * that reads it afterwards.
	 */
	protected Activity mActivity;
	/**
	 * Matchday of the most recently created loader. onCreateLoader writes it and onLoadFinished
	 * reuses it to query the rows again.
	 */
	private String JORNADA;

	public FragmentCalendar() {
		super();
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_calendar, container, false);
		mCalendar = (PWLCalendarListView) v.findViewById(R.id.cal_calendar);
		mCalendar.setOnMatchSelectedListener(this);
		mCalendar.setCompetition(getCompetition());
		// Views created after onCustomResume must start visible, so the current flag is copied
		// rather than assumed.
		mCalendar.setIsVisible(isVisible);
		mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.cal_matchDays);
		mMatchdaySelector.setOnMatchdaySelectedListener(this);
		mMatchdaySelector.addStatesFromChildren();
		return v;
	}

	// START
	@Override
	public void onStart() {
		Log.d("PW", "STAAAAAAAARRRRRRRT::::"+getCompetition());
		super.onStart();
		if (!isSubleagueFragment()) { // Calendar info is not loaded for subleague competitions
			// The flag is stored even if the menu is not bound yet; doPrepareOptionsMenu applies
			// it later.
			setIsLoading(true);
			// Start a loader to download the calendar information
			PWLLoaderHelper.loadCalendarInfo(getActivity(), getServiceQueue(), getCompetition());
		}
	}	

	// STOP	
	@Override
	public void onStop() {
		Log.d("PW", "STOOOOOOPPPPPPPPPP");
		super.onStop();
	}	

	@Override
	public String getAnalyticsUrl() {
		// For example, a subleague with competition "c1" reports "Results_c1"; main leagues report
		// "Results".
		return isSubleagueFragment() ? ANALYTICS_TAG + "_" + getCompetition() : ANALYTICS_TAG;
	}

	@Override
	public void onMatchdaySelected(String matchdaySelected, int index) {
		Log.d(TAG, "onMatchdaySelected with matchdaySelected : " + matchdaySelected);
		onTrackUIEvent("matchday_selection", matchdaySelected, getCompetition(), isSubleagueFragment());
		// Kept so a network error in post can reload the stored rows for this matchday.
		currentMatchdaySelected = matchdaySelected;
		if (!isSubleagueFragment()) {
			// When this returns true the request is queued and the loader restarts to reread that
			// matchday. On false the error is shown and the list is emptied.
			if (PWLLoaderHelper.loadCalendar(getActivity(), getServiceQueue(),
					getCompetition(), matchdaySelected)) {
				getLoaderManager().restartLoader(CALENDAR_LOADER, getMatchdayBundle(matchdaySelected), this);
			}
			else {
				showError();
				mCalendar.swapCursor(null);
			}
		}
		else {
			// Load sub-league data
			if (PWLLoaderHelper.loadCalendarLastLeague(getActivity(),
					getServiceQueue(), getCompetition(), matchdaySelected)) {
				getLoaderManager().restartLoader(CALENDAR_LOADER, getMatchdayBundle(matchdaySelected), this);
			}
			else {
				showError();
				mCalendar.swapCursor(null);
			}
		}
	}

	@Override
	protected boolean onRefresh() {
		boolean requested = false;
		// Request a reload of calendar info
		if (!isSubleagueFragment()) {
			setIsLoading(true);
			requested = PWLLoaderHelper.loadCalendarInfo(getActivity(), getServiceQueue(), getCompetition());
		}
		return requested;
	}

	@Override
	public void post(Type type, Bundle bundle) {
		// A bundle without "status" yields -1, which matches no case and is ignored.
		int state = bundle.getInt("status", -1);
		switch (state) {
		case 0:
			setIsLoading(true);
			break;
		case 1:
			// The incoming bundle goes straight to onCreateLoader, so it must carry
			// "extra_matchday".
			getLoaderManager().restartLoader(CALENDAR_LOADER, bundle, this);
			if (type == Type.CALENDAR_INFO) {
				// The selector takes a zero-based index. For example, current matchday 5 selects
				// index 4.
				mMatchdaySelector.setItems(competitionInfo.getTotalMatchdays(), null, competitionInfo.getCurrentMatchday() - 1, PWLSelectorView.TYPE_MATCHDAY);
			}
			break;
		case 2:
			Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
			if (type.compareTo(Type.CALENDAR) == 0) {
				// After a failed download, the stored rows for the selected matchday are shown
				// instead, so the list is not left stale.
				getLoaderManager().restartLoader(CALENDAR_LOADER, getMatchdayBundle(currentMatchdaySelected), this);
			}
			setIsLoading(false);
			break;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Get CompetitionInfo
		competitionInfo = new CompetitionInfo(getActivity(), getCompetition());
		// Order matters: start from the current matchday, let a saved selection override it, then
		// fill the selector and start the loader. mMatchdaySelector must already exist from
		// onCreateView.
		currentMatchdaySelected = String.valueOf(competitionInfo.getCurrentMatchday());
		if (savedInstanceState != null) {
			String selectedMatchday = savedInstanceState.getString(SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY);
			if (selectedMatchday != null) currentMatchdaySelected = selectedMatchday;
		}

		mMatchdaySelector.setItems(competitionInfo.getTotalMatchdays(), currentMatchdaySelected, -1, PWLSelectorView.TYPE_MATCHDAY);
		// After a configuration change, initLoader reuses the existing loader and ignores this
		// bundle, so the displayed matchday comes from that loader.
		getLoaderManager().initLoader(CALENDAR_LOADER, getMatchdayBundle(currentMatchdaySelected), this);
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
			// Saves what the selector shows rather than currentMatchdaySelected; onActivityCreated
			// restores it.
			outState.putString(SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY, mMatchdaySelector.getSelectedItem());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		PWLUriHelper mUriHelper = new PWLUriHelper();
		CursorLoader loader = null;
		String matchday;
		switch (loaderId) {
		case CALENDAR_LOADER:
			// The bundle must be non-null and hold "extra_matchday"; getMatchdayBundle builds it
			// that way.
			matchday = bundle.getString("extra_matchday");
			JORNADA = matchday;
			loader = new CursorLoader(getActivity(),
					mUriHelper.buildMatchsUri(), null, "competition=? AND matchday=?", new String[] {getCompetition(), matchday}, null);
			break;
		}
		// Null for any loader ID other than CALENDAR_LOADER.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished : " + getCompetition());
		if (cursor != null) {
			int cuantosPartidos = cursor.getCount();
			Log.d("PW", "MATCHS DOWNLOADED === " + cuantosPartidos);
			Cursor partidosTemp;
			PWLUriHelper mUriHelper = new PWLUriHelper();
			boolean actualizado=false;
			for (int i=0; i<cuantosPartidos; i++){
				cursor.moveToPosition(i);
				Log.d("PW", "MATCH ID  === " + cursor.getInt(cursor.getColumnIndex("match_id")));
				String fecha = cursor.getString(cursor.getColumnIndex("match_day"));
				String horario = cursor.getString(cursor.getColumnIndex("match_hour"));
				Integer estado = cursor.getInt(cursor.getColumnIndex("match_status"));
				Log.d("PW", "MATCH STATE  === " + estado);
				Date fechaCompletaPartido;
				try {
					// The date and hour columns are joined with a space and parsed as one date. If
					// parsing fails, only that row is skipped and the stack trace is printed.
					fechaCompletaPartido = PWLDateUtils.parseUkDate(fecha + " " + horario);
					Date fechaActual = new Date();
					Log.d("PW", "NOW == " + PWLDateUtils.getDayAndMonth(fechaActual));
					int horaPartido = fechaCompletaPartido.getHours();
					// Only day and month are compared, and the hour is compared without minutes.
					// For example, a match today at 20:30 counts as started at 20:05, because 20
					// >= 20.
					boolean partidoYaEmpezado = (PWLDateUtils.getDayAndMonth(fechaActual).equals(PWLDateUtils.getDayAndMonth(fechaCompletaPartido)) & (fechaActual.getHours() >= horaPartido));
					// Only started rows still in status 0 get status 1 and "-" for both goal
					// counts; live and finished rows keep their status and score.
					if ((estado == 0) & (partidoYaEmpezado)){
						actualizado = true;//informamos que hay algun partido en directo y que para ese recargamos el cursor de nuevo
						mActivity = getActivity();
						ContentResolver cr = mActivity.getContentResolver();
						ContentValues args = new ContentValues();
						args.put("match_status", 1);
						args.put("goals_local", "-");
						args.put("goals_visitor", "-");
						// Updates the single row addressed by its match_id through the content
						// resolver.
						int updatedRows = cr.update(mUriHelper.buildMatchsUri(cursor.getInt(cursor.getColumnIndex("match_id"))), args, null, null);
						Log.d("PW", "RESULTADO UPDATE = " + updatedRows);
						Log.d("PW", "HORA = " + fechaActual.getHours());
					}
				
				} catch (ParseException e) {
					e.printStackTrace();
				}
							}
			
			// When any row was rewritten, the loaded cursor predates the update, so the same
			// competition and JORNADA selection is queried again and displayed instead.
			if (actualizado){
				ContentResolver cr = mActivity.getContentResolver();
				Log.d("PW", "COMPETITION = " + getCompetition() + " Y JORNADA = " + JORNADA);
					partidosTemp = cr.query(mUriHelper.buildMatchsUri(), null, "competition=? AND matchday=?", new String[] {getCompetition(), JORNADA}, null);
				 Log.d("PW", "MATCHS RECARGADOS === " + partidosTemp.getCount());
					cursor = partidosTemp;//asignamos los datos recargados al objeto principal para que se repinte el calendario
				}
						}

		// The loading indicator clears even when the cursor is null.
		setIsLoading(false);
		mCalendar.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCalendar.swapCursor(null);
	}

	/**
	 * The key must match the one read in onCreateLoader.
	 */
	private Bundle getMatchdayBundle(String matchday) {
		Bundle b = new Bundle();
		b.putString("extra_matchday", matchday);
		return b;
	}
	@Override
	public void onCustomResume() {
		super.onCustomResume();
		// The view may not exist yet before onCreateView, hence the null check; the same applies
		// in onCustomPause.
		if (mCalendar != null) mCalendar.setIsVisible(true);
	}

	@Override
	public void onCustomPause() {
		super.onCustomPause();
		if (mCalendar != null) mCalendar.setIsVisible(false);
	}
}
