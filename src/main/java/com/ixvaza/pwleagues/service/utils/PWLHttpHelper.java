/*
 * Builds Apache HttpClient instances with fixed timeouts for the JSON calls, and fetches single
 * images over HttpURLConnection with the same limits. Both paths allow 20 seconds to connect and
 * 30 seconds for each read.
 */
package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class PWLHttpHelper {

	private static final String TAG = PWLHttpHelper.class.getCanonicalName();

	/**
	 * The same connect limit also bounds the wait for a pooled connection in getHttpClient.
	 */
	private static final int CONNECT_TIMEOUT_MS = 20 * 1000;
	private static final int READ_TIMEOUT_MS = 30 * 1000;

	private PWLHttpHelper() {
	}

	/**
	 * Each call builds a new pool and client, so nothing is shared between callers;
	 * RestAsyncTaskLoader closes the one it gets.
	 */
	public static HttpClient getHttpClient(Context context) {
		final RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(READ_TIMEOUT_MS)
				.build();
		// The data server is plain http. Registering only http also keeps HttpClient's TLS classes
		// from loading against the platform's legacy org.apache.http.conn.ssl ones.
		final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		return HttpClientBuilder.create().setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config).build();
	}

	/**
	 * Returns the decoded image, or null when it cannot be fetched or decoded.
	 */
	public static Bitmap readBitmapFromNetwork(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			in = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, and this method passes that
			// null through.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "readBitmapFromNetwork error reading " + url, e);
			return null;
		} finally {
			// The stream is closed before disconnecting, and a failure to close is only logged, so
			// a decoded bitmap is still returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "readBitmapFromNetwork error closing stream", e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
