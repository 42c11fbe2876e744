/*
 * Base FrameLayout that holds a ListView together with a centred TextView showing the loading
 * string as the list's empty view. Subclasses install their adapter through setListAdapter and
 * read isVisible in their getCount to report no rows until setIsVisible(true) is called. That call
 * also notifies the adapter so the rows appear.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

public class PWLListView extends FrameLayout {
	private ListView mList;
	private TextView mEmptyTexView;
	private String mEmptyText;
	/**
	 * Read by the subclass adapters' getCount; while false they report zero rows.
	 */
	protected boolean isVisible = false;

	public PWLListView(Context context) {
		super(context);
		createList(context);

	}

	public PWLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createList(context);
	}

	public PWLListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		createList(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("PWLListView", "onAttachedToWindow");

	}

	public void createList(Context context) {
		mEmptyTexView = new TextView(context);
		mList = new ListView(context);
		mEmptyText = context.getString(R.string.loading);

		// setEmptyView lets the ListView switch between itself and the empty text as the adapter
		// gains or loses rows, so the list starts hidden with the loading text showing.
		mList.setVisibility(View.GONE);
		mEmptyTexView.setText(mEmptyText);
		mList.setEmptyView(mEmptyTexView);

		FrameLayout.LayoutParams emptyVieParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		addView(mEmptyTexView, emptyVieParams);
		addView(mList, listViewParams);
	}

	public ListView getListView() {
		return mList;
	}

	public void setListAdapter(BaseAdapter adapter) {
		mList.setAdapter(adapter);
	}

	public void setIsVisible(boolean isModuleVisible) {
		isVisible = isModuleVisible;

		Adapter baseAdapter = mList.getAdapter();
		// Only a BaseAdapter is notified, and only on becoming visible, so hiding the module takes
		// effect on the adapter's next refresh.
		if (isVisible && baseAdapter != null && baseAdapter instanceof BaseAdapter ) {
			((BaseAdapter) baseAdapter).notifyDataSetChanged(); 
 		}
	}
}
