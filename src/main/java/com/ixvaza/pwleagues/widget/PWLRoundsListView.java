/*
 * Shows one knockout round as a list of match rows, optionally grouped two per tie under a
 * numbered header row. The view builds a private adapter when it is constructed and hands it to
 * the list. swapCursor passes a round size, a round offset and a cursor to that adapter, which
 * works out the row count, the header labels and whether real data can be shown. Match rows read
 * from one shared cursor by moving it to the row's position, so binding, enabling and click
 * handling each reposition it before reading. A tap on an enabled row reports that row's match_id
 * to the registered listener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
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

public class PWLRoundsListView extends PWLListView implements AdapterView.OnItemClickListener {
	
	private static final String TAG = PWLRoundsListView.class.getCanonicalName();
	private RoundsAdapter mAdapter;
	/**
	 * Receives the match_id of tapped rows; while it is null, taps are ignored.
	 */
	private PWLCalendarListView.OnMatchSelectedListener mOnMatchSelected;
	private String mCompetition;

	public PWLRoundsListView(Context context) {
		super(context);
		setupCalendar(context);
	}
	
	public PWLRoundsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupCalendar(context);
	}
	
	public PWLRoundsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupCalendar(context);
	}
	
	/**
	 * Delegates to the adapter, which recomputes its layout for the new round and then refreshes
	 * the list.
	 */
	public void swapCursor(int roundIndex, int round, Cursor c) {
		mAdapter.swapCursor(roundIndex, round, c);
	}
	
	/**
	 * The adapter is built from the view's own context, and the click listener goes on the inner
	 * list so that onItemClick below receives row taps.
	 */
	private void setupCalendar(Context context) {
		mAdapter = new RoundsAdapter(getContext());
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}
	
	public void setOnMatchSelectedListener(PWLCalendarListView.OnMatchSelectedListener listener) {
		mOnMatchSelected = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnMatchSelected != null) {
			// getItem moves the shared cursor to the data row behind this list position, so the
			// column has to be read straight after it.
			Cursor c = mAdapter.getItem(position);
			String matchId = c.getString(c.getColumnIndex("match_id"));
			mOnMatchSelected.onMatchSelected(matchId);
		}
	}
	
	public void setCompetition(String competition) {
		mCompetition = competition;
	}
	
	/**
	 * Lays out either a single match row (round 1) or groups of three rows, each a header followed
	 * by two matches, and maps the non-header positions onto consecutive cursor rows.
	 */
	private class RoundsAdapter extends BaseAdapter {
		
		/**
		 * Alternating backgrounds for match rows, picked by list position modulo two.
		 */
		private String[] colors = {"#FFFFFF","#CCFFDD"};
		
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		/**
		 * False only for round 1; decides whether header rows are inserted and how list positions
		 * map to cursor rows.
		 */
		private boolean isSectionHeader = true;
		/**
		 * Set by updateIndex only when the cursor holds exactly the expected number of rows; until
		 * then rows show placeholder text and are disabled.
		 */
		private boolean isDataSet = false;

		/**
		 * Column indexes resolved in updateIndex; they are meaningful only while isDataSet is
		 * true.
		 */
		private int iId;
		private int iDay;
		private int iHour;
		private int iLocalName;
		private int iVisitorName;
		private int iLocalGoals;
		private int iVisitorGoals;
		private int iStatus;
		
		/**
		 * Number printed on the first header; later headers count up from it.
		 */
		private int qualifyingIndex = 1;
		/**
		 * Number of two-match groups; 1 means a single match with no headers.
		 */
		private int round = 0;

		private final LayoutInflater mInflater;
		private Cursor mCursor;
		private final Context mContext;
		
		public RoundsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		// With section headers every third row is a header followed by two matches
		public int getItemViewType(int position) {
			// Positions 0, 3, 6 and so on are headers; for example, position 4 gives 4 % 3 = 1, a
			// match row.
			return isSectionHeader && (position % (TYPE_SEPARATOR + 1 + 1) == 0) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		public int getViewTypeCount() {
			// Two view types with headers and one without, so recycled header TextViews are never
			// handed to match rows.
			return isSectionHeader ? TYPE_MAX_COUNT : TYPE_ITEM + 1;
		}
		
		/**
		 * round must be stored before updateIndex runs, because updateIndex checks the cursor's
		 * row count against it.
		 */
		public void swapCursor(int roundIndex, int round, Cursor c){
			Log.d(TAG,"swapCursor round : " + round);
			this.round = round;
			if (round == 1){
				isSectionHeader = false;
			} else{
				isSectionHeader = true;
				qualifyingIndex = 1;
				// Adds round×2, round×4 and so on for each earlier round index. For example, round
				// 4 with roundIndex 2 gives 1 + 8 + 16 = 25, so the headers read 25, 26, 27 and
				// 28. With roundIndex 0 it stays 1.
				int multiplier = round;
				for(int i = 0; i < roundIndex; i++){
					multiplier = multiplier * 2;
					qualifyingIndex = qualifyingIndex + multiplier;
				}
			}
			// Reset so that a cursor with the wrong row count falls back to placeholders instead
			// of keeping old column indexes.
			isDataSet = false;
			updateIndex(c);
			mCursor = c;		
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// When isVisible is false the list reports no rows. Otherwise round 4 gives 4 × 3 = 12
			// rows: 4 headers and 8 matches.
			return !isVisible ? 0 : round == 1 ? 1 : round * (TYPE_SEPARATOR + 1 + 1) ;
		}

		@Override
		public Cursor getItem(int position) {
			if (mCursor != null && !mCursor.isClosed()) {				
				// Subtracts the headers at or before this position, so position 1→0, 2→1, 4→2 and
				// 5→3. The shared cursor itself is returned, so callers must read it before the
				// next getItem call moves it. Returns null when there is no open cursor.
				mCursor.moveToPosition(isSectionHeader ? position - position / (TYPE_SEPARATOR + 1 + 1) - 1: position);
				return mCursor;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; clicks are resolved by position instead.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (convertView == null) {
				if (type == TYPE_ITEM)
					convertView = newItemView(parent);
				else{
					convertView = new TextView(getContext());
					((TextView)convertView).setTextAppearance(mContext, R.style.Pwl_TextView_Bold);
					((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					((TextView)convertView).setPadding(10, 10, 10, 10);
				}
			}

			if (type == TYPE_ITEM) {
				bindItemView(convertView, position);
				// With headers, matches at positions 1 and 2 get colors 1 and 0, and those at 4
				// and 5 get colors 0 and 1.
				int colorPos = (position) % colors.length; 
				convertView.setBackgroundColor(Color.parseColor(colors[colorPos]));
			} else {
				// For example, a header at position 6 with qualifyingIndex 25 shows the qualifying
				// label followed by 6 / 3 + 25 = 27.
				String text = mContext.getString(R.string.calendar_qualifying) + " " + (position / (TYPE_SEPARATOR + 1 + 1) + qualifyingIndex);
				((TextView)convertView).setText(text);
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}

		private void bindItemView(View v, int position) {
			// The tag is set by newItemView; a view without it is logged and left unbound.
			ViewCache viewCache = (ViewCache)v.getTag();
			
			if (viewCache == null){
				Log.e(TAG, "bindItemView viewCache == null");
				return;
			}
			
			if (isDataSet){
				Cursor c = getItem(position);
				
				String date = c.getString(iDay);
				String time = c.getString(iHour);
				String localTime = null;
				
				try {
					// If parsing throws ParseException, only the date fields are skipped, and
					// binding goes on with the teams and the score.
					localTime = PWLDateUtils.getLocalTime(date + " " + time);
					Date d = PWLDateUtils.parseUkDate(date + " " + time);
					String day = PWLDateUtils.getDayOfWeek(d).toUpperCase();
					String dayMonth = PWLDateUtils.getDayAndMonth(d);
					viewCache.day.setText(day);
					// The last three characters of the local time are dropped before it is shown
					// under the day and month.
					viewCache.month.setText(dayMonth.toUpperCase() + "\n" + localTime.substring(0, localTime.length() - 3));
					
					Log.d("FECHA::::::", "HORA * DIA "  + day+" "+ dayMonth.toUpperCase() +"\n"+localTime.substring(0, localTime.length() - 3));
					
				} catch (ParseException e) {
					Log.e(TAG, "bindView Error when trying to parse Matchs.MATCH_DAY");
				}
				
				String local = c.getString(iLocalName);
				String visitor = c.getString(iVisitorName);
				
				viewCache.localTeam.setText(local);
				viewCache.visitorTeam.setText(visitor);
				
				viewCache.goals.setText(c.getString(iLocalGoals) + ":" + c.getString(iVisitorGoals));
				
				int status = c.getInt(iStatus);
				
				// Status 1 to 6 counts as live and 7 as finished. Any other value, including 0,
				// keeps the live label on grey.
				boolean isLive = status > 0 && status < 7;
				boolean hasFinished = status == 7;
				
				if (hasFinished){
					viewCache.live.setText(getResources().getString(R.string.calendar_end));
					viewCache.live.setBackgroundResource(R.color.pwl_black);
				}
				else{
					viewCache.live.setText(getResources().getString(R.string.calendar_live));
					viewCache.live.setBackgroundResource(isLive ? R.color.pwl_almostgreen : R.color.pwl_light_gray_text);
				}
				
			}else{
				// With no usable data, every field gets placeholder text so recycled rows don't
				// keep old values.
				viewCache.day.setText(R.string.calendar_day);
				viewCache.month.setText(mContext.getString(R.string.calendar_date) + "\n" + mContext.getString(R.string.calendar_hour));
				viewCache.localTeam.setText(R.string.calendar_loc);
				viewCache.visitorTeam.setText(R.string.calendar_vis);
				viewCache.goals.setText("-:-");
				viewCache.live.setText(getResources().getString(R.string.calendar_live));
				viewCache.live.setBackgroundResource(R.color.pwl_light_gray_text);
			}
		}

		private View newItemView(ViewGroup parent) {
			View v = mInflater.inflate(R.layout.list_item_calendar, parent, false);			
			TextView localTeam = null;
			TextView visitorTeam = null;
			TextView live = null;
			TextView day = null;
			TextView month = null;
			TextView goals = null;
			
			day = (TextView) v.findViewById(R.id.calendar_day);
			month = (TextView) v.findViewById(R.id.calendar_day_month);
			localTeam = (TextView) v.findViewById(R.id.calendar_team_local);
			visitorTeam = (TextView) v.findViewById(R.id.calendar_team_visitor);
			goals = (TextView) v.findViewById(R.id.calendar_goals);
			live = (TextView) v.findViewById(R.id.calendar_live);
			
			// Cached on the tag so that bindItemView skips findViewById on recycled rows.
			ViewCache viewCache = new ViewCache(day, month, localTeam, visitorTeam, goals, live);
			v.setTag(viewCache);
			return v;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Needed because header rows and rows with status 0 return false from isEnabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers and placeholder rows can't be tapped. A match row becomes tappable once its
			// status is non-zero, so onItemClick only fires for those rows.
			if (!isDataSet || getItemViewType(position) == TYPE_SEPARATOR)
				return false;
			Cursor cursor = getItem(position);
			if (cursor != null){ 
				return cursor.getInt(iStatus) != 0;
			}else 
				return false;
		}

		private void updateIndex(Cursor c) {
			if (c != null) {
				int count = c.getCount();
				// Accepts exactly one row for round 1, or two per group otherwise; for example,
				// round 4 needs 8 rows. A null or mismatched cursor leaves isDataSet false.
				if (round == 1 && count == 1 || round != 1 && count == round * 2){
				
					isDataSet = true;
	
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

		/**
		 * Holds the row's child views, found once at inflation.
		 */
		class ViewCache {
			TextView localTeam;
			TextView visitorTeam;
			TextView live;
			TextView day;
			TextView month;
			TextView goals;
			PWLTeamFlagView localFlag;
			PWLTeamFlagView visitorFlag;

			ViewCache(TextView day, TextView month, TextView localTeam, TextView visitorTeam, TextView goals, TextView live){
				this.day = day;
				this.month = month;
				this.localTeam = localTeam;
				this.visitorTeam = visitorTeam;
				this.goals = goals;
				this.live = live;
			}
		}
	}
}
