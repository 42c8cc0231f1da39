/*
 * Describes a loop over left, optionally up to right with the operator rangeOp, that binds each
 * value to paramName and runs body. pEex and toEex map these to the "type", "left", "right", "par"
 * and "stat" keys, and a missing "type" yields an empty operator rather than "..". A loop with no
 * left renders as an InvalidNode in both forms.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class LoopNode : ScriptNode() {
    var paramName = "it"
    var rangeOp: String = ".."
    var left: ScriptNode? = null
    var right: ScriptNode? = null
    var body: BlockNode? = null

    override fun pEex(obj: EONObject) {
        rangeOp = obj.getStr("type") ?: ""
        left = JianNodeHtml.parseNode( obj.getStr("left"))
        right = JianNodeHtml.parseNode( obj.getStr("right"))
        paramName = obj.getStr("par") ?: "it"
        body = null
        val s = JianNodeHtml.parseNode(obj.getStr("stat") ?: "")
        if (s is BlockNode) body = s
    }

    override fun toEex(obj: EONObject) {
        obj.put("type", rangeOp)
        left?.let {
            obj.put("left",it.toEx())
        }
        right?.let {
            obj.put("right",it.toEx())
        }
        obj.put("par",paramName)
        body?.let {
            obj.put("stat",it.toEx())
        }

    }

    override fun toHtmlStr(): String {
        val l = StringBuilder()
        l.append(color("#0087C5","循环"))
        l.append("(")
        // Without left, the loop is rendered as an invalid node, as in toStr.
        if(left==null)return InvalidNode(this).toHtmlStr()
        // The operands use their plain text form here even inside the HTML output, and the body is
        // not shown.
        l.append(left!!.toStr(0))
        if(right!=null){

            l.append(" ")
            l.append(rangeOp)
            l.append(" ")
            l.append(right!!.toStr(0))
        }


        l.append("){$paramName -> ")
        l.append("}")
        return l.toString()
    }

    override fun toStr(depth: Int, tabStr: String): String {
        return StringBuilder()
            .also {
                // This return exits toStr itself because also is inline, so the partly built
                // string is discarded.
                if(left==null)return InvalidNode(this).toStr(depth)
                it.append("${tabStr}循环(")
                it.append(left!!.toStr(0))
                if(right!=null){
                    it.append(" ")
                    it.append(rangeOp)
                    it.append(" ")
                    it.append(right!!.toStr(0))
                }
            }
            .append("){$paramName -> \n")
            .append(body?.toStr(depth+1) ?: "")
            .append(tabStr)
            .append("}")
            .toString()
    }
}
