/*
 * Represents a variable declaration or assignment as a name, an operator and a value expression,
 * plus a value type. pEex reads "名称", "值", "赋值方式" and "值类型", defaulting the operator to "=" and
 * the type to TypeNode("通用"). toEex writes them back, while the text and HTML forms leave out the
 * type.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

/*
"=" -> 赋值方式
"名称" -> 变量名称
"值" -> 变量值表达式
"值类型" -> 值类型表达式
 */
class VarDecl : ScriptNode() {
    override fun toStr(i: Int, tabStr: String): String {
        // When value is null the result keeps a trailing space, for example "x = ".
        return "$tabStr$name $assignOp ${value?.toStr(0) ?: ""}"
    }

    var value: ScriptNode? = null
    var name: String = ""
    var assignOp: String = "="
    var valueType: TypeNode = TypeNode()

    override fun pEex(obj: EONObject) {
        name = obj.getStr("名称") ?: ""
        // Whatever the parser returns is kept, with no check on the node's type.
        value = JianNodeHtml.parseNode(obj.getStr("值") ?: "")
        assignOp = obj.getStr("赋值方式") ?: "="
        valueType = TypeNode("通用")

        // The default type is replaced only when the parsed string yields a TypeNode.
        JianNodeHtml.parseNode(obj.getStr("值类型")).let {
            if (it is TypeNode)
                valueType = it
        }
    }

    override fun toEex(obj: EONObject) {
        obj.put("名称", name)
        value?.let {
            obj.put("值", it.toEx())
        }

        obj.put("赋值方式", assignOp)
        // The type is stored as its toStr(0) text, while the value is stored through toEx.
        obj.put("值类型", valueType.toStr(0))
    }

    override fun toHtmlStr(): String {
        return StringBuilder()
                .append(color("#C44193", name))
                .append(" ")
                .append(assignOp)
                .append(" ")
                .append(value?.toHtmlStr() ?: "").toString()
    }
}
