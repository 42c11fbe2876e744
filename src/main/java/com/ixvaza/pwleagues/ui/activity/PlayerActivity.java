/*
 * Player detail screen. onCreate reads player_extra_id, fills the name and profile labels from the
 * stored players row, then starts the stats load through doRefresh. The loader callbacks clear the
 * loading state and, on success, rebuild the stats list from PlayerStats. Later refreshes from the
 * menu reuse the same loader id.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.PWLDateUtils;
import com.ixvaza.pwleagues.widget.PWLNameAndFlagView;

import java.text.ParseException;

/**
 * A player (extra player_extra_id): the stored players row, then the season stats loaded from
 * the server.
 */
public class PlayerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ModelResult> {

	/**
	 * Fixed loader id, so every refresh addresses the same loader in getSupportLoaderManager.
	 */
	private static final int PLAYER_STATS_LOADER = 99;

	private String playerId;
	/**
	 * True only during the refresh started in onCreate; it is passed to loadAsync to tell that
	 * load apart from menu refreshes.
	 */
	private boolean isInit;

	@Override
	protected String getAnalyticsUrl() {
		return "Player";
	}

	@Override
	protected int getScreenIdIndex() {
		return -1;
	}

	@Override
	protected boolean onRefresh() {
		return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(), this,
				PLAYER_STATS_LOADER, null, isInit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		playerId = getIntent().getStringExtra("player_extra_id");
		// Without an id nothing can be queried, so the screen finishes and the return skips the
		// rest of onCreate.
		if (playerId == null) {
			Log.e(TAG, "onCreate Error getting player_extra_id from intent");
			finish();
			return;
		}
		setCompetition(PWLConfiguration.COMPETITION);

		// Only the first matching row is used; with no row the labels keep their layout text, and
		// the stats load still starts.
		Cursor cursor = getContentResolver().query(new PWLUriHelper().buildPlayersUri(), null,
				"players.player_id=?", new String[] { playerId }, null);
		if (cursor != null && cursor.moveToFirst()) {
			setupLocalData(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}

		// Reset right after, because doRefresh only starts the load and every later refresh must
		// pass false.
		isInit = true;
		doRefresh();
		isInit = false;
	}

	private void setupLocalData(Cursor cursor) {
		((PWLNameAndFlagView) findViewById(R.id.player_name)).setName(
				cursor.getString(cursor.getColumnIndex("player_name")));

		String team = cursor.getString(cursor.getColumnIndex("team_name"));
		// A null team_name falls back to the player's own team column.
		if (team == null) {
			team = cursor.getString(cursor.getColumnIndex("player_team"));
		}
		setLabel(R.id.player_team, R.string.player_team, team);
		setLabel(R.id.player_number, R.string.player_number,
				cursor.getString(cursor.getColumnIndex("player_dorsal")));

		String birthdate = cursor.getString(cursor.getColumnIndex("player_birthdate"));
		try {
			// On a parse failure the raw stored string is shown instead.
			birthdate = PWLDateUtils.formatBirthdate(birthdate);
		} catch (ParseException e) {
			Log.e(TAG, "setupLocalData wrong birth date: " + birthdate);
		}
		setLabel(R.id.player_birthdate, R.string.player_birthdate, birthdate);
		setLabel(R.id.player_height, R.string.player_height,
				cursor.getString(cursor.getColumnIndex("player_height")));
		setLabel(R.id.player_weight, R.string.player_weight,
				cursor.getString(cursor.getColumnIndex("player_weight")));

		String[] positions = getResources().getStringArray(R.array.player_positions);
		int position = cursor.getInt(cursor.getColumnIndex("player_position"));
		setLabel(R.id.player_position, R.string.player_position,
				position >= 0 && position < positions.length ? positions[position] : "");
	}

	private void setLabel(int viewId, int formatId, String value) {
		((TextView) findViewById(viewId)).setText(getString(formatId, value != null ? value : ""));
	}

	/**
	 * One "label: value" row per stat; the values follow the order of R.array.player_stats_labels.
	 */
	private void setupRemoteData(PlayerStats stats) {
		String[] labels = getResources().getStringArray(R.array.player_stats_labels);
		// Position i must match label i in R.array.player_stats_labels; reordering either side
		// mislabels the rows.
		String[] values = { stats.ap, stats.min, stats.s, stats.goals, stats.assists, stats.shots,
				stats.passes, stats.incompletePasses, stats.ballRecoveries, stats.ballLost,
				stats.dribblings, stats.badDribblings, stats.fouls, stats.fouled, stats.offsides,
				stats.yellowCard, stats.redCard, stats.rightFoot, stats.leftFoot, stats.head,
				stats.insideBox, stats.outsideBox, stats.penalty, stats.goalkeeperGoals,
				stats.goalkeeperSaves };

		LinearLayout linearStats = (LinearLayout) findViewById(R.id.player_stats);
		// Clears earlier rows so a repeated load replaces the list instead of appending to it.
		linearStats.removeAllViews();
		// Stops at the shorter array. For example, 25 values and 20 labels give 20 rows.
		for (int i = 0; i < labels.length && i < values.length; i++) {
			TextView row = new TextView(this);
			row.setText(labels[i] + ": " + (values[i] != null ? values[i] : "0"));
			linearStats.addView(row);
		}
	}

	@Override
	public Loader<ModelResult> onCreateLoader(int loaderId, Bundle args) {
		// Every loader built here asks for this player's stats in the screen's competition.
		return new RestAsyncTaskLoader(this, Type.PLAYER_STATS, getCompetition(), playerId);
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		// Loading is cleared before the result is checked, so a failure also ends the progress
		// state.
		setIsLoading(false);
		if (result != null && result.getStatus()) {
			// The cast relies on the PLAYER_STATS loader returning PlayerStats on success.
			setupRemoteData((PlayerStats) result);
		} else {
			Log.e(TAG, "onLoadFinished result status Error, message : "
					+ (result != null ? result.getErrorMessage() : null));
		}
	}

	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {
	}
}
