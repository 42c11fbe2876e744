/*
 * Searchable player list backed by a content provider. setup builds a SimpleCursorAdapter that
 * maps player_name into R.id.text, registers this view as view binder, filter query provider and
 * click listener, then starts an unfiltered load. filter and reloadData both go through the
 * adapter's Filter, which runs runQuery on a worker thread and swaps the resulting cursor into the
 * adapter. A click reads player_id from the clicked row and hands it to the listener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLProvider;
import com.ixvaza.pwleagues.data.PWLUriHelper;

public class PWLPlayerListView extends PWLListView implements
		SimpleCursorAdapter.ViewBinder, FilterQueryProvider, AdapterView.OnItemClickListener {
	private SimpleCursorAdapter mAdapter;
	private PWLUriHelper mUriHelper;
	private PlayerSelectedListener mOnPlayerSelectedListener;
	private String mCompetition;
	private String colors[] = new String[] { "#FFFFFF", "#CCFFDD" };

	public PWLPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup();
	}

	public PWLPlayerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setup();
	}

	protected void setup() {
		mUriHelper = new PWLProvider().getPWLUriHelper();
		int[] to = new int[] { R.id.text };
		String[] from = new String[] { "player_name" };
		mAdapter = new SimpleCursorAdapter(
				getContext(),
				R.layout.list_item_text_with_flag,
				null,
				from,
				to) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View row = super.getView(position, convertView, parent);

						// Even positions get the cell colour and odd ones white.
						if (position % 2 == 0) {
							row.setBackgroundResource(R.color.pwl_background_cell);
						} else {
							row.setBackgroundResource(android.R.color.white);
						}
						return row;
					}
				};
		mAdapter.setViewBinder(this);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		mAdapter.setFilterQueryProvider(this);
		// A null constraint makes runQuery load every player.
		mAdapter.getFilter().filter(null);
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		ContentResolver cr = getContext().getContentResolver();

		Cursor cursor = null;
		// The constraint must be a String, since it is cast before the comparison; a null or empty
		// one returns all players.
		if (constraint != null && !"".equalsIgnoreCase((String) constraint)) {
			// Quoted and escaped LIKE pattern
			String pattern = DatabaseUtils.sqlEscapeString("%" + constraint + "%");
			// For example the input "mül" becomes the pattern '%mül%', matched against
			// player_name, team_name or player_team. A % or _ typed by the user still acts as a
			// LIKE wildcard.
			cursor = cr.query(mUriHelper.buildPlayersUri(), null, "player_name"
					+ " LIKE " + pattern + " OR "
					+ "team_name" + " LIKE " + pattern
					+ " OR " + "player_team" + " LIKE "
					+ pattern, null, null);
		} else {

			cursor = cr.query(mUriHelper.buildPlayersUri(), null, null, null,
					null);
		}
		return cursor;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int index) {
		boolean result = true;
		// Only flag views get custom binding; returning false lets SimpleCursorAdapter bind any
		// other view its default way.
		if (view instanceof PWLTeamFlagView) {
			// Set the team flag
			String flag = cursor.getString(index);
			((PWLTeamFlagView) view).setTeamFlag(flag, mCompetition);
			// The colour is chosen from the column index, not the row, so for example column 3
			// gives 3 % 2 = 1, which is "#CCFFDD".
			int colorPos = index % colors.length;
			view.setBackgroundColor(Color.parseColor(colors[colorPos]));
		} else {
			result = false;
		}
		return result;
	}

	public void setOnPlayerSelectedListener(
			PlayerSelectedListener onPlayerSelectedListener) {
		this.mOnPlayerSelectedListener = onPlayerSelectedListener;
	}

	public interface PlayerSelectedListener {
		public void onPlayerSelected(String id);
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
		if (mOnPlayerSelectedListener != null) {
			// getItem returns the adapter's cursor moved to pos, so player_id is read from the
			// clicked row.
			Cursor cursor = (Cursor) mAdapter.getItem(pos);
			String player_id = cursor.getString(cursor
					.getColumnIndex("player_id"));
			mOnPlayerSelectedListener.onPlayerSelected(player_id);
		}
	}

	public void filter(CharSequence charSequence) {
		mAdapter.getFilter().filter(charSequence);
	}

	public void reloadData() {
		mAdapter.getFilter().filter(null);
	}

	public void setCompetition(String code) {
		// The code is passed to each flag bound after this call; rows that are already bound keep
		// their earlier flag.
		mCompetition = code;

	}
}
