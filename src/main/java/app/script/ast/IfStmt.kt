/*
 * Holds a condition node, a block body and an integer mode, which it stores in an EON object under
 * "ifx", "stat" and "mode".
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class IfStmt(var mode:Int, var condition: ScriptNode? = null, var body: BlockNode?=null):ScriptNode() {

    override fun pEex(obj: EONObject) {
        condition = null
        // body starts as an empty BlockNode, so it stays non-null when "stat" is missing or parses
        // to another node type.
        body = BlockNode()
        // A missing "mode" defaults to 0.
        mode = obj.getInt("mode")?:0

        JianNodeHtml.parseNode(obj.getStr("ifx"))?.let { tmp->
            condition = tmp
        }

        val tmp = JianNodeHtml.parseNode(obj.getStr("stat"))
        if(tmp is BlockNode){
            body = tmp
        }
    }

    override fun toEex(obj: EONObject) {
        condition?.let{
            obj["ifx"] = it.toEx()
        }
        obj["stat"] = body?.toEx()
        obj["mode"] = mode
    }

    override fun toStr(indent: Int, tabStr: String): String {
        return ""
    }

    override fun toHtmlStr(): String {
        return ""
    }
}
