// Stand-in for the Google Play services analytics SDK (no registry serves it here).
// StandardExceptionParser: turns a Throwable into a one-line description
// ("SimpleName: message {thread}") for an exception hit; the package list is ignored.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/**
	 * The SDK names the throwing class, method and line; this stub uses the message.
	 */
	public String getDescription(String threadName, Throwable t) {
		StringBuilder sb = new StringBuilder();
		if (t == null) {
			sb.append("Unknown exception");
		} else {
			sb.append(t.getClass().getSimpleName());
			String message = t.getMessage();
			if (message != null) {
				sb.append(": ").append(message.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim());
			}
		}
		sb.append(" {").append(threadName).append('}');
		return sb.toString();
	}
}
