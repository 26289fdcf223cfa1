/*
 * Keeps one lazily created instance of the "cm_persistent" preferences, opened on the application
 * context. Typed put/get pairs wrap SharedPreferences. The WithAccessId variants append the
 * current account's accessId to the key, so each account keeps its own value. saveDao and getDao
 * store objects as Gson JSON strings.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.sjy.base.WorkApp;
import com.google.gson.Gson;

/**
 * 持久化存储(SharedPreferences "cm_persistent"): plain values, values of the logged-in account
 * (the key gets the account's accessId appended) and objects stored as JSON.
 */
public class CMPersistentUtils {

    private static final String NAME = "cm_persistent";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CMPersistentUtils instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private CMPersistentUtils(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static CMPersistentUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (CMPersistentUtils.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from building two instances; the context passed in later calls is ignored.
                if (instance == null) {
                    instance = new CMPersistentUtils(context);
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once from the
        // same preferences.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives "" rather than null; getDao reads with a null default instead.
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        // Opens the same file by name through the given context, so it reads the same values as
        // getBoolean(key, defValue).
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private String withAccessId(String key) {
        // For example, key "tip" with accessId 42 becomes "tip42". The accessId is read at each
        // call, so after the account changes the same key reaches a different entry.
        return key + WorkApp.getUserMe().getAccessId();
    }

    public void putWithAccessId(String key, String value) {
        put(withAccessId(key), value);
    }

    public void putWithAccessId(String key, boolean value) {
        put(withAccessId(key), value);
    }

    public void putWithAccessId(String key, int value) {
        put(withAccessId(key), value);
    }

    public String getStringWithAccessId(String key) {
        return getString(withAccessId(key));
    }

    public boolean getBooleanWithAccessId(String key, boolean defValue) {
        return getBoolean(withAccessId(key), defValue);
    }

    public int getIntWithAccessId(String key, int defValue) {
        return getInt(withAccessId(key), defValue);
    }

    /**
     * Stores the object as JSON; null removes the key.
     */
    public void saveDao(String key, Object object) {
        if (object == null) {
            remove(key);
        } else {
            put(key, gson.toJson(object));
        }
    }

    /**
     * The stored object, or null when nothing is stored under the key.
     */
    public <T> T getDao(String key, Class<T> clazz) {
        // The null default lets a missing key end as null rather than an attempt to parse "".
        String json = preferences.getString(key, null);
        if (StringUtils.isEmptyOrNull(json)) {
            return null;
        }
        // Gson throws JsonSyntaxException when the stored text is not valid JSON for clazz.
        return gson.fromJson(json, clazz);
    }
}
