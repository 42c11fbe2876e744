/*
 * Lists teams from a teams cursor, one row per team with its name and flag, and reports the
 * team_id of a clicked row. swapCursor caches the name and short-name column indexes that
 * TeamAdapter.getView reads, and the short name drives the flag lookup together with mCompetition.
 * There is no header, so list positions equal cursor rows and onItemClick asks the adapter
 * directly. setCompetition should come before rows are drawn, since getView reads it then.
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
 * List of teams (name and flag) over a cursor of the teams table. Clicking a row reports its
 * team_id. Unlike the standings, rows show whether or not setIsVisible was called.
 */
public class PWLTeamListView extends PWLListView implements AdapterView.OnItemClickListener {

	private TeamAdapter mAdapter;
	private String mCompetition;
	private OnTeamSelectedListener mOnTeamSelected;

	public interface OnTeamSelectedListener {
		public void onTeamSelected(String teamId);
	}

	public PWLTeamListView(Context context) {
		super(context);
		setup();
	}

	public PWLTeamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public PWLTeamListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setup();
	}

	private void setup() {
		mAdapter = new TeamAdapter(getContext());
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}

	public void swapCursor(Cursor newCursor) {
		mAdapter.swapCursor(newCursor);
	}

	public void setCompetition(String competition) {
		mCompetition = competition;
	}

	public void setOnTeamSelected(OnTeamSelectedListener listener) {
		mOnTeamSelected = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnTeamSelected != null) {
			// With no header, the list position is the cursor row.
			Cursor cursor = mAdapter.getItem(position);
			if (cursor != null) {
				mOnTeamSelected.onTeamSelected(cursor.getString(cursor
						.getColumnIndex(PWLContract.TeamsColumns.TEAM_ID)));
			}
		}
	}

	/**
	 * A row's child views, cached in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView name;
		PWLTeamFlagView flag;
	}

	private class TeamAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private Cursor mCursor;
		/**
		 * Column indexes from the last non-null cursor; -1 when the cursor lacks the column.
		 */
		private int iName;
		private int iShortName;

		TeamAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void swapCursor(Cursor newCursor) {
			if (newCursor != null) {
				iName = newCursor.getColumnIndex(PWLContract.TeamsColumns.TEAM_NAME);
				iShortName = newCursor.getColumnIndex(PWLContract.TeamsColumns.TEAM_SHORTNAME);
			}
			mCursor = newCursor;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A closed cursor counts as empty instead of being asked for its count.
			return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
		}

		@Override
		public Cursor getItem(int position) {
			// Moves the shared cursor; callers read its columns before any other getItem call.
			if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
				return mCursor;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.list_item_text_with_flag, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) row.findViewById(R.id.text);
				holder.flag = (PWLTeamFlagView) row.findViewById(R.id.flag);
				row.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) row.getTag();
			Cursor c = getItem(position);
			if (c != null) {
				holder.name.setText(iName >= 0 ? c.getString(iName) : "");
				// A missing short-name column passes null, which shows the default flag.
				holder.flag.setTeamFlag(iShortName >= 0 ? c.getString(iShortName) : null, mCompetition);
			}

			// Same striping as the standings: even positions tinted, odd ones white.
			row.setBackgroundResource(position % 2 == 0 ? R.color.pwl_background_cell
					: R.color.pwl_white);
			return row;
		}
	}
}
