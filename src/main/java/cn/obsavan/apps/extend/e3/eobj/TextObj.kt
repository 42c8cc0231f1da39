package cn.obsavan.apps.extend.e3.eobj

/**
 * A text value, written in quotes.
 */
class TextObj : JianObj2() {
    var text = ""

    override fun toText(level: Int): String = text

    override fun toCode(level: Int): String =
        tab(level) + "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
