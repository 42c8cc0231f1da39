/*
 * Holds script code taken from an ex token and prints it back wrapped in <ex></ex> tags through
 * toStr; obj holds an optional node, null until set.
 */
package cn.nr19.jian.token

/**
 * 表达式节点
 * <ex>表达式代码</ex>
 **/
class ExNode : Node {
    /**表达式脚本*/
    var code: String
    var obj: Node? = null

    constructor(token: Token) {
        this.code = token.text
        this.startToken = token
    }

    override fun nodeType(): ENode {
        return ENode.c_ex
    }

    override fun toStr(level: Int): String {
        return "<ex>" + code + "</ex>"
    }
}
