/*
 * Wraps a command that is not in the expected form, keeping whatever node could be parsed from it
 * under the "项目" key.
 */
package app.script.ast

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

/**
 * 不规范命令
 */
class InvalidNode : ScriptNode {

    var expr:ScriptNode? = null

    constructor(exp:String){
        // Blank input leaves expr null, and an Exception from parsing is logged and also leaves
        // expr null instead of propagating out of the constructor.
        if (exp.trim().isEmpty())return
        try {
            expr = JianNodeHtml.parseNode(exp)
        }catch (e:Exception){
            e.printStackTrace()
            App.logError("无法解析咯 $e",exp)
        }
    }
    constructor(node: ScriptNode?){
        expr = node
    }

    override fun pEex(obj: EONObject) {
        val exp = obj.getStr("项目") ?: ""
        expr = JianNodeHtml.parseNode(exp)
    }

    override fun toEex(obj: EONObject) {
        obj.put("项目", expr?.toEx())
    }

    override fun toHtmlStr(): String {
        val n = expr ?: return ""
        return color("#B00020","不规范命令 ${JianNodeHtml.typeLabel(n)}")
    }

    override fun toStr(depth: Int, tabStr: String): String {
        val e = expr ?: return ""
        // The text form embeds the serialized inner node between <ex> tags.
        return "<ex>${e.toEx()}</ex>"
    }
}
