/*
 * Wraps one SharedPreferences file named oms_prefs. It is fetched on the first call and cached in
 * a static field, so the Context from that first call is kept and later Context arguments are
 * ignored. Each writer opens its own editor, makes a single change and passes the editor to
 * EditorCommitter.commit. getString, getBoolean and getInt return the caller's default when a key
 * is absent.
 */
package com.cysario.oms;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	private static SharedPreferences prefs = null;

	static private SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("oms_prefs", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor sp = getPrefs(context).edit();
		sp.putLong(key, value);
		EditorCommitter.commit(sp);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor sp = getPrefs(context).edit();
		sp.putInt(key, value);
		EditorCommitter.commit(sp);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor sp = getPrefs(context).edit();
		sp.putString(key, value);
		EditorCommitter.commit(sp);
	}
	
	public static void setFlag(Context context, String key) {
		SharedPreferences.Editor sp = getPrefs(context).edit();
		// Flags are only ever set to true here; remove is the way to clear one.
		sp.putBoolean(key, true);
		EditorCommitter.commit(sp);
	}

	public static String getString(Context context, String key, String defaultVal) {
		SharedPreferences settings = getPrefs(context);
		return settings.getString(key, defaultVal);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences settings = getPrefs(context);
		return settings.getBoolean(key, defaultValue);
	}

	public static long getLong(Context context, String key) {
		long value = 0;
		SharedPreferences settings = getPrefs(context);
		try {
			// getLong takes no default: a missing key gives 0. Any exception, such as the key
			// holding another type, also leaves 0.
			value = settings.getLong(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}

	public static int getInt(Context context, String key, int defaultVal) {
		int val = defaultVal;
		SharedPreferences settings = getPrefs(context);
		try {
			val = settings.getInt(key, defaultVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public static void remove(Context context, String key) {
		SharedPreferences.Editor sp = getPrefs(context).edit();
		sp.remove(key);
		EditorCommitter.commit(sp);
	}
	
}
