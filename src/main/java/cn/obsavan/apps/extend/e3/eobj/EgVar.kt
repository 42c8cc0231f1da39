package cn.obsavan.apps.extend.e3.eobj

/**
 * A use of a variable, by name or by path such as a.b.
 */
class EgVar : JianObj2() {
    var name = ""
    var type: JianTagType? = null

    override fun toCode(level: Int): String = tab(level) + name
}
