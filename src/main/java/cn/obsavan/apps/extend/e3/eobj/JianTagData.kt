package cn.obsavan.apps.extend.e3.eobj

/**
 * A block of rows, such as a script or the body of a branch. [line] and [items] name the same rows.
 */
class JianTagData : JianObj2() {
    val items = ArrayList<JianObj2>()

    val line: ArrayList<JianObj2>
        get() = items

    override fun toCode(level: Int): String = items.joinToString("\n") { it.toCode(level) }
}
