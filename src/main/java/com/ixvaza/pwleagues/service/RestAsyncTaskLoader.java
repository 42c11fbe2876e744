/*
 * Runs one or two GETs on the loader's background thread through a fresh HttpClient and
 * RemoteExecutor, and parses the responses into model objects. The result is cached for
 * redelivery. On start the cached result is delivered, and a new load is forced only when there is
 * none or the content changed. Reset drops the cache.
 */
package com.ixvaza.pwleagues.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.json.GetMatchInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetMatchStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetPlayerStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;
import com.ixvaza.pwleagues.service.utils.Type;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * Loads one remote model without touching the provider: a match (MATCH) or a player's season
 * stats (PLAYER_STATS). A failure comes back as a ModelResult with status false and the message.
 */
public class RestAsyncTaskLoader extends AsyncTaskLoader<ModelResult> {

	private final Type mType;
	private final String mCompetition;
	private final String mId;

	/**
	 * Last delivered result; null until the first load finishes, and null again after reset.
	 */
	private ModelResult mResult;

	public RestAsyncTaskLoader(Context context, Type type, String competition, String id) {
		super(context);
		mType = type;
		mCompetition = competition;
		mId = id;
	}

	@Override
	public ModelResult loadInBackground() {
		final Context context = getContext();
		// Each load gets a new client, which is closed in the finally block when it is Closeable,
		// so its connections do not outlive the load.
		final HttpClient httpClient = PWLHttpHelper.getHttpClient(context);
		final RemoteExecutor executor = new RemoteExecutor(httpClient, context.getContentResolver());
		final PWLUrlHelper urls = new PWLUrlHelper(context);
		try {
			switch (mType) {
			case MATCH:
				// The stats response builds the Match; the info response then fills in score,
				// status, scorers and narration.
				final GetMatchStatsRemoteJsonHandler statsHandler = new GetMatchStatsRemoteJsonHandler();
				// Passing toObject as true makes the executor parse into the handler's result
				// without touching the provider.
				executor.executeGet(urls.buildMatchStats(mCompetition, mId), statsHandler, true);
				final Match match = (Match) statsHandler.getResult();

				final GetMatchInfoRemoteJsonHandler infoHandler = new GetMatchInfoRemoteJsonHandler();
				// Handing over the same object merges the info response into it instead of
				// building a second Match, which is why the stats call must come first.
				infoHandler.setMatch(match);
				executor.executeGet(urls.buildMatchInfo(mCompetition, mId), infoHandler, true);
				return match;
			case PLAYER_STATS:
				final GetPlayerStatsRemoteJsonHandler playerHandler = new GetPlayerStatsRemoteJsonHandler();
				executor.executeGet(urls.buildPlayerStats(mCompetition, mId), playerHandler, true);
				return playerHandler.getResult();
			default:
				return new ModelResult(false, "Unsupported load type " + mType);
			}
		} catch (RemoteExecutor.PWLJsonException e) {
			return new ModelResult(false, e.getMessage());
		} finally {
			if (httpClient instanceof Closeable) {
				try {
					((Closeable) httpClient).close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public void deliverResult(ModelResult result) {
		// A result that arrives after reset is discarded and is not cached.
		if (isReset()) {
			return;
		}
		mResult = result;
		// While the loader is stopped, the result is kept for the next onStartLoading instead of
		// being delivered.
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		// Example: a screen that comes back to a cached match gets it at once, and a new load
		// starts only if onContentChanged was called in the meantime.
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mResult = null;
	}
}
