/*
 * Turns menu choices and screen ids into Android navigation from one wrapped activity. Each go
 * method builds an Intent for a target screen, adds the extras that screen reads, and starts it
 * from that activity. The two goTo overloads dispatch on the screen id constants. The menu form
 * adds share, contact, follow-us and sub-competition routes, and sends comparatives through an
 * interstitial first. Several methods skip the launch and return false when the wrapped activity
 * is already the target type, so picking the current screen again does nothing.
 */
package com.ixvaza.pwleagues.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.ui.activity.ComparativeActivity;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MatchActivity;
import com.ixvaza.pwleagues.ui.activity.MoreAppsActivity;
import com.ixvaza.pwleagues.ui.activity.PWLInterstitialActivity;
import com.ixvaza.pwleagues.ui.activity.PlayerActivity;
import com.ixvaza.pwleagues.ui.activity.SettingsActivity;
import com.ixvaza.pwleagues.ui.activity.ShareActivity;
import com.ixvaza.pwleagues.ui.activity.StatsActivity;
import com.ixvaza.pwleagues.ui.activity.SubLeagueActivity;
import com.ixvaza.pwleagues.ui.activity.SubTournamentActivity;
import com.ixvaza.pwleagues.ui.activity.TeamActivity;

public class ActivityHelper {
		
	/**
	 * The activity that starts every Intent and supplies strings; it is set once in the
	 * constructor, so a helper is tied to one screen.
	 */
	protected Activity mActivity;
	
	/**
	 * Screen ids matched against MenuDefinition.screenId and the int goTo; the menu goTo handles
	 * all nine values, the int goTo only 0 to 3.
	 */
	public static final int HOME_ID = 0;
	public static final int STATS_ID = 1;
	public static final int COMPARATIVES_ID = 2;
	public static final int MOREAPPS_ID = 3;
	public static final int FOLLOWUS_ID = 4;
	public static final int CONTACT_ID = 5;
	public static final int SHAREAPP_ID = 6;
	public static final int SUBLEAGUE_ID = 7;
	public static final int SUBTOURNAMENT_ID = 8;
	
	/**
	 * Factory over the protected constructor, which subclasses can still call.
	 */
	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	protected ActivityHelper(Activity activity) {
		mActivity = activity;
	}	

	/**
	 * menuPosition is used only by the sub-league and sub-tournament cases, which forward it as
	 * the menu entry to mark active; for example screenId 7 with tag "x" at position 3 opens
	 * SubLeagueActivity with competition "x" and menu index 3. Unknown ids are logged and ignored.
	 */
	public void goTo(PWLConfiguration.MenuDefinition menuItem, int menuPosition) {		
		switch(menuItem.screenId){
		case HOME_ID:
			goHome();
			break;
		case STATS_ID:
			goStats();			
			break;
		case COMPARATIVES_ID:
			goComparativeWithInterstitial(COMPARATIVES_ID);			
			break;
		case MOREAPPS_ID:
			goMoreapps();
			break;
		case FOLLOWUS_ID:
			goFollowus();
			break;
		case CONTACT_ID:
			goContact();
			break;
		case SHAREAPP_ID:
			// The app name and the link are formatted into the share_app string; the same link
			// becomes the share Uri, and "shareapp" becomes the analytics type.
			String shareText = mActivity.getString(R.string.share_app,mActivity.getString(R.string.app_name),"http://sport.sports-apps.example/index.html" );
			String urlShare = "http://sport.sports-apps.example/index.html";						
			goShare(shareText, urlShare, "shareapp");
			break;
		case SUBLEAGUE_ID:
			Log.d("ActivityHelper","goTo SUBLEAGUE_ID menuPosition: "+menuPosition);
			goSubLeague(menuItem.tag, menuPosition);
			break;		
		case SUBTOURNAMENT_ID:
			goSubTournament(menuItem.tag, menuPosition);			
			break;
		default:
			Log.e("ActivityHelper","goTo ERROR wrong MenuDefinition.screenId : "+menuItem.screenId);
			break;
		}		
	}
	
	/**
	 * Unlike the menu form, this opens comparatives directly without the interstitial, and ids 4
	 * to 8 fall through to the error log.
	 */
	public void goTo(int screenId) {		
		switch(screenId){
		case HOME_ID:
			goHome();
			break;
		case STATS_ID:
			goStats();
			break;		
		case COMPARATIVES_ID:
			goComparative();
			break;
		case MOREAPPS_ID:
			goMoreapps();
			break;	
		default:
			Log.e("ActivityHelper","goTo ERROR wrong screenId : "+screenId);
			break;
		}		
	}
	
	/**
	 * Only asks the activity to show dialog id 200, so the activity must be able to create that
	 * dialog; it always reports the action as handled.
	 */
	public boolean goAbout() {
		mActivity.showDialog(200);
		return true;
	}
	
	/**
	 * CLEAR_TOP brings an existing ComparativeActivity in the task forward by finishing the
	 * activities above it, rather than stacking a second one; it returns false and starts nothing
	 * when already on that screen.
	 */
	public boolean goComparative() {
		if(!(mActivity instanceof ComparativeActivity)) {
			Intent i = new Intent(mActivity, ComparativeActivity.class);	
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(i);
			return true;
		}
		else {
			return false;			
		}
	}
	
	/**
	 * The message/rfc822 type limits the chooser to email apps, and the subject is the app name;
	 * it returns true without reading any result from the mail app.
	 */
	public boolean goContact(){				
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));
		emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[] {"info@sports-apps.example"});
		mActivity.startActivity(emailIntent);
		
		return true;		
	}
	
	/**
	 * The wrapped activity must be a BaseMenuActivity, or the cast throws ClassCastException.
	 */
	public boolean goFollowus() {		
		((BaseMenuActivity)mActivity).showFollowusDialog();				
		return true;
	}
	
	public boolean goHome() {
		if(!(mActivity instanceof HomeActivity)) {
			Intent i = new Intent(mActivity, HomeActivity.class);	
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(i);
			return true;
		}
		else {
			return false;			
		}
	}
	
	/**
	 * Opens a match without CLEAR_TOP, so match screens stack on top of the current one.
	 */
	public void goMatch(String matchId, String competition) {						
			Intent i = new Intent(mActivity, MatchActivity.class);	
			i.putExtra("match_extra_id", matchId);		
			i.putExtra("competition_extra", competition);		
			mActivity.startActivity(i);			
	}
	
	/**
	 * Unlike goHome, there is no check for already being on this screen, so it always starts the
	 * activity and returns true.
	 */
	public boolean goMoreapps() {
		Intent i = new Intent(mActivity, MoreAppsActivity.class);	
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
		return true;				
	}
	
	/**
	 * The id goes under player_extra_id; CLEAR_TOP returns to an existing PlayerActivity in the
	 * task instead of adding another.
	 */
	public void goPlayer(String playerId) {				
		Intent i = new Intent(mActivity, PlayerActivity.class);	
		i.putExtra("player_extra_id", playerId);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
	}
		
	/**
	 * shareLink is parsed into the Intent data Uri; ShareActivity gets the text in EXTRA_TEXT and
	 * the analytics type under its own extra key.
	 */
	public boolean goShare(String shareText, String shareLink, String shareGAType) {
		Intent intent = new Intent(mActivity, ShareActivity.class);
		intent.setData(Uri.parse(shareLink));
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.putExtra("share_google_analytics_type_extra", shareGAType);		
		mActivity.startActivity(intent);
		return true;
	}
		
	public boolean goStats() {
		if(!(mActivity instanceof StatsActivity)) {
			Intent i = new Intent(mActivity, StatsActivity.class);	
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(i);			
			return true;
		}
		else {
			return false;			
		}
	}
	
	public void goTeam(String teamId) {				
		Intent i = new Intent(mActivity, TeamActivity.class);	
		i.putExtra("team_extra_id", teamId);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
	}
	
	/**
	 * Both sub-screens read the competition from competition_extra, the key goMatch also uses,
	 * plus the menu index to highlight.
	 */
	public void goSubTournament(String subtournament, int activatedMenuIndex) {
		Intent i = new Intent(mActivity, SubTournamentActivity.class);
		i.putExtra("competition_extra", subtournament);		
		i.putExtra("menu_activated_extra", activatedMenuIndex);
		mActivity.startActivity(i);
	}
	
	public void goSubLeague(String subleague, int activatedMenuIndex) {
		Intent i = new Intent(mActivity, SubLeagueActivity.class);
		i.putExtra("competition_extra", subleague);
		i.putExtra("menu_activated_extra", activatedMenuIndex);
		mActivity.startActivity(i);
	}

	public void goSettings() {				
		Intent i = new Intent(mActivity, SettingsActivity.class);	
		mActivity.startActivity(i);
	}
	
	/**
	 * extraPageId tells PWLInterstitialActivity which page it was opened for; the menu goTo passes
	 * COMPARATIVES_ID. Nothing happens when already on ComparativeActivity, and no flag is set.
	 */
	public void goComparativeWithInterstitial(int extraPageId) {
		if(!(mActivity instanceof ComparativeActivity)) {
			Intent i = new Intent(mActivity, PWLInterstitialActivity.class);
			i.putExtra("extra_page_id", extraPageId);
			mActivity.startActivity(i);
		}	
	}
}
