/*
 * Holds compile-time settings read elsewhere: the ad network switch, the competition and subleague
 * ids, and the ordered side menu built from ActivityHelper screen ids and string resources.
 */
package com.ixvaza.pwleagues.app;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.util.ActivityHelper;

/**
 * Build-wide settings: the ad network, the competitions and the side menu entries.
 */
public class PWLConfiguration {

	/**
	 * Ad network name used by PWLBanner and PWLInterstitial; null shows no ads.
	 */
	public static String AD_NETWORK = null;

	public static final String COMPETITION = "23";
	public static final String SUBLEAGUE = "24";

	/**
	 * One side menu entry: the screen id it opens, the string resource for its label and an
	 * optional tag that is null for most entries.
	 */
	public static class MenuDefinition {
		public int screenId;
		public int title;
		public String tag;

		MenuDefinition(int screenId, int title, String tag) {
			this.screenId = screenId;
			this.title = title;
			this.tag = tag;
		}
	}

	/**
	 * Entries are kept in this order; only the subleague and subtournament entries carry a tag,
	 * and the subleague one reuses SUBLEAGUE.
	 */
	public static final MenuDefinition[] MENU = {
		new MenuDefinition(ActivityHelper.HOME_ID, R.string.menu_home, null),
		new MenuDefinition(ActivityHelper.STATS_ID, R.string.menu_stats, null),
		new MenuDefinition(ActivityHelper.COMPARATIVES_ID, R.string.menu_comparatives, null),
		new MenuDefinition(ActivityHelper.SUBLEAGUE_ID, R.string.menu_subleague, SUBLEAGUE),
		new MenuDefinition(ActivityHelper.SUBTOURNAMENT_ID, R.string.menu_subtournament, "5"),
		new MenuDefinition(ActivityHelper.MOREAPPS_ID, R.string.menu_moreapps, null),
		new MenuDefinition(ActivityHelper.FOLLOWUS_ID, R.string.menu_followus, null),
		new MenuDefinition(ActivityHelper.CONTACT_ID, R.string.menu_contact, null),
		new MenuDefinition(ActivityHelper.SHAREAPP_ID, R.string.menu_shareapp, null)
	};
}
