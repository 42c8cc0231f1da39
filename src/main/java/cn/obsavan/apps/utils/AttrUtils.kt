package cn.obsavan.apps.utils

import org.json.JSONObject

/**
 * Reads the attributes of the old JSON formats (main.json of old extensions, search engines, list items,
 * update answers): a missing or null key gives the default instead of an exception.
 */
object AttrUtils {

    // Attribute text as a JSONObject; empty or invalid text gives an empty object.
    @JvmStatic
    fun normalize(json: String?): JSONObject =
        if (json.isNullOrBlank()) JSONObject() else kotlin.runCatching { JSONObject(json) }.getOrDefault(JSONObject())

    @JvmStatic
    @JvmOverloads
    fun getStr(obj: JSONObject, key: String, def: String = ""): String = if (obj.isNull(key)) def else obj.optString(key, def)

    @JvmStatic
    fun getStr(json: String?, key: String): String = getStr(normalize(json), key)

    @JvmStatic
    @JvmOverloads
    fun getInt(obj: JSONObject, key: String, def: Int = 0): Int = if (obj.isNull(key)) def else obj.optInt(key, def)

    @JvmStatic
    fun getOpt(obj: JSONObject, key: String): Any? = if (obj.isNull(key)) null else obj.opt(key)

    @JvmStatic
    fun getObject(obj: JSONObject, key: String, def: JSONObject): JSONObject = obj.optJSONObject(key) ?: def

    // The value of key read as type (0 a Boolean, 1 an Int, else as stored), or def when it is missing.
    @JvmStatic
    fun getValue(obj: JSONObject, key: String, def: Any, type: Number): Any {
        if (obj.isNull(key)) return def
        return when (type.toInt()) {
            0 -> obj.optBoolean(key, def as? Boolean ?: false)
            1 -> obj.optInt(key, def as? Int ?: 0)
            else -> obj.opt(key) ?: def
        }
    }
}
