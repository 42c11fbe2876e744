/*
 * Horizontal row that shows a team name as single-line large text in the almost-green colour. Each
 * constructor runs setup, which builds the TextView in code and adds it with a weight of 1 so it
 * takes the width left over by any other children. setName writes straight into that view.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

public class PWLNameAndFlagView extends LinearLayout {
	private static final String TAG = PWLNameAndFlagView.class.getCanonicalName();

	private TextView nameTextView;
	private PWLTeamFlagView flagView;

	public PWLNameAndFlagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setup();
	}

	public PWLNameAndFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup();
	}

	public PWLNameAndFlagView(Context context) {
		super(context);

		setup();
	}

	private void setup() {
		setOrientation(LinearLayout.HORIZONTAL);

		nameTextView = new TextView(getContext());
		nameTextView.setSingleLine(true);

		// The warning is suppressed because the setTextAppearance overload taking a Context is
		// deprecated on newer API levels.
		@SuppressWarnings("deprecation")
		int textAppearance = android.R.style.TextAppearance_Large;
		nameTextView.setTextAppearance(getContext(), textAppearance);
		nameTextView.setTextColor(getResources().getColor(R.color.pwl_almostgreen));
		
		// A width of 0 with weight 1 hands the name all horizontal space not used by other
		// children.
		LayoutParams nameLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);

		float scale = getContext().getResources().getDisplayMetrics().density;
		nameLayoutParams.topMargin = 0;
		nameLayoutParams.bottomMargin = 0;
		nameLayoutParams.rightMargin = 0;

		addView(nameTextView, nameLayoutParams);

		// Children are centred vertically within the row's height.
		setGravity(Gravity.CENTER_VERTICAL);

		requestLayout();
	}

	public void setFlag(String flag, String competition) {
	}

	public void setName(String name) {
		nameTextView.setText(name);
	}

	public void setFlagResource(int flagResource) {
	}

}
