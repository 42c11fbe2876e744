/*
 * Each start command pulls the Message out of its intent and hands it to a single
 * RestWorkerThread. A new worker, with its own Cache and the shared UiQueue, is created and
 * started when there is none or the current one is stopping. onBind returns null, so the service
 * offers no binding.
 */
package com.ixvaza.pwleagues.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;

/**
 * Runs the sync requests sent through ServiceQueue on a RestWorkerThread. Each start command
 * carries one Message in the extra "message".
 */
public class PWLSyncService extends Service {

	private static final String TAG = PWLSyncService.class.getCanonicalName();

	private RestWorkerThread mWorker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Message message = intent == null ? null : (Message) intent.getParcelableExtra("message");
		if (message == null) {
			Log.e(TAG, "onStartCommand without a message");
			return START_NOT_STICKY;
		}
		// Locking on the service stops two start commands from both seeing no worker and starting
		// two threads.
		synchronized (this) {
			// A worker that is stopping takes no more work, so a new one picks it up.
			if (mWorker == null || mWorker.isStopping()) {
				mWorker = new RestWorkerThread(new Cache(this, "PWL_CACHE"), UiQueue.getInstance(), this);
				mWorker.add(message);
				// The message is queued before start, so the new thread has work as soon as it
				// runs.
				mWorker.start();
			} else {
				mWorker.add(message);
			}
		}
		// With START_NOT_STICKY, the system does not restart a killed service with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
