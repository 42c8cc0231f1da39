/*
 * Static accessors for the private preferences file named "setup", reached through
 * App.getAppContext() on each call. Reads return the stored value or the caller's default. If a
 * read throws, for example when the key holds a value of another type, the key is removed with
 * apply() before the default is returned, so the next read sees a missing key. Writes go through
 * an editor and apply(), which updates the in-memory copy at once and writes to disk in the
 * background.
 */
package cn.obsavan.apps.conf;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;

public class SetupPreferences {
    @SuppressLint({"CommitPrefEdits"})
    public static int getInt(String key, int defaultInt) {
        try {
            return App.getAppContext().getSharedPreferences("setup", 0).getInt(key, defaultInt);
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key).apply();
            return defaultInt;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static String getString(String key, String defaultString) {
        try {
            // Unlike PrefsStore.getString, a null default comes back as null here, since no
            // empty-string fallback is applied.
            return App.getAppContext().getSharedPreferences("setup", 0).getString(key, defaultString);
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key).apply();
            return defaultString;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static boolean getBoolean(String key, boolean defaultBoolean) {
        try {
            return App.getAppContext().getSharedPreferences("setup", 0).getBoolean(key, defaultBoolean);
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key).apply();
            return defaultBoolean;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void putInt(String key, int value) {
        try {
            // Each put opens its own editor, so consecutive puts are separate apply() batches
            // rather than one atomic change.
            SharedPreferences.Editor edit = App.getAppContext().getSharedPreferences("setup", 0).edit();
            edit.putInt(key, value);
            edit.apply();
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key);
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void putString(String key, String value) {
        try {
            SharedPreferences.Editor edit = App.getAppContext().getSharedPreferences("setup", 0).edit();
            edit.putString(key, value);
            edit.apply();
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key);
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void putBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor edit = App.getAppContext().getSharedPreferences("setup", 0).edit();
            edit.putBoolean(key, value);
            edit.apply();
        } catch (Exception unused) {
            App.getAppContext().getSharedPreferences("setup", 0).edit().remove(key);
        }
    }
}
