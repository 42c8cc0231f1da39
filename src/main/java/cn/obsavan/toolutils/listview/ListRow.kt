package cn.obsavan.toolutils.listview

/**
 * One row of a list: its values by key ("name", "msg", "url", "img", "obj", ...) and whether it is
 * selected.
 */
open class ListRow() : HashMap<String, Any?>() {
    @JvmField
    var selected = false

    constructor(name: String) : this() {
        put("name", name)
    }

    fun getName(): String = get("name")?.toString() ?: ""

    fun getString(key: String): String? = get(key)?.toString()

    fun getInt(key: String): Int? = get(key) as? Int

    fun getObj(): Any? = get("obj")

    fun getValue(): Any? = get("value")
}
