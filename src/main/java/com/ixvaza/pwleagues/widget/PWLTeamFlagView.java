/*
 * Sets an ImageView to a flag drawable found by name at run time, falling back to a default flag.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvaza.germanyleague.R;

import java.util.Locale;

/**
 * A team's flag: the drawable "flag_" + short name (lower case) when the app has one, else the
 * placeholder flag.
 */
public class PWLTeamFlagView extends ImageView {

	public PWLTeamFlagView(Context context) {
		super(context);
	}

	public PWLTeamFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PWLTeamFlagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The competition does not change the lookup: flags are shared by every competition.
	 */
	public void setTeamFlag(String shortName, String competition) {
		// 0 is what getIdentifier returns when nothing matches, and it is also kept for a null
		// short name; either way the default flag is used.
		int resId = 0;
		if (shortName != null) {
			// Resource names only hold lower-case letters, digits and '_'
			String name = "flag_" + shortName.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
			resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		}
		setImageResource(resId != 0 ? resId : R.drawable.flag_default);
	}
}
