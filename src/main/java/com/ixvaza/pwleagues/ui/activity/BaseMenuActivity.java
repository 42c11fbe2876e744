/*
 * Gives a screen a side menu by wrapping its layout. setContentView inflates activity_menu, puts
 * the screen's layout into menu_content, and then fills the list. The entry for the current screen
 * is found by matching getScreenIdIndex against each entry's screenId, or else from the index
 * passed in the intent. The home button toggles the list. A tap closes the list, keeps this
 * screen's mark and navigates through ActivityHelper.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;

/**
 * Screen with the side menu. The layout given to setContentView is placed inside activity_menu,
 * whose list (hidden at first) holds the entries of PWLConfiguration.MENU and is shown or hidden
 * with the action bar's home button.
 */
public abstract class BaseMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Null until setContentView(int) has run; code that touches the menu list must not come
	 * earlier.
	 */
	private ListView mMenuList;
	/**
	 * Position of this screen's entry in PWLConfiguration.MENU; -1 leaves no entry marked.
	 */
	private int mActivatedIndex = -1;

	@Override
	public void setContentView(int layoutResID) {
		View root = getLayoutInflater().inflate(R.layout.activity_menu, null);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.menu_content), true);
		// The wrapper must be attached before setupMenu, because findViewById only searches the
		// content view.
		super.setContentView(root);
		setupMenu();
	}

	private void setupMenu() {
		mMenuList = (ListView) findViewById(R.id.menu_list);

		// List positions equal indexes into PWLConfiguration.MENU, which onItemClick relies on
		// when it looks the entry up again.
		String[] titles = new String[PWLConfiguration.MENU.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(PWLConfiguration.MENU[i].title);
		}
		mMenuList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_menu, android.R.id.text1, titles));
		mMenuList.setOnItemClickListener(this);

		// The screen's own entry wins over the position the previous screen passed on.
		mActivatedIndex = getIntent().getIntExtra("menu_activated_extra", -1);
		// The loop does not stop at the first match, so if two entries share a screenId the later
		// one is marked.
		for (int i = 0; i < titles.length; i++) {
			if (PWLConfiguration.MENU[i].screenId == getScreenIdIndex()) {
				mActivatedIndex = i;
			}
		}
		if (mActivatedIndex >= 0) {
			mMenuList.setItemChecked(mActivatedIndex, true);
		}

		// Without this, presses on the home icon never reach onOptionsItemSelected, and the list
		// could not be toggled.
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The null check covers screens that never called setContentView(int); for them, home goes
		// to the base handling.
		if (item.getItemId() == android.R.id.home && mMenuList != null) {
			mMenuList.setVisibility(mMenuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mMenuList.setVisibility(View.GONE);
		// The mark stays on this screen's entry.
		mMenuList.setItemChecked(position, false);
		if (mActivatedIndex >= 0) {
			mMenuList.setItemChecked(mActivatedIndex, true);
		}
		// The position is passed along with the entry, so the next screen can use it as its marked
		// index.
		getActivityHelper().goTo(PWLConfiguration.MENU[position], position);
	}

	public void showFollowusDialog() {
		// The two arrays are paired by index, so the tapped position picks both the network name
		// and its link; they must be the same length.
		final String[] networks = getResources().getStringArray(R.array.followus_networks);
		final String[] links = getResources().getStringArray(R.array.followus_links);

		new CustomAlertBuilder(this).setTitle(R.string.menu_followus)
				.setItems(networks, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoogleAnalyticsHelper.trackSocial(BaseMenuActivity.this, networks[which], "follow");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[which])));
					}
				}).show();
	}
}
