/*
 * Prints as empty text and reports the shared value node kind.
 */
package cn.nr19.jian.token

/**
 * 空行节点：代码中保留的空行，不执行。编辑器读入代码时跳过它。
 */
class PN : Node() {
    override fun nodeType(): ENode = ENode.value

    override fun toString(): String = ""
}
