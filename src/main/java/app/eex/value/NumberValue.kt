/*
 * Holds a script number taken from a Number as is or parsed from its text, stored under 值 in an
 * EON object and printed after an indent prefix.
 */
package app.eex.value

import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.toolutils.toDoubleValue
import cn.obsavan.toolutils.toIntValue

class NumberValue : ScriptNode, EexValue {
    var value:Any = 0

    constructor(input: Any) : super() {
        if(input is Number) {
            value = input
        } else {
            // Text with a decimal point is read as a decimal, otherwise as an integer
            val x = input.toString()
            value = if(x.contains(".")) {
                x.toDoubleValue()
            } else {
                x.toIntValue()
            }
        }
    }
    constructor()

    override fun pEex(obj: EONObject) {
        val s = obj.getStr("值")
        value = s?:""
    }

    override fun toEex(obj: EONObject) {
        obj.put("值", value)
    }

    override fun toHtmlStr(): String {
        return color("#3385ff", value.toString())
    }

    override fun toStr(i: Int, tabStr:String): String {

        // The indent comes first, so tabStr "  " and value 7 give "  7".
        return tabStr + value;
    }

}
