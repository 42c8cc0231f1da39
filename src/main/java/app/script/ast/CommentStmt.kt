package app.script.ast

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class CommentStmt(var text:String =""): ScriptNode() {

    override fun pEex(obj: EONObj) {
        // A missing "t" key loads as empty text.
        text = obj.getStr("t")?:""
    }

    override fun toEex(obj: EONObj) {
        obj["t"] = text
    }

    override fun toStr(indent: Int, tabStr: String): String {
        return "/* $text */"
    }
}
