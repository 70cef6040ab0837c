/*
 * Wraps SharedPreferences reads and writes for the private "Config" file, with typed getters and
 * setters plus the key names and account type values stored there. Each call opens the file by
 * name again, so callers pass only a Context and a key. Getters without a default return "", 0, 0L
 * or false for a missing key, and each setter commits one value synchronously on the calling
 * thread.
 */
package com.syvitia.castleclash_cn_91;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	// shareprefences

	private final static String FILE_NAME = "Config";
	/**
	 * Key name for a stored start value; its type depends on which setter the caller uses.
	 */
	public final static String LAST_START = "last_start";
	/**
	 * Key whose int value is ACCOUNT_GUEST (1) or ACCOUNT_FACEBOOK (2); getInt(context,
	 * ACCOUNT_TYPE) returns 0 when nothing was saved, which matches neither type.
	 */
	public final static String ACCOUNT_TYPE = "account_type";
	public static final int ACCOUNT_GUEST = 1; // 游客账号
	public static final int ACCOUNT_FACEBOOK = 2; // facebook 账号
	/**
	 * Key names for a saved Facebook access token and its expiry.
	 */
	public final static String FACEBOOK_ACCESS_TOKEN = "fb_access_token";
	public final static String FACEBOOK_ACCESS_EXPIRES = "fb_access_expires";

	/**
	 * Returns the empty string for a missing key, so an absent value and a saved empty string look
	 * the same.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * Same lookup with the caller's default, which may be null so an absent key can be told apart
	 * from an empty value.
	 */
	public static String getString(Context context, String key, String def) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, def);
	}

	/**
	 * Reading a key that was stored with a different type throws ClassCastException from
	 * SharedPreferences.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}

	public static int getInt(Context context, String key, int def) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, def);
	}

	/**
	 * Returns 0 for a missing key; use the overload below when 0 is a meaningful stored value.
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, 0);
	}

	public static long getLong(Context context, String key, long def) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, def);
	}

	/**
	 * Returns false for a missing key, so an unset flag reads as off.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, def);
	}

	/**
	 * commit writes to disk before returning, so this blocks the calling thread, and the next
	 * getter sees the new value; its boolean result is not returned.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, value);
		ed.commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	/**
	 * Like the other setters, opens a new editor for this one key, so several values need several
	 * commits.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(
				PreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}
}
