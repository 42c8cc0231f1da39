/*
 * Carries a raw layout string saved under the "布局" key, rendered wrapped in <布局> tags in text form
 * or coloured in HTML.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

class LayoutNode(a:String="") : ScriptNode() {
    var layout = a
    override fun pEex(obj: EONObject) {
        layout = obj.getStr("布局") ?: ""
    }

    override fun toEex(obj: EONObject) {
        obj.put("布局",layout)
    }

    override fun toHtmlStr(): String {
        return color("#dd001b",layout)
    }

    override fun toStr(depth: Int, tabStr: String): String {
        return "$tabStr<布局>${layout}</布局>"
    }

}
