package cn.obsavan.apps.extend.e3.eobj

/**
 * A return row: 返回 value
 */
class ReturnObj : JianObj2() {
    var value: JianObj2? = null

    override fun toCode(level: Int): String = tab(level) + "返回" + (value?.let { " " + it.toCode(0) } ?: "")
}
