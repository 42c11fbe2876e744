/*
 * Test helpers that run the data server, deliver started services and wait for screens to settle.
 * startServer is called before screens load data. settle repeatedly delivers service Intents and
 * drains the main looper, because a sync started by a screen runs only once deliverServices hands
 * its Intent to PWLSyncService. rows and texts turn list rows and view trees into strings for
 * assertions.
 */
package com.ixvaza.pwleagues;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.service.PWLSyncService;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import leagueserver.LeagueServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part for the app under Robolectric: runs the league data server stand-in, hands
 * each started service Intent to the one PWLSyncService, and runs the main looper until the screen
 * settles.
 */
public final class AppHost {

	/**
	 * Static across tests in one JVM, so the server starts once.
	 */
	private static boolean serverStarted;
	/**
	 * The application the cached service belongs to; a new application means a new test, which
	 * drops the service.
	 */
	private static Application serviceApp;
	private static ServiceController<PWLSyncService> service;
	/**
	 * Keeps rising across all tests, so each startCommand gets a new id.
	 */
	private static int startId;

	private AppHost() {
	}

	/** Starts the data server on the port of the app's base-URL setting, once per JVM. */
	public static synchronized void startServer() throws Exception {
		if (serverStarted) {
			return;
		}
		Application app = RuntimeEnvironment.getApplication();
		// The port comes from the base-URL resource so the app and the server agree; a URL without
		// a port gives -1.
		int port = Uri.parse(app.getString(R.string.server_base_url)).getPort();
		// The league.data system property can point at another data file.
		File data = new File(System.getProperty("league.data", "stubs/leagueserver/league.json"));
		try {
			LeagueServer.start(port, data);
		} catch (BindException alreadyRunning) {
			// Another sandbox of this JVM started it already.
		}
		// Set even after a BindException, so later calls return at once.
		serverStarted = true;
	}

	/** Delivers every Intent given to startService to PWLSyncService, as the system would. */
	public static void deliverServices() {
		Application app = RuntimeEnvironment.getApplication();
		if (serviceApp != app) {
			serviceApp = app;
			service = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// Created once with the first Intent; later Intents reuse it, as with a running
				// service.
				service = Robolectric.buildService(PWLSyncService.class, intent).create();
			}
			// Ids run 1, 2, 3 and so on in delivery order.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Delivers services and runs the main looper until done says so, for at most 20 s. */
	public static void settle(BooleanSupplier done) {
		// The deadline is checked only after each round, so a slow round can run past 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			deliverServices();
			// Runs posted main-thread work, including results from the service.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not settle");
			}
			try {
				// Gives background threads time to progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The rows an adapter view shows, each as its texts joined by " | ". */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// Builds every row fresh with a null convertView, including rows off screen; behind a
		// header wrapper the header is row 0.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The texts of a view and its children, joined by " | ". */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views add nothing, nor do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so they add no stray separator.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		// Nested adapter views are not walked; their rows come from rows().
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
