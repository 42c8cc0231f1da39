/*
 * Loop-continue statement node that prints back as the keyword 跳过.
 */
package cn.nr19.jian.token

class ContinueNode: Node() {
    override fun nodeType(): ENode {
        return ENode.CONTINUE
    }

    override fun toString(): String {
        return "跳过"
    }
}
