/*
 * Reads and writes int values in the app's default SharedPreferences, fetching the preferences
 * from the given context on every call.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences.
 */
public class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defaultValue when the key is absent.
        return settings.getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, blocking the caller, and returns whether the write
        // reached storage.
        return settings.edit().putInt(key, value).commit();
    }
}
