/*
 * The base for value nodes, reporting ENode.value unless a subclass overrides it, as StrNode does.
 */
package cn.nr19.jian.token

open class NodeValue : Node() {
    override fun nodeType(): ENode {
        return ENode.value
    }
}
