/*
 * Wraps one named private SharedPreferences file, chosen by the tag given at construction. Its
 * reads fall back to the caller's default when a lookup throws. Every call looks the file up again
 * through the application context held by App.companion. Instances therefore keep no state but the
 * tag, and any number of them with the same tag share the same data. A failing read also removes
 * the key, so a value stored under the wrong type does not make later reads fail again.
 */
package cn.obsavan.apps.conf;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefsStore {

    @NotNull
    public final String tag;

    public PrefsStore(@NotNull String tag) {
        this.tag = tag;
    }

    @SuppressLint({"CommitPrefEdits"})
    public final int getInt(@Nullable String key, int defValue) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
            return App.companion.getContext().getSharedPreferences(this.tag, 0).getInt(key, defValue);
        } catch (Exception unused) {
            App.Companion companion = App.companion;
            companion.getContext().getSharedPreferences(this.tag, 0).edit().remove(key).apply();
            return defValue;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    @NotNull
    public final String getString(@NotNull String key, @NotNull String defValue) {
        try {
            String stored = App.companion.getContext().getSharedPreferences(this.tag, 0).getString(key, defValue);
            // A stored null maps to the empty string, not to defValue; a missing key still yields
            // defValue because it was passed through to getString.
            if (stored == null) {
                defValue = "";
            } else {
                defValue = stored;
            }
            return defValue;
        } catch (Exception unused) {
            App.companion.getContext().getSharedPreferences(this.tag, 0).edit().remove(key).apply();
            return defValue;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public final boolean getBoolean(@Nullable String key, boolean defValue) {
        try {
            return App.companion.getContext().getSharedPreferences(this.tag, 0).getBoolean(key, defValue);
        } catch (Exception unused) {
            App.Companion companion = App.companion;
            companion.getContext().getSharedPreferences(this.tag, 0).edit().remove(key).apply();
            return defValue;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public final void putBoolean(@Nullable String key, boolean value) {
        try {
            SharedPreferences.Editor edit = App.companion.getContext().getSharedPreferences(this.tag, 0).edit();
            edit.putBoolean(key, value);
            edit.apply();
        } catch (Exception unused) {
            App.Companion companion = App.companion;
            companion.getContext().getSharedPreferences(this.tag, 0).edit().remove(key);
        }
    }

    /**
     * Shorthand that treats a missing or unreadable int as 0.
     */
    public final int getInt(@Nullable String key) {
        return getInt(key, 0);
    }
}
