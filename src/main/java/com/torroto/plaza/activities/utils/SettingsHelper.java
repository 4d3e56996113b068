/*
 * Reads and writes string settings by key in one private preferences file named SETTINGS;
 * getSettings returns null for any key that has never been put.
 */
package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {

	private static final String SETTINGS = "SETTINGS";

	public static String getSettings(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public static void putSettings(Context con, String setting, String value) {
		SharedPreferences.Editor e = con.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		e.putString(setting, value);
		e.commit();
	}


}
