/*
 * Shows a match calendar from a Cursor, one row per match with weekday, day and month, local time,
 * both team names, the score and a status badge. Callers feed data through swapCursor, which
 * recomputes the column indexes before the adapter reads any row. Rows are inflated once, tagged
 * with a ViewCache and rebound on reuse. A click reads match_id at the clicked position and passes
 * it to the listener if one is set. The row count stays zero until the parent's isVisible flag is
 * true, and only rows with a nonzero match_status are clickable.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.util.PWLDateUtils;

import java.text.ParseException;
import java.util.Date;

public class PWLCalendarListView extends PWLListView implements
		AdapterView.OnItemClickListener {

	private OnMatchSelectedListener mOnMatchSelected;
	private CalendarAdapter mAdapter;
	private String mCompetition;

	public PWLCalendarListView(Context context) {
		super(context);
		setupCalendar(context);
	}

	public PWLCalendarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupCalendar(context);
	}

	public PWLCalendarListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setupCalendar(context);
	}

	public void swapCursor(Cursor newCursor) {
		mAdapter.swapCursor(newCursor);
	}

	private void setupCalendar(Context context) {
		mAdapter = new CalendarAdapter(getContext());
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}

	public void setOnMatchSelectedListener(OnMatchSelectedListener listener) {
		mOnMatchSelected = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
		if (mOnMatchSelected != null) {
			// getItem only moves the adapter's shared cursor to pos and returns it, so match_id
			// must be read before anything else repositions it.
			Cursor cursor = mAdapter.getItem(pos);
			String matchId = cursor
					.getString(cursor.getColumnIndex("match_id"));
			mOnMatchSelected.onMatchSelected(matchId);
		}
	}

	public interface OnMatchSelectedListener {
		public void onMatchSelected(String matchId);
	}

	public void setCompetition(String code) {
		mCompetition = code;
	}

	class ViewCache {

		TextView day;
		TextView month;
		TextView localTeam;
		TextView visitorTeam;
		TextView goals;
		TextView live;

		ViewCache(TextView day, TextView month, TextView localTeam,
				TextView visitorTeam, TextView goals, TextView live) {
			this.day = day;
			this.month = month;
			this.localTeam = localTeam;
			this.visitorTeam = visitorTeam;
			this.goals = goals;
			this.live = live;
		}
	}

	private class CalendarAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;
		private Cursor mCursor;

		/**
		 * Row backgrounds alternate between these two colours by position.
		 */
		private String colors[] = new String[] { "#FFFFFF", "#CCFFDD" };
		// The column indexes of the fetched columns
		private int iDay;
		private int iHour;
		private int iId;
		private int iLocalName;
		private int iVisitorName;
		private int iLocalGoals;
		private int iVisitorGoals;
		private int iStatus;

		public CalendarAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void swapCursor(Cursor newCursor) {
			// Indexes are updated before the cursor is stored and the list notified, so no row is
			// bound against the new cursor with the old indexes. A null cursor keeps the old
			// indexes but makes the count 0.
			updateIndex(newCursor);
			mCursor = newCursor;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 while the parent list is hidden, or when there is no cursor or it is
			// closed, so the list shows its empty view instead.
			return isVisible && mCursor != null && !mCursor.isClosed() ? mCursor
					.getCount() : 0;
		}

		@Override
		public Cursor getItem(final int position) {

			Cursor retval = null;

			// Each position returns the same Cursor instance, only repositioned, or null when
			// there is no open cursor.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToPosition(position);
				retval = mCursor;
			}

			return retval;
		}

		@Override
		public long getItemId(int position) {
			// Every item id is -1, so click handlers take the match from the cursor's match_id and
			// not from this id.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newItemView(parent);
			}

			final Cursor c = getItem(position);

			bindItemView(convertView, c);

			// Even positions get white and odd ones the green tint, for example position 5 gives 5
			// % 2 = 1, which is "#CCFFDD".
			int colorPos = position % colors.length;
			convertView.setBackgroundColor(Color.parseColor(colors[colorPos]));
			return convertView;
		}

		private void bindItemView(View v, Cursor c) {
			// The tag is set in newItemView, and a view without it is left unbound.
			ViewCache viewCache = (ViewCache) v.getTag();

			if (viewCache != null) {
				String day = c.getString(iDay);
				String hour = c.getString(iHour);
				Date newDate;
				try {
					// The date is converted with the hour, so it can move to the day before or after.
					// The display drops the hour's last three characters, so "18:30:00" shows as
					// "18:30".
					newDate = PWLDateUtils.parseUkDate(day + " " + hour);
					hour = PWLDateUtils.getLocalTime(day + " " + hour);
					viewCache.day.setText(PWLDateUtils.getDayOfWeek(newDate).toUpperCase());
					viewCache.month.setText(PWLDateUtils.getDayAndMonth(newDate).toUpperCase() 
								+ "\n" + hour.substring(0, hour.length() - 3 ));
				} catch (ParseException e) {
					// On a parse failure only the date labels are skipped, so a recycled row keeps
					// its earlier date text while the teams, score and status below are still
					// bound.
					Log.e("PWLCalendarListView",
							"bindView Error when trying to parse Matchs.MATCH_DAY");
				}

				String local = c.getString(iLocalName);
				String visitor = c.getString(iVisitorName);
				viewCache.localTeam.setText(local);
				viewCache.visitorTeam.setText(visitor);

				// For example goals_local "2" and goals_visitor "1" show as "2:1".
				viewCache.goals.setText(c.getString(iLocalGoals) + ":"
						+ c.getString(iVisitorGoals));

				int statusInt = c.getInt(iStatus);

				// Status 1 to 6 counts as live and 7 as finished; 0 and any other value are
				// neither.
				boolean isLive = statusInt > 0 && statusInt < 7;
				boolean hasFinished = statusInt == 7;

				if (hasFinished) {
					viewCache.live.setText(getResources().getString(
							R.string.calendar_end));
					viewCache.live.setBackgroundResource(R.color.pwl_black);
				} else {
					viewCache.live.setText(getResources().getString(
							R.string.calendar_live));
					viewCache.live
							.setBackgroundResource((isLive ? R.color.pwl_almostgreen
									: R.color.pwl_light_gray_text));
				}
			}
		}

		private View newItemView(ViewGroup parent) {
			final View retval = mInflater.inflate(R.layout.list_item_calendar,
					parent, false);

			final TextView day = (TextView) retval
					.findViewById(R.id.calendar_day);
			final TextView month = (TextView) retval
					.findViewById(R.id.calendar_day_month);
			final TextView localTeam = (TextView) retval
					.findViewById(R.id.calendar_team_local);
			final TextView visitorTeam = (TextView) retval
					.findViewById(R.id.calendar_team_visitor);
			final TextView goals = (TextView) retval
					.findViewById(R.id.calendar_goals);
			final TextView live = (TextView) retval
					.findViewById(R.id.calendar_live);

			ViewCache viewCache = new ViewCache(day, month, localTeam,
					visitorTeam, goals, live);
			// The tag lets bindItemView reach the child views on recycled rows without another
			// findViewById.
			retval.setTag(viewCache);

			return retval;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Some rows are disabled, as isEnabled decides per position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			Cursor c = getItem(position);
			// A missing cursor or status 0 disables the row, and the list does not deliver clicks
			// for disabled rows.
			int status = c != null ? c.getInt(iStatus) : 0;

			return status != 0;
		}

		private void updateIndex(Cursor c) {
			// getColumnIndex gives -1 for a column the cursor lacks.
			if (c != null) {
				iId = c.getColumnIndex("_id");
				iDay = c.getColumnIndex("match_day");
				iHour = c.getColumnIndex("match_hour");
				iLocalName = c.getColumnIndex("local_name");
				iVisitorName = c.getColumnIndex("visitor_name");
				iLocalGoals = c.getColumnIndex("goals_local");
				iVisitorGoals = c.getColumnIndex("goals_visitor");
				iStatus = c.getColumnIndex("match_status");
			}
		}
	}
}
