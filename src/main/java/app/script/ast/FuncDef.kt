/*
 * Models a function as a list of Param nodes plus an optional BlockNode body, stored under "pars"
 * and "stat". It prints as a parenthesised parameter list followed by a braced body. pEex keeps
 * only entries that parse to Param or BlockNode and drops any other node type.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class FuncDef:ScriptNode(){

    var body: BlockNode? = null
    var params = ArrayList<Param>()

    override fun gErrotTips(): String? {
        return null
    }

    override fun pEex(obj: EONObject) {
        body = null
        // A missing "stat" key is passed to parseNode as an empty string, and body stays null
        // unless the result is a BlockNode.
        val tmp = JianNodeHtml.parseNode(obj.getStr("stat")?:"")
        if(tmp is BlockNode){
            body = tmp
        }

        params.clear()
        obj.getArrayObj("pars")?.datas?.forEach {
            if(it is String){
                val pp = JianNodeHtml.parseNode(it)
              if(pp is Param){
                  params.add(pp)
              }
            }
        }
    }

    override fun toEex(obj: EONObject) {
        val arr = EONArray()
        params.forEach {
            arr.put(it.toEx())
        }
        // "pars" is written even when there are no params, so an empty array is stored.
        obj["pars"] = arr
        body?.let {
            obj.put("stat", it.toEx())
        }
    }

    override fun toStr(indent: Int, tabStr: String): String {
        val out = StringBuilder()
        out.append(tabStr)
        out.append("(")
        params.forEach {
            out.append(it.toStr(0))
            out.append(",")
        }
        if(out.endsWith(",")){
            out.deleteCharAt(out.length-1)
        }
        out.append(")")
            .append("{\n")
            .append(body?.toStr(indent+1)?:"")
            .append(tabStr)
            .append("}")
        return out.toString()
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder("(")
        params.forEach {
            out.append(color("#C44193",it.toHtmlStr()))
            out.append(",")
        }
        if(out.endsWith(",")){
            out.deleteCharAt(out.length-1)
        }
        out.append("){ ")
            .append( if(body!=null) "..." else " ")
            .append(" }")
        return out.toString()
    }
}
