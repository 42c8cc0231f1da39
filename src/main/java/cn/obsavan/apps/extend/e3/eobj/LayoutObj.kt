package cn.obsavan.apps.extend.e3.eobj

/**
 * A layout value: <布局>code</布局>
 */
class LayoutObj : JianObj2() {
    var code = ""

    override fun toCode(level: Int): String = tab(level) + "<布局>" + code + "</布局>"
}
