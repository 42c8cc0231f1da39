/*
 * Removes the given child from the layout, then calls updateData on the node view once the child
 * is gone.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.widget.LinearLayout

class RemoveChildListener(
    private val layout: LinearLayout,
    private val nodeView: JianNodeDataView
): (JRIfxView) -> Unit {

    override fun invoke(p1: JRIfxView) {
        layout.removeView(p1)
        nodeView.updateData()
    }
}
