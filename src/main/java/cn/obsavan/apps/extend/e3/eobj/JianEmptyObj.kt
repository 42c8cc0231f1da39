package cn.obsavan.apps.extend.e3.eobj

/**
 * A free combination of objects (运算/自由组合), written one after the other.
 */
class JianEmptyObj : JianObj2() {
    val items = ArrayList<JianObj2>()

    override fun toCode(level: Int): String = tab(level) + items.joinToString(" ") { it.toCode(0) }
}
