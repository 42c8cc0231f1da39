/*
 * Holds the raw text of an e2 block, taken from a token (which also becomes startToken) or from a
 * plain string. toString wraps the text in <e2></e2> tags and escapes any inner closing tag with a
 * backslash.
 */
package cn.nr19.jian.token

class E2Node : Node {
    /**当前节点的内容*/
    var value = ""

    constructor(
        token: Token
    ) {
        this.startToken = token
        this.value = token.text
    }

    override fun toString(): String {
        return "<e2>" + value
            .replace(
                "</e2>","\\</e2>",ignoreCase = false
            ) + "</e2>"
    }

    constructor(v: String) {
        this.value = v
    }

    override fun nodeType(): ENode {
        return ENode.c_e2
    }


}
