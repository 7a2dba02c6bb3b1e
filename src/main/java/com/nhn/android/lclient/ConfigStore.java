package com.nhn.android.lclient;

import android.content.Context;

// Settings of the licence client (the app code), kept in the app's own preferences
public class ConfigStore {

	private static final String PREFS_NAME = "com.nhn.android.lclient";

	public static void put(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String get(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
