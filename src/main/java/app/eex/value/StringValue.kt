/*
 * Holds a script string literal stored under the key value in an EON object and printed in quotes
 * after escapeJson, passed to color with #009688 for HTML.
 */
package app.eex.value

import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.toolutils.escapeJson

class StringValue : ScriptNode, EexValue {
    var text = ""
    constructor(c:String) {
        text = c
    }
    constructor()


    override fun pEex(obj: EONObject) {
        val str =  obj.getStr("value")
        // A missing value entry becomes an empty string, so text is never null.
        text = str?:""
    }

    override fun toEex(obj: EONObject) {
        obj.put("value", text)
    }

    override fun toHtmlStr(): String {
        return color("#009688", "\"" + text.escapeJson() + "\"")
    }

    override fun toStr(i: Int, tabStr:String): String {

        return tabStr + "\"" + text.escapeJson() + "\""
    }
}
