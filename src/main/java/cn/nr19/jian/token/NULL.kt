/*
 * Any two NULL instances are equal and hash to 0, so they all act as one value.
 */
package cn.nr19.jian.token

/**
 * 空值（关键字 空）。变量表不存 null，未赋值的变量与缺少的参数都存放本节点。
 */
class NULL : Node() {
    override fun nodeType(): ENode = ENode.nnull

    override fun toString(): String = "空"

    override fun equals(other: Any?): Boolean = other is NULL

    override fun hashCode(): Int = 0
}
