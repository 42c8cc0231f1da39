/*
 * Holds raw script text, and toString escapes any inner </js> with a backslash so the wrapping tag
 * is not closed early.
 */
package cn.nr19.jian.token

//js语法
class JsNode: Node {

    var value = ""

    constructor(token: Token) : super() {
        value = token.text
        setStartToken(token)
    }

    override fun toString(): String = "<js>" + value.replace("</js>","\\</js>") + "</js>"

    constructor(v: String) : super() {
        value = v
    }

    override fun nodeType(): ENode = ENode.c_js
}
