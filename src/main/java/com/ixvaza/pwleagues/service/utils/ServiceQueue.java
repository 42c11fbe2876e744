/*
 * Wraps each Message in an explicit Intent to PWLSyncService under the extra "message" and starts
 * the service, which creates it if needed and passes the intent to onStartCommand.
 */
package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.ixvaza.pwleagues.service.PWLSyncService;

/**
 * Sends requests from the screens to PWLSyncService.
 */
public class ServiceQueue {

	private final Context mContext;

	public ServiceQueue(Context context) {
		mContext = context;
	}

	public void send(Message message) {
		mContext.startService(new Intent(mContext, PWLSyncService.class).putExtra("message", message));
	}
}
