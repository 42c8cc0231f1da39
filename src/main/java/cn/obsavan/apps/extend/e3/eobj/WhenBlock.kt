package cn.obsavan.apps.extend.e3.eobj

/**
 * A branch row: 判断(){...}
 */
class WhenBlock : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + "判断(){}"
}
