/*
 * Horizontal picker of matchdays, group letters or knockout rounds, built from a Gallery between
 * previous and next buttons. setup inflates the layout and binds an adapter backed by the mItems
 * list, so setItems refills that list and calls notifyDataSetChanged to show it. Selecting an
 * item, by tap or with the buttons, stores its position for highlighting. Unless notification is
 * switched off, it also reports the item text and position to the listener. Holding a button steps
 * the selection through a Handler that reschedules itself every 300 ms until the finger lifts.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

import java.util.ArrayList;
import java.util.List;

public class PWLSelectorView extends RelativeLayout implements AdapterView.OnItemSelectedListener{

	protected static final String TAG = PWLSelectorView.class.getCanonicalName();

	public static final int TYPE_MATCHDAY = 0;
	public static final int TYPE_GROUPS = 1;
	public static final int TYPE_ROUNDS = 2;
	
	/**
	 * setItems takes the first total letters, so total must not exceed 14.
	 */
	public static final String[] GROUPS = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N"};
	/**
	 * setItems takes the last total entries, so total 3 yields 1/4, 1/2 and Final; total must not
	 * exceed 6.
	 */
	public static final String[] ROUNDS = new String[] {"1/32","1/16","1/8","1/4","1/2","Final"};

	protected Gallery mGallery;
	private final ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Position drawn with the selected background; -1 until something is selected.
	 */
	private int mSelectedItem = -1;
	/**
	 * Created during construction, so it runs on the thread that built the view.
	 */
	NavButtonsHandler mButtonHandler = new NavButtonsHandler();
	/**
	 * Cleared while setItems applies a selection so that this selection is not reported.
	 */
	private boolean isOnMatchSelectedEnabled = true;

	public  PWLSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.pwlSelectorStyle);
		setup();
	}

	public PWLSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	protected void addItem(String item) {
		mItems.add(item);
	}

	protected ArrayAdapter<String> getAdapter() {
		// ArrayAdapter keeps this list rather than a copy, so changes to mItems show after
		// notifyDataSetChanged.
		return new ArrayWithSelectionAdapter(getContext(), R.layout.list_item_matchdayselector, getItems());
	}

	protected String getItem(int position) {
		return mItems.get(position);
	}

	protected ArrayList<String> getItems() {
		return mItems;
	}

	public String getSelectedItem() {		
		return (String)mGallery.getSelectedItem();
	}

	public int getSelectedPosition(){
		return mGallery.getSelectedItemPosition();
	}

	public int getSize() {
		return mItems.size();
	}

	public void onNothingSelected(AdapterView<?> parent) {
		//Nothing to do
	}

	/**
	 * Selects the item with the given text, if present
	 * @param item
	 */
	public void setSelectedItemByTag(String item){		
		// indexOf returns -1 for unknown text, and the range check turns that into no change.
		final int pos = mItems.indexOf(item);
		if(pos >= 0 && pos < mItems.size()){
			setSelection(pos);
		}
	}

	/**
	 * Fills the selector with matchday numbers, group letters or round names, depending on the type,
	 * and selects the given item (by text if given, otherwise by position)
	 * @param total
	 * @param matchdaySelected
	 * @param position
	 * @param type 
	 */
	public void setItems(int total, String matchdaySelected, int position, int type) {
		// Cleared even when total is 0, which leaves the selector without items.
		mItems.clear();
		if (total > 0) {
			switch (type) {
			case TYPE_MATCHDAY:
				for (int i = 1; i <= total; i++) {
					mItems.add(String.valueOf(i));
				}
				break;
			case TYPE_GROUPS:
				for (int i = 0; i < total; i++) {
					mItems.add(GROUPS[i]);
				}
				break;
			case TYPE_ROUNDS:
				for (int i = ROUNDS.length-total; i < ROUNDS.length; i++) {
					mItems.add(ROUNDS[i]);
				}
				break;
			default:
				break;
			}

			// Notification is switched off here and switched back on in a runnable posted below,
			// so selection events delivered before that runnable runs don't reach the listener.
			setMatchSelectionEnabled(false);
			notifyDataSetChanged();

			if (matchdaySelected !=null){
				setSelectedItemByTag(matchdaySelected);
			}else{
				setSelection(position);
			}

			post (new Runnable() {				
				@Override
				public void run() {
					setMatchSelectionEnabled(true);					
				}
			});
		}
	}

	protected void setSelection(int position) {
		// Stored before redrawing so the adapter highlights this position.
		mSelectedItem = position;
		mGallery.setSelection(position, true);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		SpinnerAdapter adapter = mGallery.getAdapter();
		// Only ArrayAdapter instances are refreshed; any other adapter is left alone.
		if (adapter instanceof ArrayAdapter) {
			((ArrayAdapter<String>)adapter).notifyDataSetChanged();
		}
	}

	protected void setup() {		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_pwl_selector, this, true);

		mPrev = findViewById(R.id.pwl_selector_prev);
		mNext = findViewById(R.id.pwl_selector_next);
		mGallery = (Gallery) findViewById(R.id.pwl_selector_gallery);
		
		// getAdapter is overridable and is called during construction, so a subclass's version
		// runs before that subclass's own constructor body.
		ArrayAdapter<String> adapter = getAdapter();
		mGallery.setAdapter(adapter);
		mGallery.setOnItemSelectedListener(this);
		
		// Touch listeners rather than click listeners, so stepping starts on press and repeats
		// while the button is held.
		mNext.setOnTouchListener(new OnMatchdayButtonsTouchListener(NavButtonsHandler.NEXT)); 
		mPrev.setOnTouchListener(new OnMatchdayButtonsTouchListener(NavButtonsHandler.PREV)); 
	}

	class ArrayWithSelectionAdapter extends ArrayAdapter<String>
	{
		public ArrayWithSelectionAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Both branches set the background and text colour because a recycled view may have
			// been the highlighted one.
			View v = super.getView(position, convertView, parent);
			if (mSelectedItem == position) {
				v.setBackgroundResource(R.drawable.listitem_matchdayselector_selected_bg);
				TextView t = (TextView) v.findViewById(android.R.id.text1);
				t.setTextColor(Color.BLACK);
			} else {
				// The view is recycled, we need to manually reset 'everything'
				v.setBackgroundResource(0);
				TextView t = (TextView) v.findViewById(android.R.id.text1);
				t.setTextColor(Color.BLACK);
			}
			return v;
		}
	}

	private View mPrev;
	private View mNext;
	private OnMatchdaySelectedListener mOnMatchdaySelected = null;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The position is stored and the highlight redrawn even when the listener is muted.
		if (mOnMatchdaySelected != null && isOnMatchSelectedEnabled) {
			String matchdaySelected = getItem(pos);
			mOnMatchdaySelected.onMatchdaySelected(matchdaySelected, pos);
		}
		mSelectedItem = pos;
		notifyDataSetChanged();
	}

	public interface OnMatchdaySelectedListener {
		public void onMatchdaySelected(String matchday, int position);
	}

	public void setOnMatchdaySelectedListener(OnMatchdaySelectedListener listener) {
		mOnMatchdaySelected = listener;
	}

	/**
	 * Enables or disables notifying the listener when an item gets selected
	 * @param isEnabled
	 */
	public void setMatchSelectionEnabled(boolean isEnabled) {
		this.isOnMatchSelectedEnabled = isEnabled;
	}

	class OnMatchdayButtonsTouchListener implements OnTouchListener {

		private final int mDirection;

		public OnMatchdayButtonsTouchListener(int direction) {
			this.mDirection = direction;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case android.view.MotionEvent.ACTION_DOWN:
				// Pending steps are cleared first so a new press never runs two repeat loops.
				mButtonHandler.removeAllmessages();
				mButtonHandler.sendEmptyMessage(mDirection);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:{
				mButtonHandler.removeAllmessages();
				break;
			}
			default:
				break;			
			}

			// Returns false so the button still gets its normal touch handling.
			return false;
		}
	};

	class NavButtonsHandler extends Handler {
		private static final long DELAY = 300;
		private static final int NEXT = 1;
		private static final int PREV = 2;
		@Override
		public void dispatchMessage(Message msg) {      
			switch (msg.what) {
			case NEXT:
				int next = mGallery.getSelectedItemPosition() + 1;
				int last = mGallery.getAdapter().getCount() - 1;
				// Clamped at the end, so on the last item NEXT reselects it and keeps rescheduling
				// until release.
				next = next > last ? last : next;
				setSelection(next);
				// Reschedules itself; the loop ends only when removeAllmessages runs on release.
				sendEmptyMessageDelayed(NEXT, DELAY);
				break;
			case PREV:
				int prev = mGallery.getSelectedItemPosition() - 1;
				prev = prev < 0 ? 0 : prev;
				setSelection(prev);
				sendEmptyMessageDelayed(PREV, DELAY);
				break;
			default:
				super.dispatchMessage(msg);
			}
		}
		
		/**
		 * Removes both codes, so releasing either button also stops a repeat started by the other.
		 */
		public void removeAllmessages() {
			removeMessages(PREV);
			removeMessages(NEXT);
		}

	}
}
