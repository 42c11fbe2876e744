/*
 * Runs a background thread that drains a queue of Android Messages, each naming a request Type and
 * carrying a Bundle with a competition id, and turns each one into remote JSON fetches. Each fetch
 * goes through RemoteExecutor with a handler that is given the service and, for most of them, the
 * URI helper. Progress is reported by posting Bundles to UiQueue with status 0 (started), 1 (done)
 * or 2 (error), and the same status is stored in a cache under a key of competition, underscore
 * and type. The init flows chain several of these loads in a fixed order. When the queue is found
 * empty, the thread marks itself stopping and stops the owning service.
 */
package com.ixvaza.pwleagues.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.BannerInfo;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.LeagueInfo;
import com.ixvaza.pwleagues.service.json.GetBannerInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetCalendarInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetCalendarRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetMatchInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetNewsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetPlayersRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetRankingRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetTopsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Runs each queued request in turn on this thread; add is meant to be called from other threads
 * while run executes.
 */
public class RestWorkerThread extends Thread {

	private static final String TAG = RestWorkerThread.class.getCanonicalName();

    /**
     * Holds the init timestamp, the stored players version and the per-competition status values
     * written by the post methods.
     */
    private final Cache mCache; 
    private final UiQueue mUiQueue;
    /**
     * Supplies the Context for the content resolver, the JSON handlers and file output, and is
     * stopped when run finishes.
     */
    private final PWLSyncService mService;
    
    /**
     * Pending requests, guarded by its own monitor in add and in the removal in run; add keeps at
     * most one message per Type.
     */
    private final List<Message> mWorkQueue = new ArrayList<Message>();

    private RemoteExecutor mRemoteExecutor;
    private PWLUrlHelper pwlUrls;
    private PWLUriHelper pwlUris;
    
    /**
     * Becomes true only after the run loop has ended, just before the service is asked to stop.
     */
    private boolean stopping = false;
    
    /**
     * Builds the executor from an HTTP client and the service's content resolver, so every fetch
     * stores results through the same resolver.
     */
    protected RestWorkerThread(final Cache cache, final UiQueue uiQueue,
    		                   final PWLSyncService myService) {
        mCache = cache;
        mUiQueue = uiQueue;
        mService = myService;
        
        final ContentResolver cr = mService.getContentResolver();
        final HttpClient httpClient = PWLHttpHelper.getHttpClient(mService);
        mRemoteExecutor = new RemoteExecutor(httpClient, cr);
        pwlUrls = new PWLUrlHelper(mService);
        pwlUris = new PWLUriHelper();
    }

    /**
     * Adds a message to the request queue for background processing
     **/
    protected final void add(Message message) {
        synchronized (mWorkQueue) {
        	
        	// Requests are deduplicated by Type alone, so two requests of the same Type for
        	// different competitions still replace each other.
        	final Type type = Type.getType(message.what);
        	Log.i(TAG, "WorkerThread.add() Message type[" + type + "]");

            //Remove previous messages to match request type
    		final List<Message> itemsToRemove = new ArrayList<Message>();
    		// Matches are collected first and removed afterwards, because removing from an
    		// ArrayList while iterating it with for-each throws ConcurrentModificationException.
    		for (final Message msgTemp : mWorkQueue) {
    			if (type == Type.getType(msgTemp.what)) {
    				itemsToRemove.add(msgTemp);
    				Log.i(TAG, "WorkerThread removeMessage Message type[" + type + "]");
    			}
            }
            // Example: queue [NEWS, RANKING] plus a new NEWS becomes [RANKING, NEWS(new)], so a
            // replaced request moves to the tail.
            mWorkQueue.removeAll(itemsToRemove);
            
            //Add new message to request queue
            mWorkQueue.add(message);
        }
    }
    
    public final boolean isStopping() {
    	return stopping;
    }

    /**
     * The main loop for the {@code WorkerThread} checks new requests and executes them
     **/
    @Override
    public final void run() {
        setName("WorkerThread"); 
        
        // The loop ends the first time the queue is seen empty; this thread does not pick up
        // messages added after that point.
        while (mWorkQueue.size() > 0) {
        	Bundle requestData = null;
        	
        	final Type requestType;
            synchronized (mWorkQueue) {            	
            	// Taking index 0 gives first-in, first-out order among the remaining messages.
            	final Message message = mWorkQueue.remove(0);
            	Log.i(TAG, "WorkerThread.run() Message type[" + Type.getType(message.what) + "]");
                requestType = Type.getType(message.what);
                // Only an object whose class is exactly Bundle is accepted; any other obj leaves
                // requestData null and the request is skipped below.
                if (message.obj != null && message.obj.getClass() == Bundle.class) {
                	requestData = (Bundle) message.obj;
                }
            }
            
            String current = null;
            if(requestData != null && requestData.containsKey("competition_extra")) {
            	current = requestData.getString("competition_extra");
            }
            // Every request type handled here needs a competition id, so a message without
            // "competition_extra" is logged and dropped.
            if(current == null) {
            	Log.e(TAG, "error COMPETITION_EXTRA is null. A competition is must be supplied");
            	continue;
            }

            // Each handler catches RemoteExecutor.PWLJsonException itself and reports it, so one
            // failed request does not end the loop; other exceptions are not caught here.
            switch(requestType) {
            case INIT_DATA:
            	doInitLoad(requestData, current);
            	break;
            case INIT_SUBTOURNAMENT_DATA:
        		doInitSubtournamentLoad(requestData, current);        		
	            break;
            case INIT_SUBLEAGUE_DATA:
        		doInitSubleagueLoad(requestData, current);        		
	            break;
            case INIT_STATS:
        		doInitStatsLoad(requestData, current);
        		break;	            	
	        case CALENDAR_INFO:
	        	doCalendarInfoLoad(requestData, current);
	            break;
            case CALENDAR:
            	doCalendarLoad(requestData, current);
                break;
            case NEWS:
            	doNewsLoad(requestData, current);
                break;
            case RANKING:
            	doRankingLoad(requestData, current);
            	break;
            case TOPS:
                doTopsLoad(requestData, current);
                break;
            case PLAYERS:
            	doPlayersLoad(requestData, current);
                break;
            case MATCH:
            	doMatchLoad(requestData, current);
                break;
            case GROUP:
        		doGroupLoad(requestData, current);
	            break;
            case ROUND:
        		doRoundLoad(requestData, current);
	            break;
            case CALENDAR_LASTLEAGUE:
            	doCalendarLastLeagueLoad(requestData, current);
                break;
            case RANKING_LASTLEAGUE:
            	doRankingLastLeagueLoad(requestData, current);
            	break;
            // Types without a case here, such as BANNER_INFO, are logged and dropped.
            default:
                Log.e(TAG, "run Error: unhandled task : " + requestType);
                
            }
        }
        stopping = true;
        // Stopping the service once the queue drains means a later request needs a new worker.
        mService.stopSelf();
    }
    
	/**
	 * Throttled full load: calendar info first, which yields the remote players version, then
	 * players only when that version changed, then the ranking, and finally the stored version and
	 * timestamp.
	 */
	private void doInitLoad(final Bundle data, final String current) {
        try {
        	final long now = System.currentTimeMillis();                
            // A default of 0 makes the first call always load. Example: last load at 1,000,000 ms,
            // now 1,050,000 gives 1,050,000 > 1,055,000, false, so it skips; at 1,060,000 it
            // loads.
            final long lastupdate = mCache.getValue("last_init_load", 0L);
            if(now > lastupdate + 55000L){

                Log.i(TAG, "doInitLoad perform loading");
                	
                //read league info using convenience class
                final CompetitionInfo competitionInfo = new CompetitionInfo(mService, current);
                
                String localPlayersVersion = mCache.getValue("current_version", "");
                Log.i(TAG, "CURRENT VERSION PLAYERS = " + localPlayersVersion);
                
		    	postUIStatus(Type.INIT_DATA, 0, current);        	
            	LeagueInfo leagueInfo = loadCalendarInfo(mRemoteExecutor, pwlUris, pwlUrls, current);            	
            	String currentMatchDay = String.valueOf(competitionInfo.getCurrentMatchday());
            	
        		Log.i(TAG, "doInitLoad remote version: " + leagueInfo.playersVersion);            		
            	Log.i(TAG, "doInitLoad local version: " + localPlayersVersion);
    			// A null version on either side, or versions differing other than by letter case,
    			// triggers a full players reload.
    			if(localPlayersVersion == null || 
    			   leagueInfo.playersVersion == null || 
    			   !localPlayersVersion.equalsIgnoreCase(leagueInfo.playersVersion)) {
    				Log.i(TAG, "doInitLoad: different players version, reloading players from service");
    				loadPlayers(mRemoteExecutor, pwlUris, pwlUrls, current);
    			} else {
    				Log.i(TAG, "doInitLoad: same players version, skipping reloading");    				
    			}
	        	loadRanking(mRemoteExecutor, pwlUris, pwlUrls, current, currentMatchDay);
	        	
	        	//update cache
    			mCache.setValue("current_version", leagueInfo.playersVersion);

    			//update cache
    			mCache.setValue("last_init_load", System.currentTimeMillis());

		    	postUIStatus(Type.INIT_DATA, 1, current);
            } else {
            	Log.i(TAG, "doInitLoad skip loading because 60 seconds interval");
            }
		} catch(RemoteExecutor.PWLJsonException e) {
			// Any failed step reports an INIT_DATA error, and the done status for INIT_DATA is
			// never posted for that attempt.
			postUIError(Type.INIT_DATA, current, e.getMessage());
		}
	}

	/**
	 * Loads the last league's info, its matches for the current matchday, then its ranking,
	 * posting CALENDAR_INFO done and RANKING start and done inside the INIT_SUBLEAGUE_DATA start
	 * and done posts.
	 */
	private void doInitSubleagueLoad(final Bundle data, final String current) {
        try {
        	postUIStatus(Type.INIT_SUBLEAGUE_DATA, 0, current);        	

    		final GetCalendarInfoRemoteJsonHandler calendarInfoHandler =
                new GetCalendarInfoRemoteJsonHandler(mService, current);
	        // The info request passes true as its last argument, like every info request here,
	        // while match and ranking requests pass false.
	        mRemoteExecutor.executeGet(pwlUrls.buildLastLigueInfo(current),
    		                           calendarInfoHandler, true);	        
	        
        	final CompetitionInfo competitionInfo = new CompetitionInfo(mService, current);
        	String currentMatchDay = String.valueOf(competitionInfo.getCurrentMatchday());

			//load matches for the current league round
            final GetCalendarRemoteJsonHandler matchsHandler =
    		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, currentMatchDay);
            mRemoteExecutor.executeGet(pwlUrls.buildLastLeagueMatchs(current, currentMatchDay),
    		                           matchsHandler, false);
            
            // The done post carries the matchday in "extra_matchday", so listeners learn which
            // matchday was loaded.
            postUIStatusWithMatchday(Type.CALENDAR_INFO, 1, current, currentMatchDay);

            postUIStatus(Type.RANKING, 0, current);        	
			//load ranking for the current league round        	
        	final GetRankingRemoteJsonHandler classificationHanlder = 
        		    new GetRankingRemoteJsonHandler(mService, pwlUris, current, null);  
	        mRemoteExecutor.executeGet(pwlUrls.buildLastLeagueRanking(current),
    		    		               classificationHanlder, false);	
        	
        	postUIStatus(Type.RANKING, 1, current);
		    	
	        postUIStatus(Type.INIT_SUBLEAGUE_DATA, 1, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			postUIError(Type.INIT_SUBLEAGUE_DATA, current, e.getMessage());
		}
	}

	/**
	 * Loads competition info, derives the knockout round from it, then loads group "A" and that
	 * round, each reporting its own status inside the INIT_SUBTOURNAMENT_DATA posts.
	 */
	private void doInitSubtournamentLoad(final Bundle data, final String current) {
        try {
        	postUIStatus(Type.INIT_SUBTOURNAMENT_DATA, 0, current);
        	
        	//load calendar info first
        	postUIStatus(Type.CALENDAR_INFO, 0, current);        	
    		final GetCalendarInfoRemoteJsonHandler calendarInfoHandler =
                new GetCalendarInfoRemoteJsonHandler(mService, current);
	        mRemoteExecutor.executeGet(pwlUrls.buildLigueInfo(current),
    		                           calendarInfoHandler, true);
        	final CompetitionInfo competitionInfo = new CompetitionInfo(mService, current);
        	
        	//determine the current knockout round
        	String round = getKnockoutRound(competitionInfo.getCurrentRound());
            postUIStatusWithMatchday(Type.CALENDAR_INFO, 1, current, round);
            
    		// The group is fixed to "A" here; other groups are loaded through GROUP requests with
    		// "extra_matchday".
    		loadGroup(mRemoteExecutor, pwlUris, pwlUrls, current, "A");
			loadRound(mRemoteExecutor, pwlUris, pwlUrls, current, round);
		    
	        postUIStatus(Type.INIT_SUBTOURNAMENT_DATA, 1, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			postUIError(Type.INIT_SUBTOURNAMENT_DATA, current, e.getMessage());
		}
	}

	/**
	 * Maps the current round number to a round string: 2 gives "8", 3 gives "4", 4 gives "2", 5
	 * gives "1", and any other value, including 0 or 1, gives "8".
	 */
	private static String getKnockoutRound(int currentRound) {
		String round;
		switch(currentRound){
			case 2:
				round = "8";
				break;
			case 3:
				round = "4";
				break;
			case 4:
				round = "2";
				break;
			case 5:
				round = "1";
				break;
			default:
				round = "8";
		}
		return round;
	}

	/**
	 * Loads only the tops data, wrapped in INIT_STATS start and done posts.
	 */
	private void doInitStatsLoad(final Bundle data, final String current) {
        try {        	
        	postUIStatus(Type.INIT_STATS, 0, current);
				
			loadTops(mRemoteExecutor, pwlUris, pwlUrls, current);
		    	
	        postUIStatus(Type.INIT_STATS, 1, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			postUIError(Type.INIT_STATS, current, e.getMessage());
		}
	}

	/**
	 * Uses the current matchday unless the request Bundle carries "extra_matchday". Example:
	 * current matchday 12 with extra "10" loads matchday "10".
	 */
	private void doCalendarLoad(final Bundle data, String current) {
		try {
			final CompetitionInfo competitionInfo =
		    	new CompetitionInfo(mService, current);
			
			// String.valueOf turns the int matchday into the string form used in URLs and status
			// bundles.
			String matchday = String.valueOf(competitionInfo.getCurrentMatchday());
			if (data != null && data.containsKey("extra_matchday")) {
				matchday = data.getString("extra_matchday");
			}
			
			loadCalendar(mRemoteExecutor, pwlUris, pwlUrls, current, matchday); 
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.CALENDAR, current, e.getMessage());
		}
	}
	
	/**
	 * Same matchday choice as doCalendarLoad but fetches from the last-league URL; both its status
	 * posts and errors use the CALENDAR type.
	 */
	private void doCalendarLastLeagueLoad(final Bundle data, final String current) {
		try {
			final CompetitionInfo competitionInfo = new CompetitionInfo(mService, current);
			
			String matchday = String.valueOf(competitionInfo.getCurrentMatchday());
			if (data != null && data.containsKey("extra_matchday")) {
				matchday = data.getString("extra_matchday");
			}
			
			loadCalendarLastLeague(mRemoteExecutor, pwlUris, pwlUrls, current, matchday); 
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.CALENDAR, current, e.getMessage());
		}
	}

	/**
	 * The match id is the empty string when "match_extra_id" is absent, and that empty id is still
	 * used to build the URL.
	 */
	private void doMatchLoad(final Bundle data, final String current) {
		try {
			new CompetitionInfo(mService, current);
			//determine the match id
			String matchid = "";
			if (data != null && data.containsKey("match_extra_id")) {
				matchid = data.getString("match_extra_id");
			}
			loadMatch(mRemoteExecutor, pwlUris, pwlUrls, current, matchid); 
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.MATCH, current, e.getMessage());
		}
	}

	/**
	 * Runs the calendar info load on its own; the returned LeagueInfo is not used here.
	 */
	private void doCalendarInfoLoad(final Bundle data, String current) {
		try {
			loadCalendarInfo(mRemoteExecutor, pwlUris, pwlUrls, current); 
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.CALENDAR_INFO, current, e.getMessage());
		}
	}

	/**
	 * Banner data has no competition, so null is passed; the status key then starts with "null_"
	 * through string concatenation.
	 */
	private void doBannerInfoLoad(final Bundle data) {
		try {
			loadBannerInfo(mRemoteExecutor, pwlUris, pwlUrls); 
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.BANNER_INFO, null, e.getMessage());
		}
	}

    /**
     * The group defaults to the current matchday number as a string and is replaced by
     * "extra_matchday" when present.
     */
    private void doGroupLoad(final Bundle data, final String current) {
        try {
        	final CompetitionInfo competitionInfo =
            	new CompetitionInfo(mService, current);
        	
			String group = String.valueOf(competitionInfo.getCurrentMatchday());
			if (data != null && data.containsKey("extra_matchday")) {
				group = data.getString("extra_matchday");
			}
			loadGroup(mRemoteExecutor, pwlUris, pwlUrls, current, group);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.GROUP, current, e.getMessage());
		}
	}

	/**
	 * Computes the current matchday and hands it to loadRanking, whose URL is built from the
	 * competition alone.
	 */
	private void doRankingLoad(final Bundle data, String current) {
		try {
			final CompetitionInfo competitionInfo =
		    	new CompetitionInfo(mService, current);
			
			String currentMatchDay = String.valueOf(competitionInfo.getCurrentMatchday());
			
        	loadRanking(mRemoteExecutor, pwlUris, pwlUrls, current, currentMatchDay);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.RANKING, current, e.getMessage());
		}  
	}
	
	/**
	 * Like doRankingLoad but fetches the last-league ranking; errors are still reported as
	 * RANKING.
	 */
	private void doRankingLastLeagueLoad(final Bundle data, String current) {
		try {
			final CompetitionInfo competitionInfo =
		    	new CompetitionInfo(mService, current);
			
			String currentMatchDay = String.valueOf(competitionInfo.getCurrentMatchday());
			
        	loadRankingLastLeague(mRemoteExecutor, pwlUris, pwlUrls, current, currentMatchDay);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.RANKING, current, e.getMessage());
		}  
	}
	
	/**
	 * Starts from getKnockoutRound and lets "extra_matchday" override it. Example: current round 4
	 * gives "2", but an extra of "8" loads round "8".
	 */
	private void doRoundLoad(final Bundle data, String current) {
		try {
			final CompetitionInfo competitionInfo =
		    	new CompetitionInfo(mService, current);
			// The current knockout round, unless extra_matchday supplies one.
			String round = getKnockoutRound(competitionInfo.getCurrentRound());

			if (data != null && data.containsKey("extra_matchday")) {
				round = data.getString("extra_matchday");
			}
			loadRound(mRemoteExecutor, pwlUris, pwlUrls, current, round);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.ROUND, current, e.getMessage());
		}
	}

	/**
	 * Errors from the news fetch are reported as NEWS for this competition.
	 */
	private void doNewsLoad(final Bundle data, String current) {
		try {
			loadNews(mRemoteExecutor, pwlUris, pwlUrls, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.NEWS, current, e.getMessage());
		}
	}
	
	/**
	 * Errors from the tops fetch are reported as TOPS for this competition.
	 */
	private void doTopsLoad(final Bundle data, String current) {
		try {
			loadTops(mRemoteExecutor, pwlUris, pwlUrls, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.TOPS, current, e.getMessage());
		}
	}

	/**
	 * Loads players unconditionally, unlike doInitLoad, which compares versions first.
	 */
	private void doPlayersLoad(final Bundle data, String current) {
		try {
			loadPlayers(mRemoteExecutor, pwlUris, pwlUrls, current);
		} catch(RemoteExecutor.PWLJsonException e) {
			e.printStackTrace();
			postUIError(Type.PLAYERS, current, e.getMessage());
		}
	}

	/**
	 * Returns true only when teams, news, players and live goals each have at least one row; it
	 * stops at the first empty table, and any exception yields false.
	 */
	protected boolean isDbOk(final String current) {
		final PWLUriHelper uris = new PWLUriHelper();
		final ContentResolver cr = mService.getContentResolver();

		final Uri[] checkuris =
			new Uri[] {
				uris.buildTeamsUri(), uris.buildNewsUri(),
				uris.buildPlayersUri(), uris.buildLivenowGoalsUri()};				
		
		try {			
			for (Uri uri : checkuris) {
				final Cursor cur = cr.query(uri, null, null, null, null);
				int rowCount = cur.getCount();
		        // The cursor is closed before checking the count, so an early return does not
		        // leave it open.
		        cur.close();
		        if (rowCount <= 0) {
		        	return false;
		        }
			}
			return true;
		} catch (Exception ignored) {
		}
		return false;
	}
	
	/**
	 * Stores in the cache, for splash and header separately, whether the image was downloaded; a
	 * null or empty URL stores false without any network call.
	 */
	private void loadCustomImages(final String customSplashUrl,
			   final String customHeaderUrl) {
		mCache.setValue("customization_splash",
	            customSplashUrl != null && !customSplashUrl.equalsIgnoreCase("") ? 
	            		downloadImage(customSplashUrl, "custom_splash.png") : false);
		
		mCache.setValue("customization_header",
		        customHeaderUrl != null && !customHeaderUrl.equalsIgnoreCase("") ? 
					downloadImage(customHeaderUrl, "custom_header.png") : false);
	}
	
    /**
     * Fetches a bitmap and writes it to app-private storage under the given name, replacing any
     * earlier file; returns true only when the stream opened and compress was called, false when
     * the bitmap is null or the file cannot be opened.
     */
    public boolean downloadImage(String urlString, String filename) {
    	final Bitmap bitmap = PWLHttpHelper.readBitmapFromNetwork(urlString);
    	
    	if(bitmap != null) {
            FileOutputStream fos = null;
            try {
        		fos = mService.openFileOutput(filename, Context.MODE_PRIVATE);
        		// The image is written as JPEG at quality 90 whatever the file name says.
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        		return true;
            } catch (FileNotFoundException e) {
            	e.printStackTrace();
        	} finally {
                // The stream is closed in finally, so it is closed on the success path as well as
                // after a FileNotFoundException.
                try {
                	if(fos != null) {
        				fos.close();
                	}
                } catch (IOException e) {
        			e.printStackTrace();
                }
        	}
    	}
    	return false;
    }	

    /**
     * Used by doInitLoad and doCalendarInfoLoad; fetches competition info, reads the current
     * matchday, fetches that matchday's matches and returns the LeagueInfo parsed by the info
     * handler.
     */
    private LeagueInfo loadCalendarInfo(final RemoteExecutor remoteExecutor,
									    final PWLUriHelper pwlUris,
									    final PWLUrlHelper pwlUrls,
									    final String current)
    	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.CALENDAR_INFO, 0, current);
		
		final GetCalendarInfoRemoteJsonHandler calendarInfoHandler =
            new GetCalendarInfoRemoteJsonHandler(mService, current);
	    remoteExecutor.executeGet(pwlUrls.buildLigueInfo(current),
    		                      calendarInfoHandler, true);
	    
        // CompetitionInfo is built after the info request and gives the matchday used for the
        // match fetch and the done post.
        final CompetitionInfo competitionInfo = new CompetitionInfo(mService, current);
        String currentMatchDay = String.valueOf(competitionInfo.getCurrentMatchday());
		
		//load matches for the current league round
        final GetCalendarRemoteJsonHandler matchsHandler =
		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, currentMatchDay);
        mRemoteExecutor.executeGet(pwlUrls.buildMatchs(current, currentMatchDay),
		                           matchsHandler, false);
	    
        postUIStatusWithMatchday(Type.CALENDAR_INFO, 1, current, currentMatchDay);
        
        // The handler result is cast to LeagueInfo; doInitLoad reads playersVersion from it.
        return (LeagueInfo) calendarInfoHandler.getResult();
    }
    
    /**
     * Posts BANNER_INFO start but no done status; the parsed BannerInfo is returned to the caller.
     */
    private BannerInfo loadBannerInfo(final RemoteExecutor remoteExecutor,
									    final PWLUriHelper pwlUris,
									    final PWLUrlHelper pwlUrls)
    	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.BANNER_INFO, 0, null);

		final GetBannerInfoRemoteJsonHandler bannerInfoHandler =
            new GetBannerInfoRemoteJsonHandler(mService);
	    remoteExecutor.executeGet(pwlUrls.buildBannerInfo(),
    		                      bannerInfoHandler, true);
	    
        return (BannerInfo) bannerInfoHandler.getResult();
    }
    
    /**
     * Loads a group's matches and then its ranking, passing the group to both handlers; the done
     * post carries the group in "extra_matchday".
     */
    private void loadGroup(final RemoteExecutor remoteExecutor,
    		 			   final PWLUriHelper pwlUris,
    		 			   final PWLUrlHelper pwlUrls,
    		 			   final String current,
    		 			   final String group)
	throws RemoteExecutor.PWLJsonException {
    	postUIStatus(Type.GROUP, 0, current);

    	//load match for the group
    	final GetCalendarRemoteJsonHandler matchsHandler =
		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, group);
	    mRemoteExecutor.executeGet(pwlUrls.buildGroupMatchs(current, group),
		    		               matchsHandler, false);

        //load ranking for the group
    	final GetRankingRemoteJsonHandler classificationHanlder = 
    		    new GetRankingRemoteJsonHandler(mService, pwlUris, current, group);  
        mRemoteExecutor.executeGet(pwlUrls.buildGroupRanking(current, group),
		    		               classificationHanlder, false);

		postUIStatusWithMatchday(Type.GROUP, 1, current, group);
	}

	/**
	 * Fetches one matchday's matches and posts CALENDAR done with that matchday.
	 */
	private void loadCalendar(final RemoteExecutor remoteExecutor,
	    					  final PWLUriHelper pwlUris,
	    					  final PWLUrlHelper pwlUrls,
	    					  final String current,
	    					  final String matchday)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.CALENDAR, 0, current);

    	//load calendar
		final GetCalendarRemoteJsonHandler matchsHandler =
 		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, matchday);
	    
	    mRemoteExecutor.executeGet(pwlUrls.buildMatchs(current, matchday), matchsHandler, false);

		postUIStatusWithMatchday(Type.CALENDAR, 1, current, matchday);
	}
	
	/**
	 * Same as loadCalendar but uses the last-league matches URL; status is still posted as
	 * CALENDAR.
	 */
	private void loadCalendarLastLeague(final RemoteExecutor remoteExecutor,
	    					  final PWLUriHelper pwlUris,
	    					  final PWLUrlHelper pwlUrls,
	    					  final String current,
	    					  final String matchday)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.CALENDAR, 0, current);

    	//load calendar
		final GetCalendarRemoteJsonHandler matchsHandler =
 		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, matchday);
	    
	    mRemoteExecutor.executeGet(pwlUrls.buildLastLeagueMatchs(current, matchday), matchsHandler, false);

		postUIStatusWithMatchday(Type.CALENDAR, 1, current, matchday);
	}

	/**
	 * The done post puts the match id under "extra_matchday", since the bundle builder has only
	 * that key.
	 */
	private void loadMatch(final RemoteExecutor remoteExecutor,
			   			   final PWLUriHelper pwlUris,
			   			   final PWLUrlHelper pwlUrls,
			   			   final String current,
			   			   final String matchid)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.MATCH, 0, current);
	
		//load match
		final GetMatchInfoRemoteJsonHandler matchInfoHandler =
		    new GetMatchInfoRemoteJsonHandler(mService, pwlUris, current, matchid);
		
		mRemoteExecutor.executeGet(pwlUrls.buildMatchInfo(current, matchid), matchInfoHandler, false);
		
		postUIStatusWithMatchday(Type.MATCH, 1, current, matchid);
	}
	
	/**
	 * The URL gets the round with a "Q" prefix while the handler and done post get the bare round.
	 * Example: round "4" requests "Q4" and posts "4".
	 */
	private void loadRound(final RemoteExecutor remoteExecutor,
	    					  final PWLUriHelper pwlUris,
	    					  final PWLUrlHelper pwlUrls,
	    					  final String current,
	    					  final String round)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.ROUND, 0, current);

    	//load round
		final GetCalendarRemoteJsonHandler matchsHandler =
 		    new GetCalendarRemoteJsonHandler(mService, pwlUris, current, round);
	    
	    mRemoteExecutor.executeGet(pwlUrls.buildRoundMatchs(current, "Q" + round), matchsHandler, false);
		
		postUIStatusWithMatchday(Type.ROUND, 1, current, round);
	}

	/**
	 * Fetches the full players list; doInitLoad calls this only when the players version differs.
	 */
	private void loadPlayers(final RemoteExecutor remoteExecutor,
							 final PWLUriHelper pwlUris,
							 final PWLUrlHelper pwlUrls,
							 final String current)	
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.PLAYERS, 0, current);
				
		final GetPlayersRemoteJsonHandler playersHandler =
    		new GetPlayersRemoteJsonHandler(mService, pwlUris, current);
        mRemoteExecutor.executeGet(pwlUrls.buildPlayers(current), playersHandler, false);
        
		postUIStatus(Type.PLAYERS, 1, current);
	}	
	
	/**
	 * Fetches the competition ranking; the handler gets null for the group argument, unlike
	 * loadGroup.
	 */
	private void loadRanking(final RemoteExecutor remoteExecutor,
						     final PWLUriHelper pwlUris,
						     final PWLUrlHelper pwlUrls,
						     final String current,
						     final String matchday)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.RANKING, 0, current);

		//load ranking
    	final GetRankingRemoteJsonHandler classificationHanlder = 
    		new GetRankingRemoteJsonHandler(mService, pwlUris, current, null);  
        mRemoteExecutor.executeGet(pwlUrls.buildRanking(current),
        		                   classificationHanlder, false);
		
		postUIStatus(Type.RANKING, 1, current);
	}
	
	/**
	 * Same as loadRanking but uses the last-league ranking URL, posting status as RANKING.
	 */
	private void loadRankingLastLeague(final RemoteExecutor remoteExecutor,
			 final PWLUriHelper pwlUris,
			 final PWLUrlHelper pwlUrls,
			 final String current,
			 final String matchday)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.RANKING, 0, current);
		
		//load ranking
		final GetRankingRemoteJsonHandler classificationHanlder = 
			new GetRankingRemoteJsonHandler(mService, pwlUris, current, null);  
		mRemoteExecutor.executeGet(pwlUrls.buildLastLeagueRanking(current),
				classificationHanlder, false);
		
		postUIStatus(Type.RANKING, 1, current);
	}
	
	/**
	 * Fetches news for the competition between NEWS start and done posts.
	 */
	private void loadNews(final RemoteExecutor remoteExecutor,
						  final PWLUriHelper pwlUris,
						  final PWLUrlHelper pwlUrls,
						  final String current)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.NEWS, 0, current);
	
		final GetNewsRemoteJsonHandler newsHandler =
	        new GetNewsRemoteJsonHandler(mService, pwlUris, current);  
		mRemoteExecutor.executeGet(pwlUrls.buildNews(current), newsHandler, false);
	    
		postUIStatus(Type.NEWS, 1, current);
	}
		
	/**
	 * Fetches tops for the competition between TOPS start and done posts.
	 */
	private void loadTops(final RemoteExecutor remoteExecutor,
						  final PWLUriHelper pwlUris,
						  final PWLUrlHelper pwlUrls,
						  final String current)
	throws RemoteExecutor.PWLJsonException {
		postUIStatus(Type.TOPS, 0, current);
	
		final GetTopsRemoteJsonHandler topsHandler =
    		new GetTopsRemoteJsonHandler(mService, pwlUris, current);  
	    mRemoteExecutor.executeGet(pwlUrls.buildTops(current), topsHandler, false);
	    
		postUIStatus(Type.TOPS, 1, current);
	}
		
	/**
	 * Posts the status to the UI, then stores it through the static Cache.setValue in the
	 * "PWL_CACHE" store. Example: competition "x", type RANKING, status 1 stores 1 under "x_"
	 * followed by RANKING's toString.
	 */
	private void postUIStatus(final Type restType, final int status, final String competition) {
		mUiQueue.postToUi(restType, getMessageBundle(status, competition), true);
		Cache.setValue(mService, competition + "_" + restType.toString(), status, 
    			   "PWL_CACHE");
	}
	
	/**
	 * Same as postUIStatus but adds the matchday to the bundle and stores the status through the
	 * mCache instance.
	 */
	private void postUIStatusWithMatchday(final Type restType, final int status, 
			final String competition, final String matchday) {
		mUiQueue.postToUi(restType, 
				getMessageBundleWithMatchday(status, competition, matchday), true);
		mCache.setValue(competition + "_" + restType.toString(), status);
	}
	
	/**
	 * Posts an error bundle and stores status 2 under the same competition and type key the other
	 * posts use.
	 */
	private void postUIError(final Type restType, final String competition, final String errorMessage) {
		mUiQueue.postToUi(restType, getMessageBundleError(errorMessage, competition), true);
		mCache.setValue(competition + "_" + restType.toString(), 2L);
	}
	
	/**
	 * Uses the "competition_extra" key that run reads from incoming requests, so status bundles
	 * carry the competition the same way.
	 */
	private Bundle getMessageBundle(final int status, final String competition) {
		final Bundle statusExtra = new Bundle();
		statusExtra.putInt("status", status);
		statusExtra.putString("competition_extra", competition);
		return statusExtra;
	}    

	/**
	 * Adds the matchday, group, round or match id under "extra_matchday".
	 */
	private Bundle getMessageBundleWithMatchday(final int status, final String competition,
			final String matchday) {
		final Bundle statusExtra = getMessageBundle(status, competition);
		statusExtra.putString("extra_matchday", matchday);
		return statusExtra;
	}

	/**
	 * Adds the exception message under "message"; it may be null when the exception has no
	 * message.
	 */
	private Bundle getMessageBundleError(final String message, final String competition) {
		// status 2 marks an error
		final Bundle messageExtra = getMessageBundle(2, competition);
		messageExtra.putString("message", message);
		return messageExtra;
	}
	
	/**
	 * Returns 2 raised to (rounds - currentRound - 1), truncated to int. Example: rounds 5,
	 * currentRound 1 gives 2^3 = 8; rounds 3, currentRound 3 gives 2^-1 = 0.5, which truncates to
	 * 0.
	 */
	private int getRoundFromIndex(int rounds, int currentRound){
		return (int) Math.pow(2, (rounds - currentRound - 1));
	}
}
