package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

class CommentStmt(var text:String =""): ScriptNode() {

    override fun pEex(obj: EONObject) {
        // A missing "t" key loads as empty text.
        text = obj.getStr("t")?:""
    }

    override fun toEex(obj: EONObject) {
        obj["t"] = text
    }

    override fun toStr(indent: Int, tabStr: String): String {
        return tabStr + "/* $text */"
    }
}
