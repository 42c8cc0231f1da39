/*
 * String callback that records a chosen path on the IMPORT node, then refreshes the path and alias
 * labels.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.widget.TextView
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

class SetImportPathListener(
    private val obj: Node,
    private val textView: TextView,
    private val nodeView: JianNodeDataView,
):(String) -> Unit{
    override fun invoke(it: String){
        // 记录地址
        (obj as IMPORT).setPath(it)
        // The label shows the path as read back from the node, not the raw input.
        textView.text = (obj as IMPORT).getPath()

        // The alias label is taken to be the fourth child; with three or fewer children, or a
        // non-TextView there, nothing is updated.
        val v = if (nodeView.getChildCount() > 3) nodeView.getChildAt(3) else null
        (v as? TextView)?.text = (obj as IMPORT).getName()
    }
}
