/*
 * Node callback that hands every node, whatever its type, to applyData on the view.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node

class ApplyNodeListener3(
    private val nodeView: JianNodeDataView
): (Node) -> Unit {
    override fun invoke(it: Node) {
        nodeView.applyData(it)
    }
}
