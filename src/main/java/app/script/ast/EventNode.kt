/*
 * Holds one event declaration (name, parameters and a statement block) and converts it to and from
 * an EONObject record and two text forms. pEex rebuilds the node from the "stat", "pars" and
 * "name" keys. It passes each stored string to JianNodeHtml.parseNode and keeps only results of
 * the expected node type, while toEex writes the same keys back. toHtmlStr renders only the
 * header, toStr adds the indented body, and both return an empty string when name is empty.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class EventNode : ScriptNode() {

    var name = ""
    var params = ArrayList<Param>()

    var type: TypeNode? = null
    var body: BlockNode? = null


    /**
     * The JvmName is required because the var name property already generates a JVM
     * setName(String), and two methods with that signature would clash.
     */
    @JvmName("setNameValue")
    fun setName(a:String){
        name = a
    }

    @JvmName("setParamsValue")
    fun setParams(a:ArrayList<Param>){
        params = a
    }

    override fun pEex(obj: EONObject) {

        body = null
        val s = JianNodeHtml.parseNode(obj.getStr("stat") ?: "")
        if (s is BlockNode) body = s

        // The list is cleared in place, so a list passed in through setParams is emptied for its
        // owner too; entries that are not strings or do not parse to Param are dropped.
        params.clear()
        obj.getArrayObj("pars")?.datas?.forEach {
            if(it is String){
                val p = JianNodeHtml.parseNode(it)
                if(p is Param)params.add(p)
            }
        }

        name = obj.getStr("name") ?: ""
    }

    override fun toEex(obj: EONObject) {
        val pls = EONArray()
        params.forEach { pls.put(it.toEx()) }
        obj.put("pars", pls)
        body?.let {
            obj.put("stat",it.toEx())
        }

        obj.put("name", name)
    }

    override fun toHtmlStr(): String {
        if(name.isEmpty())return ""
        val l = StringBuilder()
        l.append(color("#0031B4","事件"))
        l.append(" ")
        l.append("<font color='#0087C5'>")
        l.append(name)
        l.append("</font>")
        l.append("(")
        params.forEach { p ->
            l.append(p.toHtmlStr())
            l.append(",")
        }
        // Removes the separator after the last parameter: params a and b give "a,b," and end as
        // "a,b"; with no params the builder ends in "(" and nothing is removed.
        if(l.endsWith(","))l.deleteCharAt(l.length-1)
        l.append(")")
        return l.toString()
    }

    override fun toStr(depth: Int, tabStr: String): String {
        if(name.isEmpty())return ""

        return StringBuilder()
            .append("${tabStr}事件 ")
            .append(name)
            .append("(")
            .also {
                params.forEach { p ->
                    it.append(p.toStr(0))
                    it.append(",")
                }

                if(it.endsWith(","))it.deleteCharAt(it.length-1)
            }
            .append("){\n")
            .append(body?.toStr(depth + 1) ?: "")
            .append(tabStr)
            .append("}")
            .toString()
    }
}
