package cn.nr19.jian.token

import androidx.compose.animation.a_2

//js语法
class JsNode: Node {

    var value = ""

    constructor(token: Token) : super() {
        value = token.text
        setStartToken(token)
    }

    /**
     * An embedded </js> is written as \</js> so it cannot end the tag early.
     */
    override fun toString(): String = a_2.j("<js>",value.replace("</js>","\\</js>"),"</js>")

    constructor(v: String) : super() {
        value = v
    }

    override fun nodeType(): ENode = ENode.c_js
}
