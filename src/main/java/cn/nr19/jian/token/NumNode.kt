/*
 * A number literal node that prints through the Number's own toString, so Int 3 prints "3" and
 * Double 3.0 prints "3.0".
 */
package cn.nr19.jian.token

/**
 * 代表数字频道，保存数值
 */
class NumNode(v:Number) : Node() {
    var value = v

    override fun nodeType(): ENode {
        return ENode.num
    }

    override fun toString(): String {
        return value.toString() + ""
    }
}
