/*
 * Builds a TabSpec for the given tag whose indicator is a TextView styled by the pwlTabViewStyle
 * theme attribute and labelled from the string resource titleId, in place of the default
 * indicator.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

public class TabsHelper {

	public static TabHost.TabSpec createTabSpec(TabHost tabHost, String tag, int titleId) {
		Context context = tabHost.getContext();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		CharSequence label = context.getText(titleId);
		TextView tabLabel = new TextView(context, null, R.attr.pwlTabViewStyle);
		tabLabel.setText(label);
		tabSpec.setIndicator(tabLabel);
		return tabSpec;
	}

}
