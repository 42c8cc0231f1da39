package cn.obsavan.apps.conf

/**
 * Typed reads and writes of the "setup" preferences, the file the settings pages write through
 * SetupPreferences, for setting objects such as AppConfigImpl and AppConfigUtils.
 */
open class ConfigBase {
    fun get(key: String, def: String): String = SetupPreferences.getString(key, def) ?: def

    fun getInt(key: String, def: Int): Int = SetupPreferences.getInt(key, def)

    fun getBoolean(key: String, def: Boolean): Boolean = SetupPreferences.getBoolean(key, def)

    fun putString(key: String, value: String) = SetupPreferences.putString(key, value)

    fun putInt(key: String, value: Int) = SetupPreferences.putInt(key, value)

    fun putBoolean(key: String, value: Boolean) = SetupPreferences.putBoolean(key, value)
}
