/*
 * Team screen. It reads team_extra_id, looks up the team row, shows its name, then sets the player
 * list's competition and filter from that row. A tap on a player is reported to onPlayerSelected
 * and opens the player screen through ActivityHelper.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.widget.PWLPlayerListView;

/**
 * A team (extra team_extra_id): its name and its players. Tapping a player opens that player.
 */
public class TeamActivity extends BaseActivity implements PWLPlayerListView.PlayerSelectedListener {

	@Override
	protected String getAnalyticsUrl() {
		return "Team";
	}

	@Override
	protected boolean onRefresh() {
		// With false, doRefresh neither clears loading nor checks the connection.
		return false;
	}

	@Override
	protected int getScreenIdIndex() {
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);

		String teamId = getIntent().getStringExtra("team_extra_id");
		// Without an id the screen finishes, and the return skips the query and the list setup.
		if (teamId == null) {
			Log.e(TAG, "onCreate Error getting team_extra_id from intent");
			finish();
			return;
		}

		PWLPlayerListView players = (PWLPlayerListView) findViewById(R.id.team_players);
		// Set before the query, so the listener is in place even when no team row is found.
		players.setOnPlayerSelectedListener(this);

		// The projection order fixes the column indexes used below: 0 name, 1 short name, 2
		// competition.
		Cursor cursor = getContentResolver().query(new PWLUriHelper().buildTeamsUri(),
				new String[] { "team_name", "team_shortname", "competition" }, "team_id=?",
				new String[] { teamId }, null);
		if (cursor != null && cursor.moveToFirst()) {
			String name = cursor.getString(0);
			String shortName = cursor.getString(1);
			// The competition comes from the team row, so the player list follows that team's
			// competition.
			setCompetition(cursor.getString(2));
			((TextView) findViewById(R.id.team_name)).setText(name);
			players.setCompetition(getCompetition());
			// The short name is preferred as the filter; the full name is used when it is null.
			players.filter(shortName != null ? shortName : name);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onPlayerSelected(String id) {
		getActivityHelper().goPlayer(id);
	}
}
