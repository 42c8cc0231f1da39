package cn.obsavan.apps.extend.e3.eobj

/**
 * A condition row: 如果(){...}
 */
class IfBlock : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + "如果(){}"
}
