/*
 * Settings menu screen: a title in activity_title and the "Settings" page tracked on resume; its
 * refresh does nothing.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

/**
 * Menu screen that shows its title.
 */
public class SettingsActivity extends BaseMenuActivity {

	@Override
	protected String getAnalyticsUrl() {
		return "Settings";
	}

	@Override
	protected boolean onRefresh() {
		return false;
	}

	@Override
	protected int getScreenIdIndex() {
		// -1 matches no menu entry, so only an index passed in the intent marks one.
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);
		((TextView) findViewById(R.id.screen_title)).setText(R.string.settings_title);
	}
}
