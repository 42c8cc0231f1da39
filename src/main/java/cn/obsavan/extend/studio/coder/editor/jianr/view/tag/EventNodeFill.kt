/*
 * Applies a node picked in the event dialog. For an NEventNode, it copies the node's name and
 * parameters into the edited node, relabels the tag, and rebuilds the parameter views. Any other
 * node type is ignored.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node

internal class EventNodeFill(
    private val obj: NEventNode,
    private val thisApply: android.widget.TextView,
    private val owner: JianNodeDataView
) : (Node) -> Unit {
    override fun invoke(it: Node) {
        if (it is NEventNode) {
            obj.name = it.name
            obj.pars.clear()
            obj.pars.addAll(it.pars)
            thisApply.text = it.name

            // Views at index 4 are dropped until 8 children remain. For example, 11 children lead
            // to three removals.
            while (owner.childCount > 8) {
                owner.removeViewAt(4)
            }

            // The new parameter views go in from index 4, in list order.
            var index = 4
            for (par in it.pars) {
                owner.addView(
                    JianTagViewGroup.createDataViewWithDefaults(owner, par, false, 4),
                    index
                )
                index++
            }
        }
    }
}
