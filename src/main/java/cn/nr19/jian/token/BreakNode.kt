/*
 * Loop-break statement node that prints back as the keyword 跳出.
 */
package cn.nr19.jian.token

class BreakNode: Node() {
    override fun nodeType(): ENode {
        return ENode.BREAK
    }

    override fun toString(): String {
        return "跳出"
    }
}
