/*
 * Holds the raw text of a 简 expression block, taken from a token (also kept as startToken) or a
 * plain string. toString applies an escaping replace to the text and wraps it in <简></简> tags.
 */
package cn.nr19.jian.token

/**
 * （简）表达式 文本节点 value:String
 **/
class E3Node : Node {

    var value = ""

    constructor(token: Token){
        value = token.text
        this.startToken = token
    }

    override fun toString(): String {
        return "<简>" + value
            .replace(
                "</\u7b80>","\\</简>",ignoreCase = false
            ) + "</简>"

    }

    constructor(v: String) {
        this.value = v
    }

    override fun nodeType(): ENode {
        return ENode.c_jian
    }

}
