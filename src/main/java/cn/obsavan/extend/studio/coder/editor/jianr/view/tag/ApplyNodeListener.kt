/*
 * Callback that passes every node it receives to the node view's applyData.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node

class ApplyNodeListener(
    private val nodeView: JianNodeDataView
): (Node) -> Unit {
    override fun invoke(it: Node) {
        nodeView.applyData(it)
    }
}
