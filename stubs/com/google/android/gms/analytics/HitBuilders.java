// Stand-in for the Google Play services analytics SDK (no registry serves it here).
// HitBuilders: each builder collects the hit's fields in a map ("&t" hit type plus the
// fields set), which Tracker.send writes to the log.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class ExceptionBuilder {
		private final Map<String, String> mFields = new LinkedHashMap<String, String>();

		public ExceptionBuilder() {
			mFields.put("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			mFields.put("&exd", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			mFields.put("&exf", fatal ? "1" : "0");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mFields);
		}
	}

	public static class AppViewBuilder {
		public AppViewBuilder() {
		}

		public Map<String, String> build() {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("&t", "screenview");
			return fields;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> mFields = new LinkedHashMap<String, String>();

		public EventBuilder() {
			mFields.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			mFields.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mFields.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mFields.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mFields.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mFields);
		}
	}
}
