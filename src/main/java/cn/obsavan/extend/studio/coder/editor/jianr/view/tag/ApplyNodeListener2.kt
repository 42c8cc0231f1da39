/*
 * Node callback that forwards each received node, unchanged, to the view's applyData.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node

class ApplyNodeListener2(
    private val nodeView: JianNodeDataView
): (Node) -> Unit {
    override fun invoke(it: Node) {
        nodeView.applyData(it)
    }
}
