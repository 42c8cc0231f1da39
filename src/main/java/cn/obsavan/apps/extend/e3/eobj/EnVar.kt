/*
 * Holds one variable declaration row, writes it back as source, and reports an empty name as its
 * only error.
 */
package cn.obsavan.apps.extend.e3.eobj

/**
 * A variable declaration: 变量 name:type
 */
class EnVar : JianObj2() {
    var name = ""
    var type: JianTagType? = null

    override fun getErrorTips(): String? {
        if (name.isEmpty()) return "变量名不可为空"
        return null
    }

    override fun toCode(level: Int): String {
        val sb = StringBuilder(tab(level)).append("变量 ").append(name)
        // An untyped variable ends at its name.
        type?.let { sb.append(":").append(it.toCode(0)) }
        return sb.toString()
    }
}
