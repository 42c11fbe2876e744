/*
 * Shows per-statistic player rankings as an expandable list, with one group per statistic and one
 * child row per player. updateListWithCursor turns a cursor of ranked rows into a fixed array of
 * eight groups, placed through TOPS_ARRAY_POSITION, and hands that array to the nested adapter for
 * rendering. Click handlers read the same array. A group click swaps which group is open, tracked
 * in openedGroup, and a child click passes the row's player id to the registered
 * PlayerSelectedListener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PWLTopsListView extends ExpandableListView implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {
	private final static String TAG = PWLTopsListView.class.getCanonicalName();
	/**
	 * Maps each tops_concept value from the cursor to its slot in groups and in TOPS_NAMES, e.g.
	 * "pases" lands in slot 2 and is titled tops_passes; the lookup is case-sensitive, so a cursor
	 * value must match a key exactly.
	 */
	private final static Map<String, Integer> TOPS_ARRAY_POSITION;

	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("goles", 0);
		aMap.put("asistencias", 1);
		aMap.put("pases", 2);
		aMap.put("recuperaciones", 3);
		aMap.put("faltas", 4);
		aMap.put("paradas", 5);
		aMap.put("rojas", 6);
		aMap.put("amarillas", 7);
		TOPS_ARRAY_POSITION = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Title resources in the same order as the indices in TOPS_ARRAY_POSITION; its length also
	 * fixes the number of groups.
	 */
	private final static int[] TOPS_NAMES = { R.string.tops_goals,
			R.string.tops_assists, R.string.tops_passes,
			R.string.tops_ball_recoveries, R.string.tops_fouls,
			R.string.tops_saves, R.string.tops_red_card,
			R.string.tops_yellow_card };

	/**
	 * Starts at 0, matching the group that updateListWithCursor expands first.
	 */
	private int openedGroup;
	/**
	 * Null until a cursor with at least one row is loaded, and replaced together with the adapter
	 * on each update, so onChildClick indexes the array the list is showing.
	 */
	private Group[] groups;
	private PlayerSelectedListener mOnPlayerSelectedListener;

	public class Group {
		String tag;
		String name;
		List<Child> childs;

		public Group(String tag, String name, List<Child> childs) {
			this.tag = tag;
			this.name = name;
			this.childs = childs;
		}

		public Group(String tag, String name) {
			this(tag, name, new ArrayList<Child>());
		}
	}

	/**
	 * One ranked row; quantity stays the cursor's string so it is shown as stored, and playerId is
	 * what a child click reports.
	 */
	public class Child {
		String name;
		String quantity;
		String playerId;

		public Child(String name, String quantity, String playerId) {
			this.name = name;
			this.quantity = quantity;
			this.playerId = playerId;
		}
	}

	public PWLTopsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public PWLTopsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	protected void setup() {
		this.setOnChildClickListener(this);
		this.setOnGroupClickListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// place the group indicator between 40 dip and 5 dip from the right edge
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		// The +0.5f rounds the dip to pixel conversion; at density 2.0 and w = 720 the bounds
		// become 720 - 80 = 640 and 720 - 10 = 710.
		int minusLeftMargin = w - (int) (40 * scale + 0.5f);
		int minusRightMargin = w - (int) (5 * scale + 0.5f);
		this.setIndicatorBounds(minusLeftMargin, minusRightMargin);
	}

	public void setOnPlayerSelectedListener(
			PlayerSelectedListener onPlayerSelectedListener) {
		mOnPlayerSelectedListener = onPlayerSelectedListener;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// With no listener the click is ignored; in both cases true is returned, reporting the
		// click as handled.
		if (mOnPlayerSelectedListener != null) {
			mOnPlayerSelectedListener
					.onPlayerSelected(groups[groupPosition].childs
							.get(childPosition).playerId);
		}

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true keeps ExpandableListView from toggling the group itself, so this swap is
		// the only expand logic: with openedGroup 2, a click on 5 collapses 2 and opens 5, and a
		// second click on 5 collapses and re-expands it, leaving it open.
		collapseGroup(openedGroup);
		openedGroup = groupPosition;
		expandGroup(openedGroup);
		return true;
	}

	public void updateListWithCursor(Cursor cursor) {
		String lastGroupTag = "";
		// A null or empty cursor leaves groups null, which the adapter shows as zero groups.
		groups = null;
		Group currentGroup = null;

		if (cursor != null && cursor.moveToFirst()) {
			// Every concept gets its group, which stays empty when the concept has no rows.
			groups = new Group[TOPS_NAMES.length];
			for (Map.Entry<String, Integer> concept : TOPS_ARRAY_POSITION.entrySet()) {
				groups[concept.getValue()] = new Group(concept.getKey(), getContext().getString(
						TOPS_NAMES[concept.getValue()]));
			}
			do {
				Child child = new Child(cursor.getString(cursor
						.getColumnIndex("tops_name")),
						cursor.getString(cursor
								.getColumnIndex("tops_quantity")),
						cursor.getString(cursor
								.getColumnIndex("tops_id")));
				String groupTag = cursor.getString(cursor
						.getColumnIndex("tops_concept"));
				// Rows must arrive grouped by concept: a new Group is made whenever the tag
				// differs from the previous row's, so a concept that comes back after another one
				// gets a fresh slot holding only the later rows. The empty starting tag makes the
				// first row open its group for any non-empty tag.
				if (!lastGroupTag.equalsIgnoreCase(groupTag)) {
					int groupPosition = TOPS_ARRAY_POSITION.get(groupTag);
					currentGroup = new Group(groupTag, getContext().getString(
							TOPS_NAMES[groupPosition]));

					groups[groupPosition] = currentGroup;
				}
				lastGroupTag = groupTag;
				currentGroup.childs.add(child);
			} while (cursor.moveToNext());
		}

		// A new adapter is built on every call so the list reads the fresh groups array.
		setAdapter(new CustomExpandableListAdapter(getContext(), groups));
		// Opens the first group on every refresh, and it is the one the next group click collapses.
		openedGroup = 0;
		expandGroup(0);
	}

	/**
	 * Serves the Group array it was given; group and child ids are just their positions, which
	 * hasStableIds declares stable.
	 */
	public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private Group[] groups;

		public CustomExpandableListAdapter(Context context, Group[] groups) {
			this.context = context;
			this.groups = groups;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public Child getChild(int groupPosition, int childPosition) {
			return groups[groupPosition].childs.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Child detailInfo = getChild(groupPosition, childPosition);

			// Reuses a recycled row when one is passed in and inflates list_item_tops_child only
			// otherwise; the layout must contain text1 and text2 for name and quantity.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.list_item_tops_child, null);
			}

			TextView childTextView1 = (TextView) convertView
					.findViewById(android.R.id.text1);
			TextView childTextView2 = (TextView) convertView
					.findViewById(android.R.id.text2);

			childTextView1.setText(detailInfo.name);
			childTextView2.setText(detailInfo.quantity);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards the null array left by an empty cursor; groups created for concepts with no
			// rows report 0.
			return (groups == null || groups.length == 0) ? 0
					: groups[groupPosition].childs.size();
		}

		@Override
		public Group getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups == null ? 0 : groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Group group = getGroup(groupPosition);
			// Same recycling as getChildView; list_item_tops_group must contain text1 for the
			// title.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_tops_group,
						null);
			}
			TextView grouptxt = (TextView) convertView
					.findViewById(android.R.id.text1);
			grouptxt.setText(group.name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Receives the playerId string of a clicked child row.
	 */
	public interface PlayerSelectedListener {

		void onPlayerSelected(String playerId);
	}
}
