/*
 * Sends Google Analytics hits for screens, UI events, social actions and non-fatal exceptions
 * through one Tracker kept in a static map. Each track method first creates the APP_TRACKER from
 * the global_tracker XML config if the map lacks it. Because of that, any of them may be the first
 * call, and all later calls share that tracker. The Context is only used for that first creation.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvaza.germanyleague.R;

import java.util.HashMap;

public class GoogleAnalyticsHelper
{
   
    private static final String UI_ACTION_TAG = "ui_action";
    private static final String SOCIAL_TAG = "social";
    
    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Static, so the tracker lives for the process and is shared by every caller; only APP_TRACKER
     * is ever stored by the code here.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();  

    /**
     * The hit is marked non-fatal, so it is counted as a caught exception rather than a crash.
     */
    public static void trackException(Context context, String exceptionDescription)
    {
    	if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
               GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);                    
                Tracker t = analytics.newTracker(R.xml.global_tracker);
                mTrackers.put(TrackerName.APP_TRACKER, t);

            }
        Tracker t = mTrackers.get(TrackerName.APP_TRACKER);              	
    	t.send(new HitBuilders.ExceptionBuilder()
			.setDescription(exceptionDescription)
			.setFatal(false)
			.build());	    		              
    }
    
    /**
     * setScreenName stays on the shared tracker, so later event hits also carry this screen until
     * the next trackPage.
     */
    public static void trackPage(Context context, String trackName)
    {
    	if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
               GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);                    
                Tracker t = analytics.newTracker(R.xml.global_tracker);
                mTrackers.put(TrackerName.APP_TRACKER, t);

            }
        Tracker t = mTrackers.get(TrackerName.APP_TRACKER);              	
    	t.setScreenName(trackName);
    	t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    /**
     * Maps the arguments onto the event fields: category ui_action, action type, label origin,
     * value id; for example ("click", "menu", 3) gives action click, label menu, value 3.
     */
    public static void trackUIEvent(Context context, String type, String origin, long id)    
    {
    	if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
               GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);  
               Tracker t = analytics.newTracker(R.xml.global_tracker);
                mTrackers.put(TrackerName.APP_TRACKER, t);
            }
    	Tracker t = mTrackers.get(TrackerName.APP_TRACKER); 
    	
    	t.send(new HitBuilders.EventBuilder()
    			.setCategory(UI_ACTION_TAG)
    			.setAction(type)
    			.setLabel(origin)
    			.setValue(id)
    			.build());
    	
    }
    
    /**
     * The network becomes the label and the value is fixed at 0, so social events are told apart
     * only by action and label.
     */
    public static void trackSocial(Context context,String socialNetwork, String action)
    {
    	if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
               GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);  
               Tracker t = analytics.newTracker(R.xml.global_tracker);
                mTrackers.put(TrackerName.APP_TRACKER, t);
            }
    	Tracker t = mTrackers.get(TrackerName.APP_TRACKER); 
    	
    	t.send(new HitBuilders.EventBuilder()
    			.setCategory(SOCIAL_TAG)
    			.setAction(action)
    			.setLabel(socialNetwork)
    			.setValue(0)
    			.build());
    	
    }
}
