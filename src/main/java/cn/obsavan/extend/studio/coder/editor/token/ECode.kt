/*
 * A leaf Node holding raw text plus a type tag that decides how the text prints. Type "e2" or
 * TYPE_JS wraps the value in <e2> or <js> tags, with any matching closing tag inside the value
 * escaped, and any other type prints the value as is. toEex stores this printed form under the key
 * 值, and pEex rebuilds the value from that key, accepting strings, numbers or nodes. toHtmlStr
 * colours the printed text for display.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.obsavan.utils.StringUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

class ECode : Node {

    constructor() {
        type = ""
        value = ""
    }

    constructor(value: String) {
        type = ""
        this.value = value
    }

    constructor(type: String, value: String, notes: String = "") {
        this.type = type
        this.value = value
    }

    var type = ""

    var value = ""

    fun pEex(obj: EON) {
        val value = obj["值"]
        val str = when(value){
            is String ->{
                value
            }
            is Number ->{
                value.toString()
            }
            is E3Node ->{
                value.value
            }
            is JsNode ->{
                value.value
            }
            is E2Node ->{
                value.value
            }
            is Node ->{
                value.toString()
            }
            else ->{
                ""
            }
        }

        // Inside run, the unqualified type belongs to the new ECode, which the one-argument
        // constructor left empty, so pEex always clears type; for example, 值 = 42 gives value "42"
        // and type "".
        ECode(str).run {
            this@ECode.type = type
            this@ECode.value = this.value
        }
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toEex(obj: EON) {
        obj["值"] = toStr(0)
    }

    override fun toStr(level: Int, tabStr: String): String {
        return if(type == "e2"){
            "${tabStr}<e2>${StringUtils.escapeEndTag(value,"</e2>")}</e2>"
        }else if(type == TYPE_JS){
            "${tabStr}<js>${StringUtils.escapeEndTag(value,"</js>")}</js>"
        }else{
            "$tabStr$value"
        }
    }

    override fun toHtmlStr(): String {
        var code = toStr(0)
        return if(type.isEmpty()){
            if(code.trim().isEmpty()) return code
            "<font color='#1750DB'>$code</font>"
        }else{
            // Typed code longer than 55 characters is cut to its first 50 plus "...", so 80
            // characters become 53.
            if(code.length > 55){
                code = code.substring(0,50)
                code = code.plus("...")
            }
            if(code.trim().isEmpty()) return code
            "<font color='#dd001b'>$code</font>"
        }
    }

    companion object{
        const val TYPE_E3 = "'"
        const val TYPE_JS = "js"
    }

}
