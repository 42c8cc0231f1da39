/*
 * Holds a variable name with an optional type node, saved under "name" and "ctype". The type is
 * stored as its toStr(0) text and reparsed in pEex, and it is kept only when the parse yields a
 * TypeNode.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class VarNode(a:String="") : ScriptNode() {
    var name = a
    var ctype:TypeNode? = null

    override fun pEex(obj: EONObject) {
        name = obj.getStr("name") ?: ""
        ctype = null
        val t = obj.getStr("ctype")
        if(t!=null){
            val n = JianNodeHtml.parseNode(t)
            if(n is TypeNode){
                ctype = n
            }
        }

    }

    override fun toEex(obj: EONObject) {
        obj.put("name",name)
        ctype?.let {
            obj.put("ctype",it.toStr(0))
        }
    }

    override fun toHtmlStr(): String {
        return color("#C44193",name)
    }

    override fun toStr(depth: Int, tabStr: String): String {
        return name
    }
}
