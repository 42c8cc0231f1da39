/*
 * Holds literal source text stored under the "value" key; both renderings return it unchanged, so
 * any markup in it passes straight into the HTML form.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

class LiteralNode(value: String) : ScriptNode() {
    var text = value

    override fun pEex(obj: EONObject) {
        text = obj.getStr("value") ?: ""
    }

    override fun toEex(obj: EONObject) {
        obj.put("value",text)
    }

    override fun toHtmlStr(): String {
        return text
    }

    override fun toStr(depth: Int, tabStr: String): String {
        return "$tabStr$text"
    }
}
