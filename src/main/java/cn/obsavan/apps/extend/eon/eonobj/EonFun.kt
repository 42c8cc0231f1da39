/*
 * A function-style EON value with a name, a parameter array canshu, an optional code body and
 * optional notes. It is built either empty or by parsing text: the ANTLR lexer and parser run with
 * funDef as the start rule, EONVisitor fills an EonFun, and that result's name, canshu and code
 * are copied in.
 */
package cn.obsavan.apps.extend.eon.eonobj
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONVisitor

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

import eonparser.EONLexer
import eonparser.EONParser
import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonFun : EonValue {

    var notes: String = ""
    var name: String = ""
    var canshu: EONArray = EONArray()
    var code: String? = null

    constructor()

    constructor(str: String) {
        // If lexing, parsing or the visitor fails, the stack trace is printed and the object keeps
        // its defaults: an empty name, an empty canshu and a null code.
        try {
            val cs = ANTLRInputStream(str)
            val toks = EONLexer(cs)
            val tokens = CommonTokenStream(toks)
            val parser = EONParser(tokens)

            val tree = parser.funDef()

            val eton = EONVisitor(null).visitFun(this, tree) as EonFun
            this.name = eton.name
            this.canshu = eton.canshu
            this.code = eton.code

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Looks a parameter up by name, or by position when no name is given
    fun getPar(pos: Int, name: String = ""): String {
        // A named search returns the first EonK2V whose name matches and quotes the whole pair. A
        // positional lookup first unwraps an EonK2V to its value. When nothing is found, both
        // branches fall through to an empty string.
        if (name.isNotEmpty()) {
            canshu.datas.forEach {
                if (it is EonK2V) {
                    if (it.name == name) {
                        return EONObject.quote(it)
                    }
                }
            }
        } else {
            var data: Any? = canshu.get(pos)
            if (data is EonK2V) {
                data = data.value
            }
            if (data != null) {
                return EONObject.quote(data)
            }
        }
        return ""
    }

    override fun toString(): String {

        val cas = canshu.toString()
        // drop the surrounding brackets of the array text
        val pars = cas.substring(1, cas.length - 1)
        val str = StringBuilder()
        str.append(name).append('(').append(pars)
        if (code != null) {
            str.append("){").append(code).append('}')
        } else {
            str.append(')')
        }

        val text = str.toString()

        return if (notes.isNotEmpty()) {
            "/*$notes*/$text"
        } else {
            text
        }
    }
}
