/*
 * Holds raw layout markup, taken from a token's text or a plain string, and prints it wrapped in
 * <布局> tags.
 */
package cn.nr19.jian.token

class LayoutNode: Node {

    var code = ""

    constructor() : super() {
        code = ""
    }

    override fun toString(): String = "<布局>" + code + "</布局>"

    constructor(token: Token) : super() {
        code = token.text
        setStartToken(token)
    }

    constructor(t: String) : super() {
        code = t
    }

    override fun nodeType(): ENode = ENode.c_layout
}
