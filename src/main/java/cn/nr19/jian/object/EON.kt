/*
 * An insertion-ordered map with string keys, used as the script's key-value object, which is also
 * a JianObject. It can be built from an existing map, from an EONNode whose value nodes are each
 * evaluated, or from EON text parsed into such a node. The getters convert values with Jian's
 * rules; most return null for a missing key, and str and int fall back to a default.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.Jian
import cn.nr19.jian.token.EONNode

/**
 * 键对值数据（Jian 的 {键:值} 值），保持插入顺序
 */
class EON : LinkedHashMap<String, Any>, JianObject {

    constructor() : super()

    constructor(map: Map<String, Any>) : super(map)

    /** 由节点求值得到，值节点按 Jian 规则计算 */
    constructor(node: EONNode) : super() {
        // Each value node runs in a fresh JianLei rather than the caller's scope, and a null
        // result is stored as "".
        val lei = JianLei()
        for ((k, v) in node.datas) {
            put(k, Jian.runNode(v, lei) ?: "")
        }
    }

    /** 解析 EON 文本，如 {a:1,b:"x"}；文本无效时为空 */
    constructor(code: String) : this(EONNode(code))

    fun getStr(key: String): String? = get(key)?.let { Jian.toDisplayText(it) }

    /** toText 为假时只取文本值，为真时其他值也转为文本 */
    fun getStr(key: String, toText: Boolean): String? = if (toText) getStr(key) else get(key) as? String

    fun str(key: String, def: String): String = getStr(key) ?: def

    /**
     * Only numbers and text convert, with text going through toInt, so "2.7" gives 2 and "abc"
     * gives 0 rather than null.
     */
    fun getInt(key: String): Int? = get(key)?.let { if (it is Number || it is String) Jian.toInt(it) else null }

    fun int(key: String, def: Int): Int = getInt(key) ?: def

    fun int_(key: String, def: Int): Int = int(key, def)

    fun getFloat(key: String): Float? = get(key)?.let { if (it is Number || it is String) Jian.toDouble(it).toFloat() else null }

    /**
     * Text is true only for "真" or "true" in any case and false for any other text; values that
     * are neither Boolean nor text give null.
     */
    fun getBoolean(key: String): Boolean? = when (val v = get(key)) {
        is Boolean -> v
        is String -> v == "真" || v.equals("true", true)
        else -> null
    }

    fun getEON(key: String): EON? = get(key) as? EON

    fun getArr(key: String): ARR? = get(key) as? ARR

    override fun toString(): String = Jian.toNode(this).toString()

    /** format 为真时每项一行 */
    fun toString(format: Boolean): String {
        // Each entry is printed as a one-entry EONNode with its braces removed, indented two
        // spaces, and entries are joined by a comma and newline.
        if (!format || isEmpty()) return toString()
        // 单项 EONNode 的文本去掉两侧括号，即带引号规则的 键:值
        return entries.joinToString(",\n", "{\n", "\n}") { (k, v) ->
            "  " + EONNode().apply { put(k, Jian.toNode(v)) }.toString().removeSurrounding("{", "}")
        }
    }
}
