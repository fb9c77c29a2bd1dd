/*
 * Static wrappers over the default SharedPreferences. Reads fall back to false or null when a key
 * is missing. Writes use apply, so they return before the value reaches disk, while later reads in
 * the same process already see it.
 */
package kr.co.belrolor.lib.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** The app's settings, kept in the default shared preferences. */
public class SharedPreference {

    public static boolean getBooleanSharedPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static String getSharedPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putSharedPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putSharedPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
