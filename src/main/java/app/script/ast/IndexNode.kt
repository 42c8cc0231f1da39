/*
 * Models an indexing expression such as value[a]. key is the indexed expression and param is the
 * index, each stored as serialized text and reparsed through JianNodeHtml.parseNode.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

/**
 * 索引
 * 例如 value[a]
 */
class IndexNode : ScriptNode() {
    var key:ScriptNode?=null
    var param:ScriptNode?=null
    override fun pEex(obj: EONObject) {
        val k = obj.getStr("key") ?: ""
        key = JianNodeHtml.parseNode(k)

        val p = obj.getStr("par") ?: ""
        param = JianNodeHtml.parseNode(p)
    }

    override fun toEex(obj: EONObject) {
        key?.let {
            obj.put("key",it.toEx())
        }
        param?.let {
            obj.put("par",it.toEx())
        }

    }

    override fun toHtmlStr(): String {
        val k = key
        val p = param
        // Both parts are required; if either is missing, the node renders as an empty string in
        // both text forms.
        if(k == null || p==null)return ""
        return "${k.toHtmlStr()}[${p.toHtmlStr()}]"
    }

    override fun toStr(depth: Int, tabStr: String): String {
        val k = key
        val p = param
        if(k == null || p==null)return ""
        return "$tabStr${k.toStr(0)}[${p.toStr(0)}]"
    }
}
