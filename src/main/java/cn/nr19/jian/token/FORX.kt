package cn.nr19.jian.token

/**
 * 遍历取值节点：对 left 取得的每一项，按 right 中的规则取值。
 * ```
 * 规则 >> [名称:规则, ...]
 * ```
 */
class FORX : Node() {

    var left: Node? = null

    val right = ARRNode()

    override fun nodeType(): ENode = ENode.forx

    override fun toString(): String = "${left ?: ""} >> $right"
}
