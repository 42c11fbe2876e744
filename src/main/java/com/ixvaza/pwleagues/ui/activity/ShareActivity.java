/*
 * Relays a share request to the system chooser and finishes straight away. It merges the text and
 * the link into one plain-text message, starts the ACTION_SEND chooser and tracks a social "share"
 * event with the type extra.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;

/**
 * Opens the share chooser for the text (EXTRA_TEXT) and link (the data Uri) it gets, tracks the
 * share and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		Uri link = intent.getData();
		// May be null when the caller gave no type; it is passed to tracking as is.
		String type = intent.getStringExtra("share_google_analytics_type_extra");

		// The link is added unless the text already holds it.
		if (text == null) {
			text = "";
		}
		if (link != null && !text.contains(link.toString())) {
			// For example, text "Try this" and a link not already in it become "Try this "
			// followed by the link.
			text = text + " " + link.toString();
		}

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));

		// Tracked as soon as the chooser opens, whether or not the user goes on to share.
		GoogleAnalyticsHelper.trackSocial(this, type, "share");
		// Finishing here keeps this relay screen out of the back stack.
		finish();
	}
}
