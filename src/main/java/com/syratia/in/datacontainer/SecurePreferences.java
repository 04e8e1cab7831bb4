package com.syratia.in.datacontainer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store. The settings screen and the fragments use the (key, default, Context)
 * methods; the download service uses the (Context, key) ones under the same keys, so a setting
 * changed on the settings screen reaches the service.
 */
public class SecurePreferences {
	public static final String SETTING_NOTIFICATION_ON = "Notification";
	public static final String SETTING_AUTORECONNECT_ON = "AutoReConnect";
	public static final String SETTING_QUE_COUNT = "Max_Count";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getPreference(String key, String defaultValue, Context context) {
		return get(context).getString(key, defaultValue);
	}

	public static void setPreference(String key, String value, Context context) {
		get(context).edit().putString(key, value).commit();
	}

	public static boolean getPreferenceBoolean(String key, boolean defaultValue, Context context) {
		return get(context).getBoolean(key, defaultValue);
	}

	public static void setPreferenceBoolean(String key, boolean value, Context context) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static int getPreferenceInt(String key, int defaultValue, Context context) {
		return get(context).getInt(key, defaultValue);
	}

	public static void setPreferenceInt(String key, int value, Context context) {
		get(context).edit().putInt(key, value).commit();
	}

	public static String getStringPreference(Context context, String key) {
		return getPreference(key, "", context);
	}

	public static void savePreferences(Context context, String key, String value) {
		setPreference(key, value, context);
	}

	/** Its one reader is the service's "Notification"; unset, it is on, as the settings screen shows it. */
	public static boolean getBooleanPreference(Context context, String key) {
		return getPreferenceBoolean(key, true, context);
	}

	public static boolean getBooleanPreferenceTrueDefault(Context context, String key) {
		return getPreferenceBoolean(key, true, context);
	}

	public static int getIntegerPreference(Context context, String key) {
		return getPreferenceInt(key, 0, context);
	}
}
