package cn.obsavan.apps.extend.e3.eobj

/**
 * A number, kept as the text the user typed.
 */
class NumberObj : JianObj2() {
    var value = ""

    override fun toCode(level: Int): String = tab(level) + value
}
