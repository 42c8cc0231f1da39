package cn.obsavan.apps.extend.e3.eobj

/**
 * A piece of plain source text, such as an operator (+, ==, ( ...).
 */
class JianTextObj(var text: String) : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + text
}
