/*
 * Click handler for an event tag's label: it opens the owner's edit-data dialog anchored at that
 * label, passing the owner's object and the value 5, with an EventNodeFill that applies whatever
 * node is picked.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.nr19.jian.token.NEventNode

internal class EventNodeClick(
    private val owner: JianNodeDataView,
    private val thisApply: android.widget.TextView,
    private val obj: NEventNode
) : (View) -> Unit {
    override fun invoke(it: View) {
        owner.showEditDataDialogAt(
            thisApply,
            owner.getObjOrEmpty(),
            5,
            EventNodeFill(
                obj = obj,
                thisApply = thisApply,
                owner = owner
            )
        )
    }
}
