/*
 * Holds a script boolean that is stored under 值 in an EON object and printed as 真 or 假, wrapped in
 * a #3385ff font tag for HTML.
 */
package app.eex.value

import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

class BooleanValue: ScriptNode {
    var flag : Boolean = false

    constructor(b: String, notes:String ="") {
        // Only 真, 是 or true in any letter case give true; any other text gives false.
        this.flag = "真" == b || "是" == b || b.equals("true", true)
    }
    constructor(b: Boolean, notes:String ="") {
        this.flag = b
    }

    constructor() {

    }

    override fun pEex(obj: EONObject) {
        this.flag = obj.getBoolear("值") ?: false
    }

    override fun toEex(obj: EONObject) {
        obj.put("值", this.flag)
    }

    override fun toHtmlStr(): String {
        return "<font color='#3385ff'>"+toStr(0)+"</font>"
    }

    override fun toStr(i: Int, tabStr:String): String {
        return if(flag) "真" else "假"
    }


}
