package cn.obsavan.apps.extend.e3.eobj

/**
 * A loop row: 循环(){...}
 */
class ForLoop : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + "循环(){}"
}
