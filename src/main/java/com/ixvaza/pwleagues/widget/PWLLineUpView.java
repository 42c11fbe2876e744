/*
 * Builds a vertical list of both sides' starting players under one header per side, and reports a
 * click on a name as the player's index and side. setup, run by every constructor, adds a fixed
 * local container above a visitor container, so the local side always shows first whatever order
 * setLocal and setVisitor are called in. Each of those two calls rebuilds only its own container
 * through fillSide. setCompetition must come before setLocal or setVisitor to reach the header
 * flag, because the flag reads mCompetition while it is built. The listener is read at click time,
 * so it can be set at any point.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;

import java.util.List;

/**
 * The starting players of both sides as a vertical list: a header (flag, short name and
 * formation) then one clickable name per player, local side first. A click reports the player's
 * index in that side's list.
 */
public class PWLLineUpView extends LinearLayout {

	/**
	 * Position code that GetMatchStatsRemoteJsonHandler gives to substitutes.
	 */
	private static final int POSITION_SUBSTITUTE = 4;

	/**
	 * Fixed container for each side; clearing one with removeAllViews leaves the other untouched.
	 */
	private LinearLayout mLocalLayout;
	private LinearLayout mVisitorLayout;
	private String mCompetition;
	private PlayerSelectedListener mOnPlayerSelectedListener;

	/**
	 * positionInList indexes the full list given to setLocal or setVisitor, substitutes included,
	 * not the row order on screen.
	 */
	public interface PlayerSelectedListener {
		void onPlayerSelected(int positionInList, boolean isLocal);
	}

	public PWLLineUpView(Context context) {
		super(context);
		setup();
	}

	public PWLLineUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public PWLLineUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		setOrientation(VERTICAL);
		mLocalLayout = new LinearLayout(getContext());
		mLocalLayout.setOrientation(VERTICAL);
		mVisitorLayout = new LinearLayout(getContext());
		mVisitorLayout.setOrientation(VERTICAL);
		addView(mLocalLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mVisitorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCompetition(String competition) {
		mCompetition = competition;
	}

	public void setOnPlayerSelectedListener(PlayerSelectedListener listener) {
		mOnPlayerSelectedListener = listener;
	}

	public void setLocal(List<MatchPlayerStats> players, String formation, String shortName) {
		fillSide(mLocalLayout, players, formation, shortName, true);
	}

	public void setVisitor(List<MatchPlayerStats> players, String formation, String shortName) {
		fillSide(mVisitorLayout, players, formation, shortName, false);
	}

	private void fillSide(LinearLayout side, List<MatchPlayerStats> players, String formation,
			String shortName, final boolean isLocal) {
		// Clears the earlier rows, so a repeated call replaces the side instead of appending to
		// it.
		side.removeAllViews();
		Context context = getContext();
		float scale = getResources().getDisplayMetrics().density;
		// Converts 6 dp to pixels, rounded to the nearest: at density 1.5, 6 * 1.5 + 0.5 = 9.5
		// truncates to 9.
		int padding = (int) (6 * scale + 0.5f);

		// Header: flag, short name and formation
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setBackgroundResource(R.color.pwl_background_cell);
		header.setPadding(padding, padding, padding, padding);

		PWLTeamFlagView flag = new PWLTeamFlagView(context);
		flag.setTeamFlag(shortName, mCompetition);
		// The flag is 32 by 20 dp, for example 64 by 40 px at density 2.0.
		LayoutParams flagParams = new LayoutParams((int) (32 * scale + 0.5f), (int) (20 * scale + 0.5f));
		flagParams.rightMargin = padding;
		header.addView(flag, flagParams);

		TextView title = new TextView(context);
		title.setTextAppearance(context, R.style.Pwl_TextView_Bold);
		StringBuilder sb = new StringBuilder();
		// A null short name falls back to a generic local or visitor label from the string
		// resources.
		sb.append(shortName != null ? shortName
				: context.getString(isLocal ? R.string.match_local : R.string.match_visitor));
		// With short name "ABC" and formation "4-4-2" the title reads "ABC (4-4-2)"; a null or
		// empty formation adds nothing.
		if (formation != null && formation.length() > 0) {
			sb.append(" (").append(formation).append(")");
		}
		title.setText(sb.toString());
		// Zero width with weight 1 lets the title take the room left after the flag.
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		side.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// With no players the side still shows its header.
		if (players == null) {
			return;
		}

		int len = players.size();
		for (int i = 0; i < len; i++) {
			MatchPlayerStats player = players.get(i);
			// Skipping leaves a gap in what is shown: with a substitute at index 3, the next
			// starter still reports 4.
			if (player.playerPosition == POSITION_SUBSTITUTE) {
				continue;
			}

			TextView name = new TextView(context);
			name.setTextAppearance(context, R.style.Pwl_TextView_Small);
			name.setText(player.name);
			// Double left padding indents the names under the header.
			name.setPadding(padding * 2, padding, padding, padding);
			name.setClickable(true);
			// The index in the side's full list, as MatchActivity reads players.get(index)
			final int positionInList = i;
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set the click is dropped.
					if (mOnPlayerSelectedListener != null) {
						mOnPlayerSelectedListener.onPlayerSelected(positionInList, isLocal);
					}
				}
			});
			side.addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
