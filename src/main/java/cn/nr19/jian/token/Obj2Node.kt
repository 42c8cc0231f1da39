/*
 * A member-access node that prints as "left.right". Its position is copied from left once, at
 * construction.
 */
package cn.nr19.jian.token

class Obj2Node(val left: Node,val right: Node) : Node() {
    override fun nodeType(): ENode {
        return ENode.obj2
    }

    init{
        position = left.position
    }

    override fun toString(): String {
        return "$left.$right"
    }
}
