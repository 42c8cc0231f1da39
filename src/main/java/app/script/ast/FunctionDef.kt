/*
 * Models a function definition made of a name, a parameter list, an optional return type and an
 * optional block body, and converts it between an EONObject record and text. pEex rebuilds every
 * field from the keys "name", "ctype", "pars" and "stat": each stored string goes through
 * JianNodeHtml.parseNode and is kept only when it yields the expected node type. toEex writes the
 * same keys back from each child's toEx. An empty name makes gErrotTips return a message, makes
 * toStr fall back to InvalidNode and makes toHtmlStr return an empty string.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class FunctionDef : ScriptNode() {

    var body: BlockNode? = null
    var returnType: TypeNode? = null
    var name: String = ""
    var params = arrayListOf<Param>()

    override fun gErrotTips(): String? {
        if (name.isEmpty()) return "功能名不可为空"

        return null
    }

    override fun pEex(obj: EONObject) {
        // Reset first so that a missing "stat", or one that is not a BlockNode, leaves the body
        // null instead of keeping the previous one.
        body = null

        val node = JianNodeHtml.parseNode(obj.getStr("stat") ?: "")
        if (node is BlockNode)
            body = node

        // Cleared so repeated loads do not pile up parameters; non-string entries and strings that
        // do not parse to a Param are dropped silently.
        params.clear()
        obj.getArrayObj("pars")?.datas?.let { array ->
            array.forEach {
                if (it is String) {
                    val nod = JianNodeHtml.parseNode(it)
                    if (nod is Param) {
                        params.add(nod)
                    }
                }
            }
        }

        name = obj.getStr("name") ?: ""

        returnType = null
        obj.getStr("ctype")?.let {
            val typenode = JianNodeHtml.parseNode(it)
            if (typenode is TypeNode)
                returnType = typenode
        }
    }

    override fun toEex(obj: EONObject) {
        /*
                "name" -> name
                "ctype" -> 返回值
                "pars" -> 输入参数
                "stat" -> 操作
         */
        obj.put("name", name)

        // "ctype" and "stat" are left out when null, which pEex reads back as null.
        returnType?.let {
            obj.put("ctype", it.toEx())
        }

        // "pars" is always written, as an empty array when there are no parameters.
        val array = EONArray()
        params.forEach {
            array.put(it.toEx())
        }
        obj.put("pars", array)

        body?.let {
            obj.put("stat", it.toEx())
        }
    }

    override fun toStr(i: Int, tabStr: String): String {
        if (name.isEmpty()) return InvalidNode(this).toStr(i)

        val builder = StringBuilder("${tabStr}功能 ")
        builder.append(name)
        builder.append("(")

        params.forEach {
            builder.append(it.toStr(0))
            builder.append(",")
        }

        // Drops the trailing separator: params a and b give "a,b," and then "a,b". With no params
        // the builder ends with "(" and nothing is removed.
        if (builder.endsWith(","))
            builder.deleteCharAt(builder.length - 1)

        builder.append(")")

        // The ":T" suffix appears only for a non-null, non-empty type name.
        val t = returnType?.name
        if (!(t == null || t.isEmpty())) {
            builder.append(":$t")
        }

        builder.append("{\n")

        // The body renders at depth i + 1, while the closing brace uses this level's tabStr.
        val b = body?.toStr(i + 1) ?: ""
        builder.append(b)

        builder.append(tabStr)
        builder.append("}")

        return builder.toString()
    }

    /**
     * Renders only the colored header, without the return type or body.
     */
    override fun toHtmlStr(): String {
        if (name.isEmpty()) return ""

        val builder = StringBuilder()
        builder.append(color("#0031B4", "功能"))
        builder.append(" ")

        builder.append("<font color='#0087C5'>")
        builder.append(name)
        builder.append("</font>")
        builder.append("(")

        params.forEach {
            builder.append(color("#C44193", it.toHtmlStr()))
            builder.append(",")
        }

        if (builder.endsWith(","))
            builder.deleteCharAt(builder.length - 1)

        builder.append(")")

        return builder.toString()
    }
}
