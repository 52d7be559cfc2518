/*
 * Every read and write goes to one private SharedPreferences file, fetched through App's context
 * on each call, so App.onCreate must have run first. Writes use commit, which blocks until the
 * value is on disk. Objects are stored as Gson JSON strings and parsed back into the class the
 * caller names.
 */
package com.syraro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syraro.android.App;

/**
 * The app's key-value settings (one SharedPreferences file); objects are kept as Gson JSON.
 */
public class PrefsUtils {

    private static final String NAME = "syraro_prefs";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit is synchronous; its success flag is not passed back to the caller.
        prefs().edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * null removes the key.
     */
    public static void putObject(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).commit();
        } else {
            putString(key, new Gson().toJson(value));
        }
    }

    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        // A missing key gives null. Stored JSON that Gson cannot parse into cls makes fromJson
        // throw.
        return json == null ? null : new Gson().fromJson(json, cls);
    }

    public static void clear() {
        // Removes every key in this file, USER_INFO included.
        prefs().edit().clear().commit();
    }
}
