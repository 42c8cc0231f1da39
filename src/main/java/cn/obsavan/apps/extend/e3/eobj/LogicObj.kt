package cn.obsavan.apps.extend.e3.eobj

/**
 * A logic value, 真 or 假.
 */
class LogicObj(var value: String = "假") : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + value
}
