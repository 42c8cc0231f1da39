/*
 * Represents a named call with an optional type and a list of argument nodes, which it reads from
 * and writes to an EON object and renders as plain text or HTML. pEex rebuilds the node from the
 * "ctype", "name" and "pars" entries. Each of those entries holds a string that
 * JianNodeHtml.parseNode turns back into a node. toEex writes the same keys from each child's
 * toEx.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class CallExpr: ScriptNode() {
    var type: TypeNode? = null
    var name = ""
    var args = ArrayList<ScriptNode>()

    override fun pEex(obj: EONObject) {
        type = null
        // A "ctype" string that parses to anything other than a TypeNode leaves type null.
        obj.getStr("ctype")?.let {
            val tmp = JianNodeHtml.parseNode(it)
            if(tmp is TypeNode){
                type = tmp
            }
        }

        name = obj.getStr("name")?:""

        args.clear()
        // Non-string entries and strings that fail to parse are dropped, so args can end up
        // shorter than the stored array.
        obj.getArrayObj("pars")?.datas?.forEach {
            if(it is String){
                val pp = JianNodeHtml.parseNode(it)
                if(pp != null){
                    args.add(pp)
                }
            }
        }
    }

    override fun toEex(obj: EONObject) {
        obj["name"] = name
        // With no args the "pars" key is not written, and pEex then reads back an empty list.
        if(args.size > 0){
            val arr = EONArray()
            args.forEach {
                arr.put(it.toEx())
            }
            obj.put("pars",arr)
        }
        
        type?.let {
            obj.put("ctype",it.toEx())
        }
    }

    override fun toStr(indent: Int, tabStr: String): String {
        // A blank name gives back only the indent string; otherwise the args are joined by commas,
        // so two args a and b print as name(a,b).
        if(name.trim().isEmpty()) return tabStr
        val out = StringBuilder(tabStr)
        out.append("$name(")
        args.forEach {
            out.append(it.toStr(0))
            out.append(",")
        }
        if(out.endsWith(",")){
            out.deleteCharAt(out.length - 1)
        }
        out.append(")")
        return out.toString()
    }

    override fun toHtmlStr(): String {
        if(name.isEmpty()) return ""
        val out = StringBuilder("<font color='#0087C5'>")
        out.append("$name</font>")
        out.append("(")
        args.forEach {
            out.append(it.toHtmlStr())
            out.append(",")
        }
        if(out.endsWith(",")){
            out.deleteCharAt(out.length - 1)
        }
        out.append(")")
        return out.toString()
    }
}
