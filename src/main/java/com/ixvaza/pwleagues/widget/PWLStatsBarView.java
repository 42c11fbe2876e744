/*
 * Draws two numbers around a centred label, above a thin bar split by layout weights. In two-value
 * mode the green part is the first value and the gray part the second; after setTotal the green
 * part is the first value and the rest of the total is left uncoloured over the bar background.
 * Every setter stores its value and calls update, which rewrites both numbers and both weights, so
 * the setters can be called in any order. Calling setSecondValue after setTotal switches back to
 * two-value mode; the stored total is kept but no longer shown.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

/**
 * A labelled bar of two values (first against second, e.g. local against visitor) or of one
 * value against a total (setTotal), with the numbers shown on each side of the label.
 * The label is the view's android:text.
 */
public class PWLStatsBarView extends LinearLayout {

	private TextView mFirstText;
	private TextView mLabelText;
	private TextView mSecondText;
	private View mFirstBar;
	private View mSecondBar;

	/**
	 * All start at 0, and with both weights 0 the bar shows only its background.
	 */
	private int mFirstValue;
	private int mSecondValue;
	private int mTotal;
	/**
	 * true after setTotal: the bar shows the first value as a share of the total.
	 */
	private boolean hasTotal = false;

	public PWLStatsBarView(Context context) {
		super(context);
		setup(null);
	}

	public PWLStatsBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs);
	}

	public PWLStatsBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(attrs);
	}

	private void setup(AttributeSet attrs) {
		setOrientation(VERTICAL);
		Context context = getContext();
		float scale = getResources().getDisplayMetrics().density;

		LinearLayout numbers = new LinearLayout(context);
		numbers.setOrientation(HORIZONTAL);

		mFirstText = new TextView(context);
		mFirstText.setTextAppearance(context, R.style.Pwl_TextView_Bold);
		mFirstText.setTextColor(getResources().getColor(R.color.pwl_almostgreen));

		mLabelText = new TextView(context);
		mLabelText.setTextAppearance(context, R.style.Pwl_TextView_Small);
		mLabelText.setGravity(Gravity.CENTER_HORIZONTAL);
		if (attrs != null) {
			// Reads android:text from the XML attributes so layouts can set the label; when built
			// in code (attrs null) the label gets no text.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			mLabelText.setText(a.getText(0));
			a.recycle();
		}

		mSecondText = new TextView(context);
		mSecondText.setTextAppearance(context, R.style.Pwl_TextView_Bold);
		mSecondText.setTextColor(getResources().getColor(R.color.pwl_match_gray));

		numbers.addView(mFirstText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the label take the space between the two numbers.
		numbers.addView(mLabelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		numbers.addView(mSecondText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(numbers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The bar: the first part is green, the second gray; the rest shows the background
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setBackgroundResource(R.color.pwl_bar_background);
		mFirstBar = new View(context);
		mFirstBar.setBackgroundResource(R.color.pwl_almostgreen);
		mSecondBar = new View(context);
		// Zero width and weight 0 leave both parts empty until update sets the real weights.
		bar.addView(mFirstBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0f));
		bar.addView(mSecondBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0f));
		// 6 dp tall, 2 dp below the numbers; at density 1.5 that is 9 px and 3 px.
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (6 * scale + 0.5f));
		barParams.topMargin = (int) (2 * scale + 0.5f);
		addView(bar, barParams);

		// Shows both numbers as 0 and applies the starting weights.
		update();
	}

	public void setFirstValue(int value) {
		mFirstValue = value;
		update();
	}

	/**
	 * Shows the bar as first value against this second value.
	 */
	public void setSecondValue(int value) {
		mSecondValue = value;
		hasTotal = false;
		update();
	}

	/**
	 * Shows the bar as first value out of this total.
	 */
	public void setTotal(int total) {
		mTotal = total;
		hasTotal = true;
		update();
	}

	private void update() {
		float firstWeight;
		float secondWeight;

		mFirstText.setText(String.valueOf(mFirstValue));
		if (hasTotal) {
			mSecondText.setText(String.valueOf(mTotal));
			// The remainder of the total stays empty (background)
			firstWeight = Math.max(mFirstValue, 0);
			secondWeight = Math.max(mTotal - mFirstValue, 0);
			mSecondBar.setBackgroundResource(0);
		} else {
			mSecondText.setText(String.valueOf(mSecondValue));
			// Negative values count as 0; with values 2 and 6, green takes 25% and gray 75%.
			firstWeight = Math.max(mFirstValue, 0);
			secondWeight = Math.max(mSecondValue, 0);
			mSecondBar.setBackgroundResource(R.color.pwl_match_gray);
		}

		((LayoutParams) mFirstBar.getLayoutParams()).weight = firstWeight;
		((LayoutParams) mSecondBar.getLayoutParams()).weight = secondWeight;
		// Changing the weight on the existing LayoutParams does not relayout by itself, so both
		// parts request a layout.
		mFirstBar.requestLayout();
		mSecondBar.requestLayout();
	}
}
