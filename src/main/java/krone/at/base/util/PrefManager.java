/*
 * Wraps the app's default SharedPreferences behind static typed getters and setters, each logging
 * its key. The preferences are bound only when initialize runs, which RestManager.initialize does,
 * so every static accessor needs that call first. Writes use apply, so they reach disk
 * asynchronously while later reads in the process see them at once.
 */
package krone.at.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class PrefManager {
    private static final String TAG = PrefManager.class.getName();
    private static PrefManager instance;
    private static SharedPreferences mPrefs;
    public static boolean mIsInForegroundMode;


    public static PrefManager getInstance() {
        return instance;
    }

    void initialize(Context ctx) {
        instance = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    public static void setPrefString(String k, String v) {
        mPrefs.edit().putString(k, v).apply();
        Log.d(TAG, "setPref - K: " + k + " V: " + v);
    }

    public static String getPrefString(String k) {
        Log.d(TAG, "getPref: " + k);
        return mPrefs.getString(k, "");
    }

    public static void setPrefBool(String k, boolean v) {
        mPrefs.edit().putBoolean(k, v).apply();
        Log.d(TAG, "setPref - K: " + k + " V: " + v);
    }

    public static boolean getPrefBool(String k) {
        Log.d(TAG, "getPref: " + k);
        return mPrefs.getBoolean(k, false);
    }

    public static void setPrefLong(String k, long v) {
        mPrefs.edit().putLong(k, v).apply();
        Log.d(TAG, "setPref - K: " + k + " V: " + v);
    }

    public static long getPrefLong(String k) {
        Log.d(TAG, "getPref: " + k);
        // Missing keys read as -1 for long and int and false for bool, so a stored -1 cannot be
        // told from absence without contains.
        return mPrefs.getLong(k, -1);
    }

    public static void setPrefInt(String k, int v) {
        mPrefs.edit().putInt(k, v).apply();
        Log.d(TAG, "setPref - K: " + k + " V: " + v);
    }

    public static int getPrefInt(String k) {
        Log.d(TAG, "getPref: " + k);
        return mPrefs.getInt(k, -1);
    }

    public static boolean contains(String k) {
        return mPrefs.contains(k);
    }

    public static void showPrefs() {
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Log.d(TAG, "map values - K: " + entry.getKey() + " V: " + entry.getValue().toString());
        }
    }
}
