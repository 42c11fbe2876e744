/*
 * News list backed by the support library's CursorAdapter, where each row shows a title and, when
 * the row has an image URL, an image loaded asynchronously through Universal Image Loader with
 * in-memory caching. Data arrives through swapCursor, and rows stay hidden, with a count of 0,
 * until the parent's isVisible is true. A click passes the row position and the adapter's cursor,
 * already moved to that row, to the listener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvaza.germanyleague.R;

public class PWLNewsListView extends PWLListView implements AdapterView.OnItemClickListener {

	private final static String TAG = PWLNewsListView.class.getCanonicalName();

	private OnNewsSelectedListener mOnNewsSelected;
	private NewsCursorAdapter mAdapter;
	/**
	 * getInstance returns the library's process-wide loader, which has to be initialised with a
	 * configuration before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	class NewsCursorAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public NewsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			this.inflater = LayoutInflater.from(context);

			// resetViewBeforeLoading clears a recycled ImageView before the new load, so an
			// earlier row's picture does not flash, and cacheInMemory keeps decoded bitmaps in
			// memory.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading().cacheInMemory().build();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Log.d(TAG, "bindView");

			ViewHolder holder = (ViewHolder) view.getTag();

			// CursorAdapter has already moved the cursor to this row, so its position is the row
			// index.
			int position = cursor.getPosition();

			if (holder == null) {
				Log.e(TAG, "bindView holder == null");
			} else {
				String imgURL = cursor.getString(cursor
						.getColumnIndex("new_image"));

				// A null or empty URL hides the image, and the explicit VISIBLE below brings it
				// back when a recycled row later gets a URL.
				if (TextUtils.isEmpty(imgURL)) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imgURL, holder.image, options);
				}
				// For example position 4 gets the even background and position 5 the odd one.
				int bgResId = position % 2 == 0 ? R.drawable.listitem_news_even_bg
						: R.drawable.listitem_news_odd_bg;
				view.setBackgroundResource(bgResId);

				holder.text.setText(cursor.getString(cursor
						.getColumnIndex("new_title")));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item_news, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.news_text);
			holder.image = (ImageView) view.findViewById(R.id.news_image);
			view.setTag(holder);

			return view;
		}

		@Override
		public int getCount() {
			// Reports no rows while the module is hidden, even when a cursor is loaded.
			return !isVisible ? 0 : super.getCount();
		}

		private class ViewHolder {
			public ImageView image;
			public TextView text;
		}
	}

	public PWLNewsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public PWLNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public void setOnNewsSelected(OnNewsSelectedListener onNewsSelected) {
		mOnNewsSelected = onNewsSelected;
	}

	protected void setup() {
		// The adapter starts with no cursor, so the list shows its loading text until swapCursor
		// supplies data.
		mAdapter = new NewsCursorAdapter(getContext(), null, true);

		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}

	public interface OnNewsSelectedListener {
		public void onNewsSelected(int position, Cursor cursor);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnNewsSelected != null) {
			// CursorAdapter's getItem returns its own cursor moved to position, so the listener
			// sees that row only until another row is bound.
			Cursor c = (Cursor) mAdapter.getItem(position);
			mOnNewsSelected.onNewsSelected(position, c);
		}
	}

	public void swapCursor(Cursor c) {
		mAdapter.swapCursor(c);
	}
}
