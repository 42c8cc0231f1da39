/*
 * Node callback that accepts only a ParTypeNode: it applies the node to the view, then rebuilds
 * the view; any other node is ignored.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParTypeNode

class ApplyParTypeListener(
    private val nodeView: JianNodeDataView
): (Node) -> Unit {
    override fun invoke(it: Node) {
        if(it is ParTypeNode){
            nodeView.applyData(it)
            nodeView.rebuildView()
        }
    }
}
