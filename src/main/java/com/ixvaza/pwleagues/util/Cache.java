/*
 * Thin wrapper over one private SharedPreferences file named by the caller. The overloads are
 * chosen by the type of the default or value, so a key should always be read with the type it was
 * written with. Each write commits at once.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key/value store over SharedPreferences.
 */
public class Cache {

	private final SharedPreferences mPrefs;

	public Cache(Context context, String name) {
		// Instances with the same name share one file, so values written through one are visible
		// through the others.
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public long getValue(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit() writes synchronously on the calling thread before it returns.
		mPrefs.edit().putString(key, value).commit();
	}

	public void setValue(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public static void setValue(Context context, String key, long value, String name) {
		// Opens the named file for a single write, for callers that hold no Cache instance.
		new Cache(context, name).setValue(key, value);
	}
}
