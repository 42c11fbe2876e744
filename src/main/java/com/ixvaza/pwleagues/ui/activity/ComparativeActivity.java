/*
 * Comparatives menu screen: a title in activity_title, the COMPARATIVES_ID entry marked in the
 * side menu, and the "Comparatives" page tracked on resume.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.util.ActivityHelper;

/**
 * Menu screen that shows its title.
 */
public class ComparativeActivity extends BaseMenuActivity {

	@Override
	protected String getAnalyticsUrl() {
		return "Comparatives";
	}

	@Override
	protected boolean onRefresh() {
		// False makes doRefresh neither clear loading nor check the connection, so a refresh does
		// nothing here.
		return false;
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.COMPARATIVES_ID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs BaseMenuActivity's setContentView, so the menu list exists before the title is set.
		setContentView(R.layout.activity_title);
		((TextView) findViewById(R.id.screen_title)).setText(R.string.menu_comparatives);
	}
}
