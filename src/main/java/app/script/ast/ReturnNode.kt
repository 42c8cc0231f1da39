/*
 * Represents a return statement with an optional value kept under the "值" key.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class ReturnNode() : ScriptNode() {
    var value:ScriptNode? = null

    constructor(a:ScriptNode) : this() {
        value = a
    }

    override fun pEex(obj: EONObject) {
        val v = obj.getStr("值") ?: ""
        value = JianNodeHtml.parseNode(v)
    }

    override fun toEex(obj: EONObject) {
        value?.let {
            obj.put("值",it.toEx())
        }
    }

    override fun toStr(depth: Int, tabStr: String): String {
        val l = StringBuilder()
        l.append("${tabStr}返回")
        val vs = value?.toStr(0)
        // With no value, or a value that renders empty, the text is just "返回"; a value x gives "返回
        // x".
        if(!vs.isNullOrEmpty()){
            l.append(" ")
            l.append(vs)
        }
        return l.toString()
    }
}
