/*
 * String callback that stores a path on the InNode while the label shows it with slashes turned
 * into dots, so a/b is shown as a.b.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.widget.TextView
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node

class SetPathListener(
    private val textView: TextView,
    private val obj: Node
): (String) -> Unit {
    override fun invoke(it: String) {
        textView.setText(it.replace("/","."))
        (obj as InNode).setPath(it)
    }
}
