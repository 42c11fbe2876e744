/*
 * Wraps one HttpClient and one ContentResolver and performs one blocking GET per call. Non-200
 * statuses and I/O errors become the checked PWLJsonException. Parsing starts only after the whole
 * body has been read as UTF-8 text.
 */
package com.ixvaza.pwleagues.service.utils;

import android.content.ContentResolver;
import android.util.Log;

import com.ixvaza.pwleagues.service.json.JsonHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a URL and hands the body to a JsonHandler, either to build a model object or to apply
 * its batch to the provider.
 */
public class RemoteExecutor {

	private static final String TAG = RemoteExecutor.class.getCanonicalName();

	private final HttpClient mHttpClient;
	private final ContentResolver mResolver;

	public RemoteExecutor(HttpClient httpClient, ContentResolver resolver) {
		mHttpClient = httpClient;
		mResolver = resolver;
	}

	/**
	 * GETs url. toObject true: handler.parseAndGet(body); false: handler.parseAndApply(body,
	 * resolver). A status other than 200 or an I/O failure throws PWLJsonException.
	 */
	public void executeGet(String url, JsonHandler handler, boolean toObject) throws PWLJsonException {
		Log.d(TAG, "executeGet " + url);
		final String body;
		try {
			final HttpResponse response = mHttpClient.execute(new HttpGet(url));
			final HttpEntity entity = response.getEntity();
			final int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				// Consuming the error body releases the pooled connection before the exception
				// leaves.
				EntityUtils.consume(entity);
				throw new PWLJsonException("Unexpected server response " + response.getStatusLine()
						+ " for " + url, null);
			}
			// A response with no entity is treated as an empty body and still goes to the handler.
			body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			throw new PWLJsonException("Problem reading remote response for " + url, e);
		}

		// This step sits outside the try, so failures while parsing are not reported as network
		// problems.
		if (toObject) {
			handler.parseAndGet(body);
		} else {
			handler.parseAndApply(body, mResolver);
		}
	}

	/**
	 * Checked error for a failed remote call, carrying the URL in its message and the I/O cause
	 * when there is one.
	 */
	public static class PWLJsonException extends Exception {

		private static final long serialVersionUID = 1L;

		public PWLJsonException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
