/*
 * Declares a variable with a name, an optional TypeNode and an optional value node. The name is
 * checked with ExtendUtils2.INSTANCE.isValidName. Serialization uses the keys "name", "type" and
 * "值", and the text form falls back to InvalidNode when the name fails that check.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml
import cn.obsavan.apps.extend.utils.ExtendUtils2

class VarDecl2: ScriptNode() {
    var name = ""
    var type:TypeNode?=null
    var value: ScriptNode? = null

    override fun gErrotTips(): String? {
        // Returns the error message when the name fails isValidName, and null otherwise.
        return if(!ExtendUtils2.INSTANCE.isValidName(name)){
            return "变量名不可含特殊字符或为空"
        }else{
            null
        }
    }

    override fun toEex(obj: EONObject) {

        // A null value leaves the "值" key out entirely.
        value?.let {
            obj["值"] = it.toEx()
        }
        obj.put("name",name)
        type?.let {
            obj.put("type",it.toEx())
        }
    }
    override fun pEex(obj: EONObject) {
        name = obj.getStr("name")?:""
        type = null
        obj.getStr("type")?.let{
            val tmp = JianNodeHtml.parseNode(it)
            if(tmp is TypeNode){
                type = tmp
            }
        }

        // value is replaced on every parse, with no type check, so any node kind is accepted as
        // the initial value.
        value = JianNodeHtml.parseNode(obj.getStr("值"))
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()
        out.append(color("#0031B4","变量"))
        out.append(" "+name+" ")
        type?.let {
            out.append(" : "+it.toHtmlStr()+" ")
        }
        out.append(" = ")
        out.append(value?.toHtmlStr() ?: "")
        return out.toString()
    }

    override fun toStr(indent: Int, tabStr: String): String {
        // An invalid name hands rendering to an InvalidNode wrapping this node, so no declaration
        // text is produced.
        if(!ExtendUtils2.INSTANCE.isValidName(name)){
            return InvalidNode(this).toStr(indent)
        }
        val out = StringBuilder(tabStr)

        // The type and value parts are appended only when present, so a bare declaration prints as
        // 变量 followed by the name.
        out.append("变量 $name")
        type?.let {
            out.append(" : ${it.toStr(0)} ")
        }

        value?.let {
            out.append(" = ${it.toStr(0)}")
        }
        return out.toString()
    }


}
