/*
 * Click callback that creates a new FuzhiNode with the current node as its left side, then applies
 * that wrapper to the view in place of the node.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.Node

class WrapLeftNodeListener(
    private val obj: Node,
    private val nodeView: JianNodeDataView
): (View) -> Unit {
    override fun invoke(it: View) {
        val fuzhiNode = FuzhiNode()
        fuzhiNode.setLeft(obj)
        nodeView.applyData(fuzhiNode)
    }
}
