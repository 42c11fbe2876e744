/*
 * Shows a standings table from a teams cursor under a fixed header row, and reports the team_id of
 * a clicked row. setup inflates the row layout once as the header and fills it from HEADER_TITLES,
 * then installs StandingsAdapter, which reads values by the column indexes looked up in
 * swapCursor. COLUMNS, ROW_VIEWS and HEADER_TITLES are parallel arrays: entry i of each is the
 * same column, so all three must keep the same length and order. Rows are counted only while the
 * inherited isVisible flag is set, so a cursor swapped in while hidden shows once
 * setIsVisible(true) is called.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLContract;

/**
 * Standings table over a cursor of the teams table: position, name, points, P W D L GS GA GD,
 * under a header row. Clicking a team reports its team_id.
 */
public class PWLStandingsListView extends PWLListView implements AdapterView.OnItemClickListener {

	/**
	 * Columns shown, in the order of the row's TextViews (see ROW_VIEWS).
	 */
	private static final String[] COLUMNS = { PWLContract.TeamsColumns.TEAM_POSITION,
			PWLContract.TeamsColumns.TEAM_NAME, PWLContract.TeamsColumns.TEAM_POINTS,
			PWLContract.TeamsColumns.TEAM_P, PWLContract.TeamsColumns.TEAM_W,
			PWLContract.TeamsColumns.TEAM_D, PWLContract.TeamsColumns.TEAM_L,
			PWLContract.TeamsColumns.TEAM_GS, PWLContract.TeamsColumns.TEAM_GA,
			PWLContract.TeamsColumns.TEAM_GD };

	/**
	 * Same length as COLUMNS; getView indexes both arrays with one counter.
	 */
	private static final int[] ROW_VIEWS = { R.id.standings_position, R.id.standings_name,
			R.id.standings_points, R.id.standings_played, R.id.standings_won,
			R.id.standings_drawn, R.id.standings_lost, R.id.standings_goals_for,
			R.id.standings_goals_against, R.id.standings_goal_difference };

	/**
	 * Header texts, one per entry of ROW_VIEWS; setup indexes this array by ROW_VIEWS.length, so
	 * it must not be shorter.
	 */
	private static final int[] HEADER_TITLES = { R.string.standings_position,
			R.string.standings_team, R.string.standings_points, R.string.standings_played,
			R.string.standings_won, R.string.standings_drawn, R.string.standings_lost,
			R.string.standings_goals_for, R.string.standings_goals_against,
			R.string.standings_goal_difference };

	private StandingsAdapter mAdapter;
	private OnTeamSelectedListener mOnTeamSelected;

	public interface OnTeamSelectedListener {
		public void onTeamSelected(String teamId);
	}

	public PWLStandingsListView(Context context) {
		super(context);
		setup();
	}

	public PWLStandingsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public PWLStandingsListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setup();
	}

	private void setup() {
		// The header goes in before the adapter
		View header = LayoutInflater.from(getContext()).inflate(R.layout.list_item_standings,
				getListView(), false);
		// Each header cell is a row TextView given a column title instead of cursor data.
		for (int i = 0; i < ROW_VIEWS.length; i++) {
			((TextView) header.findViewById(ROW_VIEWS[i])).setText(HEADER_TITLES[i]);
		}
		header.setBackgroundResource(R.color.pwl_light_gray_text);
		// The header is not selectable, so clicking it fires no onItemClick, but it shifts every
		// list position by one.
		getListView().addHeaderView(header, null, false);

		mAdapter = new StandingsAdapter(getContext());
		// The ListView wraps this adapter together with the header, which is why list positions
		// and adapter positions differ by one.
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}

	public void swapCursor(Cursor newCursor) {
		// Passing null empties the table; the old cursor is not closed here.
		mAdapter.swapCursor(newCursor);
	}

	/**
	 * The list's adapter is the header wrapper, which PWLListView does not notify: notify the
	 * table's own adapter so the rows show.
	 */
	@Override
	public void setIsVisible(boolean isModuleVisible) {
		super.setIsVisible(isModuleVisible);
		if (isModuleVisible) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnTeamSelected(OnTeamSelectedListener listener) {
		mOnTeamSelected = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts the header: the cursor's row 0 arrives as position 1.
		if (mOnTeamSelected != null) {
			// getItemAtPosition skips the header and moves the cursor to the clicked row
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			// null when the cursor is closed or cannot move to that row.
			if (cursor != null) {
				// The TEAM_ID column index is looked up on each click rather than cached with the
				// row columns.
				mOnTeamSelected.onTeamSelected(cursor.getString(cursor
						.getColumnIndex(PWLContract.TeamsColumns.TEAM_ID)));
			}
		}
	}

	private class StandingsAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private Cursor mCursor;
		/**
		 * One index into the current cursor per entry of COLUMNS; -1 for a column the cursor
		 * lacks, which shows as an empty cell.
		 */
		private int[] mColumnIndexes = new int[COLUMNS.length];

		StandingsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void swapCursor(Cursor newCursor) {
			// A null cursor keeps the old indexes; they go unread while mCursor is null, because
			// getItem then returns null.
			if (newCursor != null) {
				for (int i = 0; i < COLUMNS.length; i++) {
					mColumnIndexes[i] = newCursor.getColumnIndex(COLUMNS[i]);
				}
			}
			mCursor = newCursor;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// No rows while hidden, like PWLCalendarListView: setIsVisible(true) recounts.
			return isVisible && mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
		}

		@Override
		public Cursor getItem(int position) {
			// Moves the shared cursor, so the returned object holds this row only until the next
			// getItem call.
			if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
				return mCursor;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; it is not a stable id from the table.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Builds the cell array once per new row and keeps it in the tag, so recycled rows
			// skip findViewById.
			if (row == null) {
				row = mInflater.inflate(R.layout.list_item_standings, parent, false);
				TextView[] views = new TextView[ROW_VIEWS.length];
				for (int i = 0; i < ROW_VIEWS.length; i++) {
					views[i] = (TextView) row.findViewById(ROW_VIEWS[i]);
				}
				row.setTag(views);
			}

			TextView[] views = (TextView[]) row.getTag();
			Cursor c = getItem(position);
			for (int i = 0; i < views.length; i++) {
				// A missing column or row gives an empty cell instead of an exception.
				views[i].setText(c != null && mColumnIndexes[i] >= 0 ? c.getString(mColumnIndexes[i]) : "");
			}

			// Even adapter positions get the cell colour and odd ones white, so the first team
			// (position 0) is tinted.
			row.setBackgroundResource(position % 2 == 0 ? R.color.pwl_background_cell
					: R.color.pwl_white);
			return row;
		}
	}
}
