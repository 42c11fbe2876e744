/*
 * Every sync method funnels into send. send checks connectivity, packs the competition and one
 * optional extra argument into a Bundle, and posts a Message whose what is the Type ordinal
 * through ServiceQueue. loadAsync makes the same check but then goes to the LoaderManager instead
 * of the service.
 */
package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;

/**
 * Starts sync requests and loaders. Every method returns true when the request was sent and false
 * when it was not because the device has no network connection.
 */
public class PWLLoaderHelper {

	private PWLLoaderHelper() {
	}

	public static boolean loadInit(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.INIT_DATA, competition, null);
	}

	public static boolean loadInitStats(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.INIT_STATS, competition, null);
	}

	public static boolean loadInitSubleague(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.INIT_SUBLEAGUE_DATA, competition, null);
	}

	public static boolean loadInitTournament(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.INIT_SUBTOURNAMENT_DATA, competition, null);
	}

	public static boolean loadCalendarInfo(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.CALENDAR_INFO, competition, null);
	}

	public static boolean loadCalendar(Context context, ServiceQueue queue, String competition,
			String matchday) {
		return send(context, queue, Type.CALENDAR, competition, matchday);
	}

	public static boolean loadCalendarLastLeague(Context context, ServiceQueue queue,
			String competition, String matchday) {
		return send(context, queue, Type.CALENDAR_LASTLEAGUE, competition, matchday);
	}

	public static boolean loadGroup(Context context, ServiceQueue queue, String competition,
			String group) {
		return send(context, queue, Type.GROUP, competition, group);
	}

	public static boolean loadRound(Context context, ServiceQueue queue, String competition,
			String round) {
		return send(context, queue, Type.ROUND, competition, round);
	}

	public static boolean loadRanking(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.RANKING, competition, null);
	}

	public static boolean loadRankingLastLeague(Context context, ServiceQueue queue,
			String competition) {
		return send(context, queue, Type.RANKING_LASTLEAGUE, competition, null);
	}

	public static boolean loadTops(Context context, ServiceQueue queue, String competition) {
		return send(context, queue, Type.TOPS, competition, null);
	}

	/**
	 * Starts the loader the first time (isInit) and restarts it on later calls.
	 */
	public static <D> boolean loadAsync(Context context, LoaderManager loaderManager,
			LoaderManager.LoaderCallbacks<D> callbacks, int id, Bundle args, boolean isInit) {
		// When offline, nothing is started and any existing loader is left as it was.
		if (!isConnected(context)) {
			return false;
		}
		// initLoader reuses an existing loader with this id and its cached result, while
		// restartLoader discards it and loads again with the new args.
		if (isInit) {
			loaderManager.initLoader(id, args, callbacks);
		} else {
			loaderManager.restartLoader(id, args, callbacks);
		}
		return true;
	}

	/**
	 * The last argument carries a matchday, group or round alike, always under extra_matchday;
	 * only the Type in what tells them apart.
	 */
	private static boolean send(Context context, ServiceQueue queue, Type type,
			String competition, String matchday) {
		if (!isConnected(context)) {
			return false;
		}
		final Bundle data = new Bundle();
		data.putString("competition_extra", competition);
		// A null argument leaves the key out of the Bundle rather than storing null.
		if (matchday != null) {
			data.putString("extra_matchday", matchday);
		}
		// The Bundle goes into obj with no target Handler. Example: RANKING has ordinal 7, so the
		// message's what is 7.
		queue.send(Message.obtain(null, type.ordinal(), data));
		return true;
	}

	private static boolean isConnected(Context context) {
		final ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline, and so does a
		// network that is still connecting, since isConnected stays false until it is up.
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
