package cn.obsavan.toolutils

import cn.obsavan.apps.App

/**
 * Small shared string and preference helpers that several files call (R8 had outlined these
 * sequences into one place).
 */
object TextFormatter {

    /** a + b + c. */
    @JvmStatic
    fun concat(a: String, b: String, c: String): String = a + b + c

    /** Appends a, b and c to sb, in that order. */
    @JvmStatic
    fun appendLabeled(sb: StringBuilder, a: String, b: String, c: String): StringBuilder =
        sb.append(a).append(b).append(c)

    /**
     * After reading or writing [key] in the preferences file [name] failed (e.g. a value of
     * another type stored under it), the key is removed so the next use starts from the default.
     */
    @JvmStatic
    fun removePrefKey(app: App.Companion, name: String, mode: Int, key: String) {
        try {
            app.getContext().getSharedPreferences(name, mode).edit().remove(key).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The same as [removePrefKey]. */
    @JvmStatic
    fun onPrefsWriteFailed(app: App.Companion, name: String, mode: Int, key: String) = removePrefKey(app, name, mode, key)
}
