/*
 * Describes a named parameter with a TypeNode and optional nested Param children, with "通用" as the
 * default type. The secondary constructors take the type either as a string or as a TypeNode, and
 * both pass their notes to setNotes. The node converts to and from the EON keys "name", "ctype"
 * and "pars", and renders as text or HTML.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml

class Param() : ScriptNode() {
    var name = ""
    var type = TypeNode("通用")
    var params = ArrayList<Param>()

    constructor(name:String,type:String,notes: String = "") : this() {
        this.name = name
        this.type = TypeNode(type)
        setNotes(notes)
    }

    constructor(name: String, type: TypeNode, notes: String) : this() {
        this.name = name
        this.type = type
        setNotes(notes)
    }


    override fun toStr(indent: Int, tabStr: String): String {
        val out = StringBuilder()
        out.append(name)
        // The type suffix is left out for "通用", so a param x of that type prints as just x; any
        // other type prints as x : followed by the type's text.
        if(type.name != "通用"){
            out.append(" : ")
            out.append(type.toStr(0))
        }
        return out.toString()
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()
        out.append(color("#C44193",name))
        if(type.name != "通用"){
            out.append(" : ")
            out.append(type.toHtmlStr())
        }
        return out.toString()
    }

    override fun toEex(obj: EONObject) {
        obj["name"] = name
        // "ctype" is always written, even for the default type, while "pars" is written only when
        // nested params exist.
        obj["ctype"] = type.toEx()
        val arr = EONArray()
        params.forEach {
            arr.put(it.toEx())
        }
        if(arr.size() > 0){
            obj["pars"] = arr
        }
    }

    override fun pEex(obj: EONObject) {
        name = obj.getStr("name")?:""

        // Resetting to the default first means a missing or non-TypeNode "ctype" does not keep the
        // previous type.
        type = TypeNode("通用")
        obj.getStr("ctype")?.let {
            val tmp = JianNodeHtml.parseNode(it)
            if(tmp is TypeNode){
                type = tmp
            }
        }
        params.clear()
        obj.getArrayObj("pars")?.datas?.forEach {
            if(it is String){
                val pp = JianNodeHtml.parseNode(it)
                // Only nested Param nodes are kept; other parsed nodes are dropped.
                if(pp is Param){
                    params.add(pp)
                }
            }
        }
    }
}
